/*
 * Picks the page title from the intent's category id, wires the back button and the two tab
 * labels, then shows one fragment in the content area. onCreate must run findById before showTab,
 * because showTab styles the label views that findById looks up. Both onCreate and the tab clicks
 * switch tabs through showTab. It finds the fragments again by tag on each call rather than
 * keeping them in fields.
 */
package com.ixdetec.ibilin.app.propertyCenter.property;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.fragment.MyCallFragment;
import com.ixdetec.ibilin.app.propertyCenter.property.fragment.PropertyServiceFragment;

/**
 * Complaint / repair / service screen with two tabs: the report form (PropertyServiceFragment) and
 * the user's reports (MyCallFragment). Both fragments read this activity's intent; "value" = "0"
 * (sent after a report was filed) opens the reports tab. Fragment results reach the fragments
 * through FragmentActivity.onActivityResult, which is not overridden here.
 */
public class CallPropertyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment tags used both when adding a fragment and when looking it up again; the two must
     * stay distinct.
     */
    private static final String TAG_SERVICE = "service";
    private static final String TAG_MY_CALL = "my_call";

    private TextView mTabService;
    private TextView mTabMyCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_property);
        findById();
        // TextUtils.equals accepts null. A "value" of "0" opens index 1, the reports tab, and any
        // other value, including a missing extra, opens the form.
        showTab(TextUtils.equals(getIntent().getStringExtra("value"), "0") ? 1 : 0);
    }

    private void findById() {
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        // Three known category ids each set their own title. An unknown or missing id falls back
        // to the general property-service title.
        String categorySid = getIntent().getStringExtra("categorySid");
        if (TextUtils.equals(categorySid, "7D2B996C-12EC-4CD4-8499-B453E96AF11F")) {
            title.setText("投诉建议");
        } else if (TextUtils.equals(categorySid, "C733AA3D-32FA-4F5B-B299-061044661DC0")) {
            title.setText("维修报修");
        } else if (TextUtils.equals(categorySid, "9098ED29-072D-4653-A37D-3C2F6DF80861")) {
            title.setText("其他服务");
        } else {
            title.setText("物业服务");
        }
        mTabService = (TextView) findViewById(R.id.tab_service);
        mTabService.setOnClickListener(this);
        mTabMyCall = (TextView) findViewById(R.id.tab_my_call);
        mTabMyCall.setOnClickListener(this);
    }

    /**
     * Shows tab 0 (form) or 1 (my reports). A fragment is created the first time its tab is shown
     * and only hidden afterwards, so the form keeps what was typed.
     */
    private void showTab(int index) {
        // Looking fragments up by tag means that fragments the FragmentManager restores after the
        // activity is recreated are reused, not added a second time.
        FragmentManager fm = getSupportFragmentManager();
        Fragment service = fm.findFragmentByTag(TAG_SERVICE);
        Fragment myCall = fm.findFragmentByTag(TAG_MY_CALL);
        FragmentTransaction ft = fm.beginTransaction();
        if (index == 0) {
            if (service == null) {
                ft.add(R.id.layout_content, new PropertyServiceFragment(), TAG_SERVICE);
            } else {
                ft.show(service);
            }
            if (myCall != null) {
                ft.hide(myCall);
            }
        } else {
            if (myCall == null) {
                ft.add(R.id.layout_content, new MyCallFragment(), TAG_MY_CALL);
            } else {
                ft.show(myCall);
            }
            if (service != null) {
                ft.hide(service);
            }
        }
        // commit() schedules the transaction rather than running it at once. The label styling
        // below does not wait for it.
        ft.commit();
        // The selected state and highlight colour go to whichever label matches index. For
        // example, index 1 leaves the form label unselected in the normal colour and highlights
        // the reports label.
        mTabService.setSelected(index == 0);
        mTabService.setTextColor(index == 0 ? 0xFF1976D2 : 0xFF333333);
        mTabMyCall.setSelected(index == 1);
        mTabMyCall.setTextColor(index == 1 ? 0xFF1976D2 : 0xFF333333);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                // The animation is set right after onBackPressed, so it applies to the closing
                // transition that call starts.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.tab_service:
                showTab(0);
                break;
            case R.id.tab_my_call:
                showTab(1);
                break;
        }
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "物业提报";
    }
}
