/*
 * Shows the paged list of reviews for one shop item, whose id arrives in the "itemSid" extra.
 * onCreate binds the adapter to commentToList, loads page 0 and then installs the pull listeners.
 * Pulling down reloads page 0 and pulling up asks for the next page. Every request goes through
 * setList, which shows a progress dialog; its callback changes commentToList in place and then
 * notifies the adapter.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.ShopCommentParam;
import com.mivilia.ihome.module.shop.StoreItemCommentTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter.GoodsCommentAdapter;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AiKiaGoodsCommentListActivity  extends BaseActivity implements View.OnClickListener {


    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Index of the last page requested by a pull-up; a pull-down resets it to 0. For example,
     * after two pull-ups it is 2, and the next pull-up requests page 3.
     */
    private int pageIndex = 0;
    private GoodsCommentAdapter mAdapter = null;
    /**
     * This list is only cleared or appended to, never reassigned, because the adapter receives
     * this same instance in onCreate and sees changes after notifyDataSetChanged.
     */
    private List<StoreItemCommentTo> commentToList = new ArrayList<>();
    private String mItemSid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        findById();
        ListView mList = mPullToRefreshListView.getRefreshableView();
        // BOTH enables the pull-down and pull-up gestures, which initData maps to a reload and to
        // the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        registerForContextMenu(mList);
        // Must run before setList(0) below so that the first request carries the item id.
        getIntentData();

        mAdapter = new GoodsCommentAdapter(getThisContext());
        mAdapter.setList(commentToList);
        mList.setAdapter(mAdapter);

        // First load; pageIndex is already 0, so it stays in step with this request.
        setList(0);
        initData();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        this.mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.list);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("商品评价");

    }

    private void getIntentData(){
        mItemSid = getIntent().getStringExtra("itemSid");
    }




    private void initData() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels the refresh header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getThisContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting before the call means the page-0 reply clears the old rows, and later
                // pull-ups count up from 0 again.
                pageIndex = 0;
                setList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getThisContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The index is raised before the request, and the reply is appended after the rows
                // already shown.
                pageIndex++;
                setList(pageIndex);
            }
        });
    }



    /**
     * Fetches one page of reviews for mItemSid. Page 0 replaces the list once the reply arrives,
     * and any other index appends to it. A success code other than 0 shows the server's message
     * and leaves the list as it is, and a null reply changes nothing. Each call creates its own
     * progress dialog, which both callbacks dismiss.
     */
    private void setList(final int index) {
        ShopApi shopApi = ApiClient.create(ShopApi.class);
        ShopCommentParam param = new ShopCommentParam();
        param.setItemSid(mItemSid);
        param.setPageIndex(index);
        final CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.show(getSupportFragmentManager(), "");
        shopApi.findComment(param, new HttpCallback<MessageTo<List<StoreItemCommentTo>>>(getThisContext()) {
            @Override
            public void success(MessageTo<List<StoreItemCommentTo>> listMessageTo, Response response) {
                // dismissAllowingStateLoss lets the dialog close even if the reply lands after the
                // activity has saved its state.
                fragment.dismissAllowingStateLoss();
                if (listMessageTo != null) {
                    if (listMessageTo.getSuccess() == 0) {
                        // The list is cleared only when the reply arrives, so the old rows stay
                        // visible while page 0 reloads.
                        if (index == 0) {
                            commentToList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        // An empty page adds nothing; a page-0 reload that comes back empty leaves
                        // the list empty.
                        if (listMessageTo.getData() != null && listMessageTo.getData().size() > 0) {
                            commentToList.addAll(listMessageTo.getData());
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getThisContext(), listMessageTo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Stops the pull spinner whatever the server answered.
                mPullToRefreshListView.onRefreshComplete();

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                fragment.dismissAllowingStateLoss();
                // The failure path also stops the spinner and the dialog before the base callback
                // handles the error.
                mPullToRefreshListView.onRefreshComplete();
                super.failure(retrofitError);
            }
        });

    }



    @Override
    protected Context getThisContext () {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, in findById.
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            default:break;
        }

    }


    @Override
    protected String toPageName() {
        return "商品评价";
    }
}
