/*
 * Starts a password reset. The user picks an apartment and enters a phone number, and a valid
 * number for a chosen apartment is sent to the server to request a verification code. The
 * apartment label is read from mHelper on create and on every resume, and tapping it opens
 * ApartmentListActivity. When the server answers with success code 0, the flow moves on to
 * ResetLoginActivity and passes it the phone number.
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
import com.mivilia.ihome.module.owner.FindVerCodeParam;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.ixdetec.ibilin.app.util.AndTools;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvApartment;
    private EditText etPhone;
    /**
     * Kept as a field so the asynchronous callback in resetPassWord can pass the number it sent on
     * to the next screen.
     */
    private String phoneNo="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        findById();
        initDatas();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        tvApartment = (TextView) findViewById(R.id.tv_apartment);
        tvApartment.setOnClickListener(this);
        tvApartment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvApartment.getPaint().setAntiAlias(true);// 抗锯齿
        etPhone = (EditText) findViewById(R.id.et_phone_num);
        Button btnReset = (Button) findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);
    }

    private void initDatas() {
        tvApartment.setText(mHelper.getApartmentName());
    }

    /**
     * Re-reads the apartment name here as well as in onCreate, so a name stored in mHelper while
     * another screen was in front shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initDatas();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
            case R.id.tv_apartment:
                Intent intent = new Intent(this, ApartmentListActivity.class);
                intent.putExtra("value","17");
                startActivityForResult(intent, 19000);
                break;
            case R.id.btn_reset:
                // checking() returns true when the input is invalid, so the request is sent only
                // when it returns false.
                if (!checking()){
                    resetPassWord();
                }
                break;
        }
    }

    // 检查项
    private boolean checking() {
        // Starts as true (invalid) and is cleared only when both checks pass. The empty test uses
        // the raw text while the pattern uses trimmed text, so input of only spaces passes the
        // first test and fails the second. The pattern needs exactly 11 digits starting with 1:
        // "13912345678" passes, and "1391234567" (10 digits) fails.
        boolean error = true;
        if(TextUtils.isEmpty(etPhone.getText().toString())) {
            AndTools.showToast(this, "似乎您忘记输入手机号码了");
        }else if(!etPhone.getText().toString().trim().matches("^(1\\d{10})$")){
            AndTools.showToast(this, "糟糕！重置失败。请检查您的手机号码输入是否正确");
        }else{
            error=false;
        }
        return error;
    }

    private void resetPassWord() {
        phoneNo=etPhone.getText().toString().trim();
        FindVerCodeParam mCodeParam=new FindVerCodeParam();
        // The request needs apartment info with a non-null place; otherwise only a toast asking
        // the user to choose one is shown and nothing is sent.
        if (mHelper.getApartmentInfoTo()!=null && mHelper.getApartmentInfoTo().getPlace()!=null) {
            mCodeParam.setPhoneNo(phoneNo);
            mCodeParam.setApartmentSid(mHelper.getApartmentInfoTo().getApartmentSid());
            UserApi api = ApiClient.create(UserApi.class);
            api.sendFindPasswordVerificationCode(mCodeParam,new HttpCallback<MessageTo<String>>(this) {
                @Override
                public void success(MessageTo<String> msg, Response response) {
                    // A success value of 0 means the code was sent; any other value shows the
                    // server's message and stays on this screen.
                    if(msg.getSuccess() == 0) {
                        Intent intent = new Intent(getThisContext(), ResetLoginActivity.class);
                        intent.putExtra("PhoneNumber", phoneNo);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                    } else {
                        AndTools.showToast(getThisContext(), msg.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                }
            });
        }else{
            AndTools.showToast(this, "请选择小区");
        }
    }

    /**
     * Callbacks call this to get the activity, since inside an anonymous HttpCallback "this"
     * refers to the callback.
     */
    @Override
    protected Context getThisContext() {
        return this;
    }
}
