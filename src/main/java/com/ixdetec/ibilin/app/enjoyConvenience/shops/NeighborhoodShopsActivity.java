/*
 * Lists shops for the apartment whose sid mHelper holds, page by page, with pull-down to reload
 * and pull-up to load more. onCreate binds the adapter to storeList and calls setList(0) before
 * init registers the pull listener; without a sid, setList only ends the pull and init registers
 * nothing. Each setList shows its own loading dialog and calls StoreApi. On a success code of 0 it
 * replaces or extends storeList, redraws, ends the pull and keeps the page in index. Image loading
 * pauses during flings, and the shared ImageLoader is stopped and its memory cache cleared when
 * the activity is destroyed.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.StoreApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.store.StoreTo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.shops.adapter.NeighborhoodShopsAdapter;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 附近店铺
 */

public class NeighborhoodShopsActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshListView mPullRefreshListView;
    private ListView mList;

    private NeighborhoodShopsAdapter mAdapter = null;

    /**
     * Last page received; pull-down resets it to 0 and pull-up asks for index + 1.
     */
    private int index = 0;

    /**
     * Rows handed to mAdapter in onCreate; each change is followed by notifyDataSetChanged.
     */
    private List<StoreTo> storeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighborhoodshops);

        findById();
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mList = mPullRefreshListView.getRefreshableView();
        mList.setItemsCanFocus(true);
        registerForContextMenu(mList);
        mAdapter = new NeighborhoodShopsAdapter(this);
        mAdapter.setList(storeList);
        mList.setAdapter(mAdapter);


        //获取附近店铺
        setList(0);
        // Registers the pull handlers only when an apartment sid exists, so without one the list
        // is never refreshed.
        init();
    }

    private void init(){
        if(!TextUtils.isEmpty(mHelper.getSid()))
            initDatas();
    }

    private void findById() {
        mBack = (ImageView)findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_PullToRefreshListView);
    }

    private void initDatas() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                index = 0;
                setList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-up asks for the next page; index moves on only once that page has come.
                setList(index + 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume; the flags leave image loading running during a normal scroll
        // but pause it during a fling.
        applyScrollListener();
    }

    private void applyScrollListener() {
        mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    private void setList(final int pageIndex){
        if(!TextUtils.isEmpty(mHelper.getSid())) {
            //根据小区获取店铺信息
            StoreApi api = ApiClient.create(StoreApi.class);

            // A new dialog for each request, held in a final local so each callback dismisses the
            // dialog it showed.
            final CustomDialogFragment customDialog = new CustomDialogFragment();
            customDialog.show(getSupportFragmentManager(), "");

            api.findListByApartmentSid(mHelper.getSid(), pageIndex, new HttpCallback<MessageTo<List<StoreTo>>>(this) {
                @Override
                public void success(MessageTo<List<StoreTo>> msg, Response response) {
                    customDialog.dismissAllowingStateLoss();
                    // Any code other than 0 shows the server message as a short toast and only
                    // ends the pull.
                    if (msg.getSuccess() == 0) {
                        index = pageIndex;
                        // Null data adds nothing; the list is redrawn and the pull ended either way.
                        if(pageIndex == 0)
                            storeList.clear();
                        if(msg.getData() != null) {
                            storeList.addAll(msg.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                        setListComplete();
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Subtracting one skips the header row ahead of the data rows; the
                                // listener reads storeList when the click happens and is replaced
                                // on each successful reply.
                                StoreTo storeTo = storeList.get(position -1);
                                Intent intent = new Intent(getThisContext(), StoreDetailActivity.class);
                                intent.putExtra("mode", storeTo);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        });
                    } else {
                        Toast.makeText(getThisContext(), msg.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        setListComplete();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Unlike CenterFragment, the pull is ended before the base failure handling
                    // runs.
                    customDialog.dismissAllowingStateLoss();
                    setListComplete();
                    super.failure(retrofitError);
                }
            });
        } else {
            setListComplete();
        }
    }

    private void setListComplete() {
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    protected Context getThisContext() {
        return NeighborhoodShopsActivity.this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaves through the normal back path, then applies the fade animations.
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // ImageLoader is a process-wide singleton, so stopping it and clearing its memory cache
        // also affects images that other screens load.
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    @Override
    protected String toPageName() {
        return "街坊铺子";
    }
}
