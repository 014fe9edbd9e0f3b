/*
 * Shows one property report. The sid from the "mode" extra appears at once, and
 * HomeApi.getServiceInfoBySid fills in the type, status, time and description. The category header
 * is drawn before the request and drawn again from the loaded report only when the intent gave no
 * category.
 */
package com.ixdetec.ibilin.app.propertyCenter.property;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HomeApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.home.ServiceMainTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;

import retrofit.client.Response;

/**
 * 提报详情 of one report: "mode" is the report's sid; "categorySid" comes only from the report
 * list (a push passes "mode" alone), else the loaded report's category is shown. The detail and its
 * status come from HomeApi.getServiceInfoBySid.
 */
public class CallDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String mServiceSid = "";
    private String mCategorySid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);
        // Extras must be read before findById, which shows the sid and draws the category from
        // them.
        getIntentData();
        findById();
        getServiceDetail();
    }

    private void getIntentData() {
        mServiceSid = getIntent().getStringExtra("mode");
        mCategorySid = getIntent().getStringExtra("categorySid");
    }

    private void findById() {
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        showCategory();
        ((TextView) findViewById(R.id.tv_service_no)).setText("提报编号：" + mServiceSid);
    }

    private void showCategory() {
        ImageView icon = (ImageView) findViewById(R.id.image);
        TextView category = (TextView) findViewById(R.id.tv_category);
        // Three known category sids each pick an icon and label. Any other value, null or empty
        // included, hides the icon and shows the generic label.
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
    }

    private void getServiceDetail() {
        HomeApi api = ApiClient.create(HomeApi.class);
        api.getServiceInfoBySid(mServiceSid, new HttpCallback<MessageTo<ServiceMainTo>>(getThisContext()) {
            @Override
            public void success(MessageTo<ServiceMainTo> msg, Response response) {
                // A success code of 0 carries the report. Any other code shows the server's
                // message and leaves the detail fields unchanged.
                if (msg.getSuccess() == 0) {
                    showDetail(msg.getData());
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }
        });
    }

    private void showDetail(ServiceMainTo detail) {
        // The report's own category is used only when the intent gave none. The icon is made
        // visible again because the first showCategory call hid it; an unknown loaded category
        // hides it once more.
        if (TextUtils.isEmpty(mCategorySid)) {
            mCategorySid = detail.getServiceCategory();
            findViewById(R.id.image).setVisibility(View.VISIBLE);
            showCategory();
        }
        ((TextView) findViewById(R.id.tv_type_name)).setText(detail.getTypeName());
        ((TextView) findViewById(R.id.tv_status)).setText(detail.getStatusStr());
        ((TextView) findViewById(R.id.tv_time)).setText(DateUtil.getDateTimeFormat("yyyy.MM.dd HH:mm", detail.getCreatedOn()));
        ((TextView) findViewById(R.id.tv_desc)).setText(detail.getServiceDesc());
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
