/*
 * Lets the user edit the delivery house number and phone for goods orders and stores them in
 * shared preferences. initData pre-fills both fields, preferring values saved by an earlier visit
 * and otherwise taking them from the logged-in user's profile. Leaving the screen through the back
 * arrow or the back key goes through onBackPressed, which validates both fields. If either check
 * fails, it shows a toast and keeps the screen open. Only when both pass does it save the two
 * values under the same keys initData reads.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;

public class AiKiaGoodsReceiveActivity extends BaseActivity implements View.OnClickListener {
    private TextView mApartmentName;
    private EditText mBuilding;
    private EditText mPhone;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_receive_address);
        findById();
        initData();
    }

    /**
     * 绑定控件
     */
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        mApartmentName = (TextView) findViewById(R.id.apartment_name);
        mBuilding = (EditText) findViewById(R.id.building);
        mPhone = (EditText) findViewById(R.id.mobile);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mApartmentName.setText(mHelper.getApartmentName());
        String mReceiveAddress = ConfigUtil.getString(sp, "receive_address", "");
        String mReceivePhone = ConfigUtil.getString(sp, "receive_phone", "");
        if (!TextUtils.isEmpty(mReceiveAddress)) {
            // A saved address keeps only the part before the first dash, e.g. "3-201" shows as
            // "3"; a value without a dash is shown whole.
            String[] mAddress = mReceiveAddress.split("-");
            mBuilding.setText(mAddress[0]);
        } else {
            // With no saved address, the profile number is used: "5-302" splits into two parts and
            // shows "5", while "A-1-2" gives three parts and is shown whole.
            String[] noParts = mUserHelper.getUserInfoTo().getNo().split("-");
            if (noParts.length == 2) {
                mBuilding.setText(noParts[0]);
            } else {
                mBuilding.setText(mUserHelper.getUserInfoTo().getNo());
            }
        }
        if (!TextUtils.isEmpty(mReceivePhone)) {
            mPhone.setText(mReceivePhone);
        } else {
            mPhone.setText(mUserHelper.getPhone());
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Returning without calling super blocks leaving the screen until the input is valid.
        if (TextUtils.isEmpty(mBuilding.getText())) {
            AndTools.showToast(getThisContext(), "门牌号似乎有问题，请检查您的输入的门牌号是否正确");
        } else if (TextUtils.isEmpty(mPhone.getText()) || !mPhone.getText().toString().trim().matches("^(1[3-9]\\d{9}$)")) {
            AndTools.showToast(getThisContext(), "请输入真实有效的手机号码");
        } else {
            // The keys written here are the ones initData reads on the next visit.
            String mReceiveAddress = mBuilding.getText().toString();
            ConfigUtil.saveString(sp, "receive_address", mReceiveAddress);
            ConfigUtil.saveString(sp, "receive_phone", mPhone.getText().toString());
            // The soft keyboard is hidden before the activity closes.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPhone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
            super.onBackPressed();
        }
    }
}
