/*
 * Second registration step. It shows the chosen apartment and the phone number, waits for the SMS
 * verification code, and lets the user resend it. The phone number and hashed password come from
 * the "phone" and "PassWord" extras set by the first step. Typing into the code field swaps the
 * waiting layout for the confirm button. On confirm, an empty invite code goes straight to
 * RegisterLoginActivity. Otherwise the invite code is first checked on the server, and the data it
 * returns becomes the "apartmentTag" extra. Before that screen opens, the password, phone, invite
 * code and verification code are written into sp through ConfigUtil.
 */
package com.ixdetec.ibilin.app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.UserApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.owner.RegVerCodeParam;
import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册第二步
 */
public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvApartment; //小区
    private TextView tvPhone;     //电话号码
    private EditText etVerifyCode; //验证码
    private Button btnVerifyCode;  //下一步
    private Button mReSend;  //重新发送验证码
    private TextView mInviteCode; //邀请码
    private LinearLayout llReg;  //等待验证码的布局

    private String mPhoneNumber = ""; //手机号码
    private String mPassWord = "";   //密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        // The push SDK is initialized with the application context, not the activity.
        PushManager.getInstance().initialize(getApplicationContext());
        findById();
        // getIntentData must run before initDatas, which puts mPhoneNumber into tvPhone.
        // getStringExtra returns null for a missing extra, so the "" defaults are replaced by null
        // in that case.
        getIntentData();
        initDatas();
    }

    /**
     * 获取上个页面传来的数据
     */
    private void getIntentData() {
        mPhoneNumber = getIntent().getStringExtra("phone"); //获取注册的手机号
        mPassWord = getIntent().getStringExtra("PassWord"); //获取注册的密码
    }

    /**
     * 初始化控件
     */
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        tvApartment = (TextView) findViewById(R.id.tv_apartment);
        tvApartment.getPaint().setUnderlineText(true);
        // The underline set by setUnderlineText is kept because setFlags also sets
        // UNDERLINE_TEXT_FLAG. setFlags clears every other flag, though, which is why
        // anti-aliasing is set again afterwards.
        tvApartment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvApartment.getPaint().setAntiAlias(true);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        btnVerifyCode = (Button) findViewById(R.id.btn_verify_login);
        btnVerifyCode.setOnClickListener(this);
        Button mEditorPhone = (Button) findViewById(R.id.edit_phone);
        mEditorPhone.setOnClickListener(this);
        mReSend = (Button) findViewById(R.id.re_send);
        mReSend.setOnClickListener(this);
        llReg = (LinearLayout) findViewById(R.id.ll_reg);
        mInviteCode = (TextView) findViewById(R.id.invite_code);

    }

    private void initDatas() {
        tvApartment.setText(mHelper.getApartmentName());
        tvPhone.setText(mPhoneNumber);
        //当文本改变的时候执行
        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text hides the waiting layout and shows the confirm button. For
                // example, typing "1" shows the button, and deleting back to "" brings the waiting
                // layout back.
                if (s.length() > 0) {
                    llReg.setVisibility(View.GONE);
                    btnVerifyCode.setVisibility(View.VISIBLE);
                } else {
                    llReg.setVisibility(View.VISIBLE);
                    btnVerifyCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Ten seconds (10 * 1000 ms) after the screen is set up, the resend text turns white.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mReSend.setTextColor(Color.WHITE);
            }
        }, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: //返回
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.tv_apartment: //点击选择小区
                Intent intent = new Intent(this, ApartmentListActivity.class);
                // Unlike the first step, this passes "13" and uses startActivity, so no result
                // comes back to this screen.
                intent.putExtra("value", "13");
                startActivity(intent);
                break;
            case R.id.edit_phone: //编辑电话号码
                // Returns to the first step to enter a new number and finishes this screen, so
                // Back does not lead back to the old number.
                startActivity(new Intent(this, RegisterOneActivity.class));
                finish();
                break;
            case R.id.re_send:
                // Each tap changes the text colour, asks for a new code and posts its own
                // 10-second callback that sets the text back to white. Tapping several times
                // therefore queues several callbacks.
                mReSend.setTextColor(0xFFB55646);
                ReSendVerifyCode();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mReSend.setTextColor(Color.WHITE);
                    }
                }, 10 * 1000);
                break;
            case R.id.btn_verify_login:  //点击登录
                if (!checking()) {
                    // With no invite code, the next screen gets an empty apartmentTag and an empty
                    // invite code, and the server is not contacted.
                    if (TextUtils.isEmpty(mInviteCode.getText())) {
                        goToActivity("", "");
                    } else {
                        verifyInviteCode();
                    }
                }
                break;
        }
    }

    private void goToActivity(String houseNoStr, String inviteCode) {
        Intent intent = new Intent(getThisContext(), RegisterLoginActivity.class);
        // All four values are saved into sp before the next activity starts.
        ConfigUtil.saveString(sp, "password", mPassWord);
        ConfigUtil.saveString(sp, "phone_number", mPhoneNumber);
        ConfigUtil.saveString(sp, "inviteCode", inviteCode);
        ConfigUtil.saveString(sp, "verifyCode", etVerifyCode.getText().toString());
        intent.putExtra("apartmentTag", houseNoStr);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void verifyInviteCode() {
        final UserApi api = ApiClient.create(UserApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        // The dialog is shown before the request and closed in both success and failure.
        // dismissAllowingStateLoss lets it close even after the activity's state has been saved.
        dialogFragment.show(getSupportFragmentManager(), "");
        api.verifyInviteCode(mInviteCode.getText().toString(),
                mHelper.getSid(),
                new HttpCallback<MessageTo<String>>(this) {
                    @Override
                    public void success(MessageTo<String> msg, Response response) {
                        dialogFragment.dismissAllowingStateLoss();
                        // A null response only closes the dialog. The user gets no message and
                        // stays on this screen.
                        if (msg != null) {
                            if (msg.getSuccess() == 0) {
                                // The data returned by the invite check is passed on as the
                                // apartmentTag extra, together with the invite code as typed.
                                goToActivity(msg.getData(),mInviteCode.getText().toString());
                            } else {
                                AndTools.showToast(getThisContext(), msg.getMessage());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dialogFragment.dismissAllowingStateLoss();
                        super.failure(error);
                    }
                });
    }

    /**
     * 检查是否输入了验证码(验证码由服务器在注册时核对)
     *
     * @return true表示有问题，false表示没有问题
     */
    private boolean checking() {
        // Only emptiness is tested, so any non-empty input passes, whatever its length or content.
        boolean isWrong = true;
        if (TextUtils.isEmpty(etVerifyCode.getText())) {
            AndTools.showToast(this, "请输入验证码");
        } else {
            isWrong = false;
        }
        return isWrong;
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    /**
     * 重新发送验证码
     */
    private void ReSendVerifyCode() {
        // Builds the same request as the first step, but with the stored mPhoneNumber instead of
        // reading a field.
        RegVerCodeParam mParam = new RegVerCodeParam();
        mParam.setUid(mHelper.getApartmentInfoTo().getPlace().getUid());
        mParam.setPhoneNo(mPhoneNumber);
        mParam.setApartmentSid(mHelper.getSid());
        UserApi api = ApiClient.create(UserApi.class);
        api.sendRegisterVerificationCode(mParam, new HttpCallback<MessageTo<String>>(this) {
            @Override
            public void success(MessageTo<String> msg, Response response) {
                // Success stays silent. Only a non-zero result shows the server's message.
                if (msg.getSuccess() != 0) {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });
    }


}
