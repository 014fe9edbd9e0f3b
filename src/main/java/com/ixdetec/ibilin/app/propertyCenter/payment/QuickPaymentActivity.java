/*
 * Shows the user's property bills as a pull-to-refresh list that loads page by page from the bill
 * API, and opens a detail screen for a tapped bill. onCreate wires the views, hands billToList to
 * the adapter and requests page 0. onResume requests page 0 again, and pull-down and pull-up ask
 * for page 0 or the page after pageIndex. Every request goes through setList, whose callback
 * replaces the list on page 0, appends to it on later pages, and is the only place pageIndex
 * moves. The adapter and the callback share the same billToList instance, so edits show once
 * notifyDataSetChanged runs.
 */
package com.ixdetec.ibilin.app.propertyCenter.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PropertyBillApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.bill.PropertyBillParam;
import com.mivilia.ihome.module.bill.PropertyBillTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.propertyCenter.payment.adapter.QuickPaymentAdapter;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 物业账单列表Activity
 */
public class QuickPaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Renders billToList and holds the same list instance, so the callback only edits that list
     * and calls notifyDataSetChanged.
     */
    private QuickPaymentAdapter mAdapter = null;
    /**
     * Zero-based number of the last page loaded. Pull-down and onResume reset it to 0, pull-up
     * asks for the page after it, and setList(0) is what clears the list.
     */
    private int pageIndex = 0;
    /**
     * Holds the bills of every page loaded since the last page 0, in load order; the click handler
     * indexes into it by list position.
     */
    private List<PropertyBillTo> billToList = new ArrayList<>();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mList;
    /**
     * mImageView and mTip form the empty-state notice, hidden at start and shown only when page 0
     * comes back with no bills.
     */
    private ImageView mImageView;
    private TextView mTip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_payment);
        findById();
        mList = mPullToRefreshListView.getRefreshableView();
        mList.setItemsCanFocus(true);
        // BOTH enables pulling from the top and from the bottom, so either callback set in
        // initData can fire.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        registerForContextMenu(mList);
        mAdapter = new QuickPaymentAdapter(getThisContext());
        mAdapter.setList(billToList);
        mList.setAdapter(mAdapter);
        setList(0);

        initData();
    }

    private void initData() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getThisContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                pageIndex = 0;

                setList(pageIndex);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getThisContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // pageIndex moves on only when the next page has arrived, so a failed pull-up asks
                // for the same page again.
                setList(pageIndex + 1);

            }
        });
    }

    private void findById() {
        mBack= (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mImageView= (ImageView)findViewById(R.id.image);
        mTip= (TextView)findViewById(R.id.tip);
        // The empty-state notice stays hidden until a page 0 response decides it.
        mImageView.setVisibility(View.GONE);
        mTip.setVisibility(View.GONE);
        mPullToRefreshListView =  (PullToRefreshListView)findViewById(R.id.lv_PullToRefreshListView);
    }

    /**
     * Requests one page for the current user and updates the list in the callback: index 0
     * replaces the list and any other index appends to it. For example, with pageIndex 2 a pull-up
     * calls setList(3), and a success code of 0 sets pageIndex to 3 and adds that page's bills
     * after the existing ones.
     */
    private void setList(final int index) {
        final PropertyBillApi api= ApiClient.create(PropertyBillApi.class);
        PropertyBillParam billParam=new PropertyBillParam();
        billParam.setPageIndex(index);
        billParam.setUserSid(mUserHelper.getSid());
        // Each request gets a new progress dialog, and every path of both callbacks dismisses it.
        // The state-loss variant is used because the reply can arrive after the activity has saved
        // its state.
        final CustomDialogFragment dialogFragment=new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(),"");
        api.findByBillList(billParam, new HttpCallback<MessageTo<List<PropertyBillTo>>>(getThisContext()) {
            @Override
            public void success(MessageTo<List<PropertyBillTo>> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                // A success code of 0 means the page came back; any other code leaves the list and
                // pageIndex unchanged.
                if (msg.getSuccess()== 0) {
                    pageIndex = index;
                    if (index == 0) {
                        billToList.clear();
                        // Only page 0 decides the empty-state notice; an empty later page leaves
                        // it as it was.
                        if(msg.getData()!=null && msg.getData().size()>0){
                            mImageView.setVisibility(View.GONE);
                            mTip.setVisibility(View.GONE);
                        }else{
                            mImageView.setVisibility(View.VISIBLE);
                            mTip.setVisibility(View.VISIBLE);
                        }
                    }
                    // Null data adds nothing, but the adapter is still notified, which matters
                    // after the clear above.
                    if (msg.getData() != null) {
                        billToList.addAll(msg.getData());
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getThisContext(),msg.getMessage(),Toast.LENGTH_LONG).show();
                    dialogFragment.dismissAllowingStateLoss();
                }
                // The pull-to-refresh header keeps spinning until this runs, here or in failure().
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                mPullToRefreshListView.onRefreshComplete();
                super.failure(error);
            }
        });
        // This listener is set again on every request. It reads billToList at click time, so it
        // sees the current bills.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is offset by one from billToList: position 1 opens the first bill.
                PropertyBillTo billTo=billToList.get(position- 1);
                Intent intent=new Intent(getThisContext(), PaymentDetailActivity.class);
                intent.putExtra("billSid",billTo.getBillSid());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads from page 0, which drops any later pages loaded
        // before.
        pageIndex=0;
        setList(0);
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "物业账单列表";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                // Replaces the exit animation with a slide to the right as the screen closes.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }

    }
}
