/*
 * Resets the password with an SMS verification code and then logs the user in. The phone number
 * arrives as the "PhoneNumber" extra. The user types the code and a new password, and checking()
 * validates them on the device. resetLogin sends the MD5 of the trimmed new password together with
 * the code. On success, the returned user is stored through mUserHelper and marked as logged in,
 * and its sid goes to init, which registers this device. MainActivity opens only when the device
 * update also succeeds. The resend button asks for a find-password code rather than a registration
 * code.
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
import com.mivilia.common.api.CommonApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.UserApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.common.DeviceParam;
import com.mivilia.ihome.module.common.DeviceTo;
import com.mivilia.ihome.module.owner.FindVerCodeParam;
import com.mivilia.ihome.module.owner.ResetPwdParam;
import com.mivilia.ihome.module.owner.UserInfoTo;
import com.mivilia.library.utils.MD5;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 密码重新登录页面
 */
public class ResetLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvApartment;
    private EditText mVerifyCode;    //验证码
    private EditText mNewPWD;        //新密码
    private Button btnResetLogin;
    private Button mReSend;
    private LinearLayout llReset;

    /**
     * Holds the MD5 hash of the new password once resetLogin has run, not the plain text.
     */
    private String pwd = "";         //新密码
    private String mPhoneNumber = ""; //电话号码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_login);
        // The push SDK is set up here because init later reads the client id from it.
        PushManager.getInstance().initialize(getApplicationContext());
        findById();
        // getStringExtra returns null when "PhoneNumber" is missing, and that null then goes into
        // both the resend request and the reset request.
        initIntentDatas();
        initDatas();
    }

    /**
     * 初始化控件
     */
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mNewPWD = (EditText) findViewById(R.id.et_newpwd);
        tvApartment = (TextView) findViewById(R.id.tv_apartment);
        tvApartment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvApartment.getPaint().setAntiAlias(true);
        btnResetLogin = (Button) findViewById(R.id.btn_reset_login);
        btnResetLogin.setOnClickListener(this);
        Button mEditPhone = (Button) findViewById(R.id.edit_phone);
        mEditPhone.setOnClickListener(this);
        mReSend = (Button) findViewById(R.id.re_send);
        mReSend.setOnClickListener(this);
        llReset = (LinearLayout) findViewById(R.id.ll_reset);
    }

    private void initIntentDatas() {
        //获取手机号码
        mPhoneNumber = getIntent().getStringExtra("PhoneNumber");
    }

    private void initDatas() {
        tvApartment.setText(mHelper.getApartmentName());
        mVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed code hides the waiting layout and shows the reset button, and clearing
                // the field reverses this.
                if (s.length() > 0) {
                    llReset.setVisibility(View.GONE);
                    btnResetLogin.setVisibility(View.VISIBLE);
                } else {
                    llReset.setVisibility(View.VISIBLE);
                    btnResetLogin.setVisibility(View.GONE);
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
            case R.id.edit_phone: //编辑手机号
                // Goes back to ResetPasswordActivity to enter a new number and finishes this
                // screen, so Back does not return to it.
                startActivity(new Intent(this, ResetPasswordActivity.class));
                finish();
                break;
            case R.id.re_send: //重新发送验证码
                // Each tap changes the text colour, asks for a new code and posts its own
                // 10-second callback that sets the text back to white.
                mReSend.setTextColor(0xFFB55646);
                ReSendVerifyCode();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mReSend.setTextColor(Color.WHITE);
                    }
                }, 10 * 1000);
                break;
            case R.id.btn_reset_login: //点击重新登录
                if (!checking()) {
                    resetLogin();
                }
                break;
        }
    }

    /**
     * 重发验证码
     */
    private void ReSendVerifyCode() {
        UserApi api = ApiClient.create(UserApi.class);
        FindVerCodeParam mCodeParam = new FindVerCodeParam();
        // Unlike the registration request, this one carries only the apartment sid and the phone
        // number, with no uid.
        mCodeParam.setApartmentSid(mHelper.getSid());
        mCodeParam.setPhoneNo(mPhoneNumber);
        api.sendFindPasswordVerificationCode(mCodeParam, new HttpCallback<MessageTo<String>>(this) {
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

    /**
     * 检查输入是否正确
     *
     * @return true表示有输入问题，false表示没有问题
     */
    private boolean checking() {
        // isWrong starts as true, and only the final else clears it. The checks run in order and
        // stop at the first failure: empty code, empty password, fewer than 6 characters, more
        // than 18. Emptiness is judged on trimmed text, so "   " counts as empty. The length
        // checks count the untrimmed text. For example, "abc" is too short, 20 characters are too
        // long, and 6 to 18 characters pass.
        boolean isWrong = true;

        if (TextUtils.isEmpty(mVerifyCode.getText().toString().trim())) {
            AndTools.showToast(this, "似乎您忘记输入验证码了");
        } else if (TextUtils.isEmpty(mNewPWD.getText().toString().trim())) {
            AndTools.showToast(this, "似乎您忘记输入密码了");
        } else if (mNewPWD.getText().length() < 6) {
            AndTools.showToast(this, "嘘...密码应该大于6个字符哦");
        } else if (mNewPWD.getText().length() > 18) {
            AndTools.showToast(this, "对不起，这段密码超过了18个字符我们似乎记不住了...");
        } else {
            isWrong = false;
        }
        return isWrong;
    }

    /**
     * 重置登录
     */
    private void resetLogin() {
        // The password is trimmed before hashing, while the verification code below is sent
        // exactly as typed.
        byte[] result = mNewPWD.getText().toString().trim().getBytes();
        pwd = MD5.getMD5(result);

        ResetPwdParam pwdParam = new ResetPwdParam();
        pwdParam.setApartmentSid(mHelper.getSid());
        pwdParam.setPhoneNo(mPhoneNumber);
        pwdParam.setPwd(pwd);
        pwdParam.setVerifyCode(mVerifyCode.getText().toString());

        final UserApi api = ApiClient.create(UserApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        // The dialog is closed in both success and failure, with dismissAllowingStateLoss so it
        // also closes after the activity's state has been saved.
        dialogFragment.show(getSupportFragmentManager(), "");
        api.reset(pwdParam, new HttpCallback<MessageTo<UserInfoTo>>(this) {
            @Override
            public void success(MessageTo<UserInfoTo> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                if (msg.getSuccess() == 0) {
                    // The user is stored and marked as logged in before the device call. If that
                    // call then fails, the login state stays set but MainActivity does not open.
                    mUserHelper.updateUser(msg.getData());
                    mUserHelper.updateLogin(true);
                    // The sid of the returned user becomes the owner sid in the device
                    // registration.
                    init(msg.getData().getSid());
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }

    private void init(String id) {
        // The push client id is sent as the device token.
        String cid = PushManager.getInstance().getClientid(this);
        DeviceParam deviceParam = new DeviceParam();
        deviceParam.setApartmentSid(mHelper.getSid());
        deviceParam.setOwnerSid(id);

        // Latitude and longitude are filled in only when the apartment has a place. Otherwise they
        // are left unset in deviceParam.
        if (mHelper.getApartmentInfoTo().getPlace() != null) {
            deviceParam.setDeviceLat(mHelper.getApartmentInfoTo().getPlace().getLocation().getLat());
            deviceParam.setDeviceLng(mHelper.getApartmentInfoTo().getPlace().getLocation().getLng());
        }
        deviceParam.setDeviceToken(cid);
        deviceParam.setAppIdentifier(getPackageName());
        // The version string is parsed as a float. For example, "1.2" becomes 1.2f.
        deviceParam.setAppVersion(Float.parseFloat(getVersion()));
        CommonApi api = ApiClient.create(CommonApi.class);
        api.updateOwnerDeviceInfo(deviceParam, new HttpCallback<MessageTo<DeviceTo>>(this) {
            @Override
            public void success(MessageTo<DeviceTo> msg, Response response) {
                if (msg.getSuccess() == 0) {
                    Intent intent = new Intent(getThisContext(), MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is
                    // brought forward and the activities above it are finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

}
