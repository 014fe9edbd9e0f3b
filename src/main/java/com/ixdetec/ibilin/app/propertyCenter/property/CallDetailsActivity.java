package com.ixdetec.ibilin.app.propertyCenter.property;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 提报详情 of one report: "mode" is the report's sid; "categorySid" comes only from the report
 * list (a push passes "mode" alone).
 */
public class CallDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String mServiceSid = "";
    private String mCategorySid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);
        getIntentData();
        findById();
    }

    private void getIntentData() {
        mServiceSid = getIntent().getStringExtra("mode");
        mCategorySid = getIntent().getStringExtra("categorySid");
    }

    private void findById() {
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        ImageView icon = (ImageView) findViewById(R.id.image);
        TextView category = (TextView) findViewById(R.id.tv_category);
        if (TextUtils.equals(mCategorySid, "7D2B996C-12EC-4CD4-8499-B453E96AF11F")) {
            icon.setBackgroundResource(R.drawable.choice_category_complaint_icon);
            category.setText("投诉建议");
        } else if (TextUtils.equals(mCategorySid, "C733AA3D-32FA-4F5B-B299-061044661DC0")) {
            icon.setBackgroundResource(R.drawable.choice_category_repair_icon);
            category.setText("维修报修");
        } else if (TextUtils.equals(mCategorySid, "9098ED29-072D-4653-A37D-3C2F6DF80861")) {
            icon.setBackgroundResource(R.drawable.choice_category_service_icon);
            category.setText("其他服务");
        } else {
            icon.setVisibility(View.GONE);
            category.setText("物业提报");
        }
        ((TextView) findViewById(R.id.tv_service_no)).setText("提报编号：" + mServiceSid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "提报详情";
    }
}
