/*
 * Takes a phone number and password as the first registration step, checks them on the device,
 * then asks the server to send a registration verification code. onClick handles the back button,
 * the apartment label and the next-step button, and the next step runs only when checking()
 * returns false. When the server reports success, the trimmed phone number and the MD5 of the
 * trimmed password go to RegisterTwoActivity as the "phone" and "PassWord" extras. The apartment
 * label is filled from mHelper in onCreate and again in onResume.
 */
package com.ixdetec.ibilin.app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.UserApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.owner.RegVerCodeParam;
import com.mivilia.library.utils.MD5;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.ixdetec.ibilin.app.util.AndTools;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册第一步
 */
public class RegisterOneActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etPassWord;
    private TextView tvApartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_one);
        // findById must run before initData, because initData writes into tvApartment, which is
        // only assigned here.
        findById();
        initData();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.et_phones);
        etPassWord = (EditText) findViewById(R.id.et_password);
        tvApartment = (TextView) findViewById(R.id.tv_apartment);
        tvApartment.setOnClickListener(this);
        // setFlags replaces the whole flag set of the paint, so anti-aliasing has to be switched
        // back on after the underline flag is set.
        tvApartment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvApartment.getPaint().setAntiAlias(true);
        Button btnNextStep = (Button) findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(this);
    }

    private void initData() {
        tvApartment.setText(mHelper.getApartmentName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the apartment name each time the screen comes back to the foreground. The label
        // then shows any change made in mHelper while another screen was on top.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.tv_apartment:
                Intent intent = new Intent(this, ApartmentListActivity.class);
                intent.putExtra("value", "15");
                // This class has no onActivityResult, so request code 12 is never read here. The
                // new apartment name reaches the label through onResume instead.
                startActivityForResult(intent, 12);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_next_step:
                if (!checking()) {
                    nextStep();
                }
                break;
        }
    }

    /**
     * 检查输入是否正确
     *
     * @return true表示输入有问题，false表示没有问题
     */
    private boolean checking() {
        // isWrong starts as true, and only the final else clears it. The checks run in order and
        // stop at the first failure, which shows one toast. For example, a phone of "12345" fails
        // the length check and returns true without the password being looked at.
        boolean isWrong = true;
        if (TextUtils.isEmpty(etPhone.getText())) {
            AndTools.showToast(this, "似乎您忘记输入手机号码了");
        } else if (etPhone.getText().toString().trim().length() != 11) {
            AndTools.showToast(this, "糟糕！注册失败。请检查您的手机号码输入是否正确");
        } else if (!etPhone.getText().toString().trim().matches("^(1\\d{10})$")) {
            AndTools.showToast(this, getResources().getString(R.string.register_remind_02));
            // Only the pattern failure clears the phone field. The other failures keep what the
            // user typed.
            etPhone.setText("");
        } else if (TextUtils.isEmpty(etPassWord.getText())) {
            AndTools.showToast(this, "似乎您忘记输入密码了");
        } else if (etPassWord.getText().length() < 6) {
            AndTools.showToast(this, "嘘...密码应该大于6个字符哦");
        } else {
            isWrong = false;
        }
        return isWrong;
    }

    /**
     * 点击下一步
     */
    private void nextStep() {
        final String phoneNo = etPhone.getText().toString().trim();
        RegVerCodeParam mParam = new RegVerCodeParam();
        mParam.setApartmentSid(mHelper.getSid());
        // The uid comes from the place of mHelper's apartment info and is sent together with the
        // apartment sid and the phone number.
        mParam.setUid(mHelper.getApartmentInfoTo().getPlace().getUid());
        mParam.setPhoneNo(phoneNo);
        UserApi api = ApiClient.create(UserApi.class);
        api.sendRegisterVerificationCode(mParam, new HttpCallback<MessageTo<String>>(this) {
            @Override
            public void success(MessageTo<String> msg, Response response) {
                // A success value of 0 means the code was sent. Any other value shows the server's
                // message and stays on this screen.
                if (msg.getSuccess() == 0) {
                    Intent intent = new Intent(getThisContext(), RegisterTwoActivity.class);
                    // Reads the phone field again instead of using phoneNo, so the extra holds
                    // whatever the field contains when the response arrives.
                    intent.putExtra("phone", etPhone.getText().toString().trim());
                    // Only the MD5 hash of the trimmed password is passed on, never the plain
                    // text.
                    intent.putExtra("PassWord", MD5.getMD5(etPassWord.getText().toString().trim().getBytes()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Leaves error handling to HttpCallback, which was given this activity.
                super.failure(error);
            }
        });
    }

    @Override
    protected Context getThisContext() {
        return this;
    }
}
