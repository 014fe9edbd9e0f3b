/*
 * Shows the group-purchase offers for the current apartment in a pull-to-refresh list and opens
 * the detail screen for a tapped offer. onCreate binds the list to an adapter that shares
 * mGroupList, and setList then fetches the offers. Pulling down or up calls setList again, which
 * replaces the whole list rather than appending a page. The title-bar right button opens
 * MyGroupPurchaseActivity.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.bulk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PurchaseApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.purchase.GroupPurchaseTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.adapter.GroupPurchaseToAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BulkActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private Button mBtnRight;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mList;
    /**
     * The adapter is handed this same list instance, so clearing and refilling it and then calling
     * notifyDataSetChanged is how new data reaches the screen.
     */
    private List<GroupPurchaseTo> mGroupList = new ArrayList<>();
    private GroupPurchaseToAdapter mAdapter = null;

    /**
     * Created only on the first load. Later refreshes find it non-null and show no dialog, leaving
     * the pull indicator as the only progress display.
     */
    private CustomDialogFragment dialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk);
        findById();
        // BOTH turns on pull-down and pull-up, and initDatas wires both to a full reload.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mList = mPullRefreshListView.getRefreshableView();
        mList.setItemsCanFocus(true);
        registerForContextMenu(mList);
        mAdapter = new GroupPurchaseToAdapter(getThisContext());
        mAdapter.setList(mGroupList);
        mList.setAdapter(mAdapter);
        // setList runs before initDatas installs the refresh listener; the request is
        // asynchronous, so this order does not affect the first load.
        setList();
        initDatas();
    }

    private void setList() {
        // With an empty sid nothing is requested, the list stays empty and no dialog appears.
        if (!TextUtils.isEmpty(mHelper.getSid())) {
            PurchaseApi api = ApiClient.create(PurchaseApi.class);
            if (dialogFragment == null) {
                dialogFragment = new CustomDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "");
            }

            // Every callback path calls onRefreshComplete, so the pull indicator stops whether the
            // call succeeds, returns an error code or fails.
            api.findGroupPurchaseDataByApartmentSidAndDate(mHelper.getSid(), new HttpCallback<MessageTo<List<GroupPurchaseTo>>>(getThisContext()) {
                @Override
                public void success(MessageTo<List<GroupPurchaseTo>> msg, Response response) {
                    dialogFragment.dismissAllowingStateLoss();
                    if (msg.getSuccess() == 0) {
                        mGroupList.clear();
                        // A reply with success 0 replaces all rows, and msg.getData() must be a
                        // non-null list here.
                        mGroupList.addAll(msg.getData());
                        mAdapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                        // Item taps are handled only after the first successful load, because the
                        // listener is installed here.
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The pull-to-refresh list places a header row before the data, so
                                // list position 1 maps to mGroupList index 0.
                                GroupPurchaseTo purchaseTo = mGroupList.get(position - 1);
                                Intent intent = new Intent(getThisContext(), GroupPurchaseDetailActivity.class);
                                intent.putExtra("sid", purchaseTo.getPurchaseSid());
                                startActivity(intent);
                            }
                        });
                    } else {
                        AndTools.showToast(getThisContext(), msg.getMessage());
                        mPullRefreshListView.onRefreshComplete();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dialogFragment.dismissAllowingStateLoss();
                    mPullRefreshListView.onRefreshComplete();
                    super.failure(error);
                }
            });
        }
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.text_title);
        mBtnRight = (Button) findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setBackgroundResource(R.drawable.my_group_purchase_ic);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_PullToRefreshListView);
    }

    private void initDatas() {
        mTitle.setText("物业团购");
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label records the time of this pull, so the indicator shows when data was
                // last requested.
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                setList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up does the same full reload as pull-down; nothing is paged.
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                setList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                // The fade transition replaces the default exit animation for this screen.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.btn_right:
                startActivity(new Intent(getThisContext(), MyGroupPurchaseActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected String toPageName() {
        return "团购页";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
