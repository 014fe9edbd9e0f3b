/*
 * Lists the logged-in owner's parcel requests in a pull-to-refresh list that pulls both ways. The
 * list loads page by page, and pageIndex holds the last page that loaded. Pull-down reloads page 0
 * and replaces the rows, and pull-up requests the next page and appends it. Tapping a row opens
 * AppointmentExpressActivity with that request's sid. The appointment button opens the same
 * activity without a sid, as a new-request form.
 */
package com.ixdetec.ibilin.app.propertyCenter.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.ExpressApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.express.ExpressTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.adapter.ExpressAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExpressActivity extends BaseActivity implements View.OnClickListener {

    private ListView mList;
    /**
     * Numbering starts at 0; only a successful load changes it.
     */
    private int pageIndex = 0;
    private ExpressAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Filled only in setList's success path and read by the row click listener.
     */
    private List<ExpressTo> expressToList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        findById();
        initializeData();
        // The first page loads before the refresh listener is attached; that listener only reacts
        // to pulls.
        setList(0);
        refreshListView();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_PullToRefreshListView);
        Button mAppointment = (Button) findViewById(R.id.btn_appointment);
        mAppointment.setOnClickListener(this);
    }

    private void initializeData() {
        mList = mPullToRefreshListView.getRefreshableView();
        // BOTH enables pull-down and pull-up, which the two callbacks below handle.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        registerForContextMenu(mList);
        mList.setItemsCanFocus(true);
        mAdapter = new ExpressAdapter(getThisContext());
        mAdapter.setList(expressToList);
        mList.setAdapter(mAdapter);
    }

    private void refreshListView() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Label from the current time, showing date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新" + label);
                // Reset before the reload; setList sets it again when page 0 arrives.
                pageIndex = 0;
                setList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新" + label);
                // pageIndex moves on only when the next page has arrived, so a failed pull-up asks
                // for the same page again.
                setList(pageIndex + 1);
            }
        });
    }

    private void setList(final int index) {
        ExpressApi api = ApiClient.create(ExpressApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        // A progress dialog appears for every load, pulls included, and is dismissed whichever way
        // the call ends.
        dialogFragment.show(getSupportFragmentManager(), "");
        api.findExpressPageByOwnerSid(mUserHelper.getSid(), index, new HttpCallback<MessageTo<List<ExpressTo>>>(getThisContext()) {
            @Override
            public void success(MessageTo<List<ExpressTo>> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                // A null answer changes no rows but still ends the refresh below.
                if (msg != null) {
                    if (msg.getSuccess() == 0) {
                        // The only place pageIndex advances.
                        pageIndex = index;
                        // Page 0 replaces the rows while later pages append: after page 2, a
                        // pull-up loads page 3 onto the end, and a pull-down clears and loads page
                        // 0.
                        if (index == 0) {
                            expressToList.clear();
                        }
                        expressToList.addAll(msg.getData());
                        mAdapter.notifyDataSetChanged();
                        // Replaced after every successful page; it reads expressToList when
                        // tapped, so it sees all rows loaded so far.
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // the pull-to-refresh header occupies position 0
                                ExpressTo expressTo = expressToList.get(position - 1);
                                Intent intent = new Intent(getThisContext(), AppointmentExpressActivity.class);
                                intent.putExtra("expressSid", expressTo.getExpressSid());
                                startActivity(intent);
                            }
                        });
                    } else {
                        AndTools.showToast(getThisContext(), msg.getMessage());
                    }
                }
                // Every answer and every failure stops the refresh indicator.
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                mPullToRefreshListView.onRefreshComplete();
                super.failure(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                // Applies a slide-out transition after leaving.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.btn_appointment:
                // No sid extra is given, so the next screen opens as an empty new-request form.
                startActivity(new Intent(getThisContext(), AppointmentExpressActivity.class));
                break;
        }
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "收快递";
    }
    @Override
    protected void onDestroy() {
        // Empties the list the adapter shows before the activity goes.
        expressToList.clear();
        super.onDestroy();
    }
}
