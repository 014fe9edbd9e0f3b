/*
 * Lists owner surveys for the current apartment in a pull-to-refresh list and opens
 * VoteDetailActivity for the tapped one. Every load goes through setList with a page index:
 * onCreate asks for page 0, pulling down asks for page 0 again, and pulling up asks for the page
 * after mPageIndex. A successful answer stores the index in mPageIndex, clears mVoteToList on page
 * 0, appends the new items and calls notifyDataSetChanged on the adapter, which was given
 * mVoteToList once in onCreate.
 */
package com.ixdetec.ibilin.app.propertyCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.VoteApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.vote.VoteFindParam;
import com.mivilia.ihome.module.vote.VoteTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.adapter.VoteAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class VoteListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mList;

    private VoteAdapter mAdapter = null;
    private List<VoteTo> mVoteToList = new ArrayList<VoteTo>();

    /**
     * Page index of the last page loaded; pull-down resets it to 0 and pull-up asks for the one
     * after it.
     */
    private int mPageIndex = 0;
    /**
     * Created and shown only while still null, which is on the first call to setList; later
     * requests reuse this field and only dismiss it again.
     */
    private CustomDialogFragment dialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighborhoodshops);

        findById();

        mAdapter = new VoteAdapter(this);
        mAdapter.setList(mVoteToList);
        mList.setAdapter(mAdapter);

        // The first load runs before the pull listeners exist; it needs none of them, since its
        // result is handled by the callback inside setList.
        setList(0);

        initData();
    }

    private void findById() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.show_title);
        title.setText("业主调查");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_PullToRefreshListView);
        mList = mPullToRefreshListView.getRefreshableView();
        mList.setItemsCanFocus(true);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        registerForContextMenu(mList);
    }

    private void initData() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both directions stamp the loading header with the current date and time before
                // starting the request.
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新" + label);
                mPageIndex = 0;
                setList(mPageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新" + label);
                // mPageIndex moves only when a request succeeds, so after a failed pull-up from
                // page 2 the next pull-up asks for page 3 again rather than 4.
                setList(mPageIndex + 1);
            }
        });
    }

    /**
     * 设置列表
     */
    public void setList(final int index) {
        VoteApi voteApi = ApiClient.create(VoteApi.class);
        final VoteFindParam param = new VoteFindParam();
        param.setIndex(index);
        param.setApartmentSid(mHelper.getSid());

        if (dialogFragment == null) {
            dialogFragment = new CustomDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "");
        }
        voteApi.findVoteList(param, new HttpCallback<MessageTo<List<VoteTo>>>(getThisContext()) {
            @Override
            public void success(MessageTo<List<VoteTo>> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                // A null message changes nothing; a success code other than 0 only shows the
                // server's message, leaving the list and mPageIndex as they were.
                if (msg != null) {
                    if (msg.getSuccess() == 0) {
                        mPageIndex = index;
                        if (index == 0) {
                            mVoteToList.clear();
                        }
                        // The tag carries extra votes as raw maps; each key is copied only when
                        // present, createdOn only when DateUtil returns a date for it, and finish
                        // is parsed as an integer.
                        List<HashMap<String, Object>> listTag = (List) msg.getTag();
                        if (listTag != null && listTag.size() > 0) {
                            List<VoteTo> voteToList = new ArrayList<VoteTo>();
                            voteToList.clear();
                            for (HashMap<String, Object> map : listTag) {
                                VoteTo voteTo = new VoteTo();
                                if (map.get("voteSid") != null) {
                                    voteTo.setVoteSid(String.valueOf(map.get("voteSid")));
                                }
                                if (map.get("dueDate") != null) {
                                    voteTo.setDueDate(String.valueOf(map.get("dueDate")));
                                }
                                if (map.get("createdOn") != null) {
                                    Date date = DateUtil.getFormatDateLongTime(String.valueOf(map.get("createdOn")));
                                    if (date != null) {
                                        voteTo.setCreatedOn(date);
                                    }
                                }
                                if (map.get("voteSubject") != null) {
                                    voteTo.setVoteSubject(String.valueOf(map.get("voteSubject")));
                                }
                                if (map.get("finish") != null) {
                                    voteTo.setFinish(Integer.parseInt(String.valueOf(map.get("finish"))));
                                }
                                voteToList.add(voteTo);
                            }
                            // Tag entries are added only for page 0: the parsed votes come first,
                            // then, if there was at least one, a VoteTo whose only field is
                            // voteSid "1", and after them the regular data items. For a first page
                            // with 2 tag votes and 5 data votes the list holds 8 entries.
                            if (index == 0) {
                                mVoteToList.addAll(voteToList);
                                if (voteToList.size() > 0) {
                                    VoteTo vote = new VoteTo();
                                    vote.setVoteSid("1");
                                    mVoteToList.add(vote);
                                }
                            }
                        }
                        mVoteToList.addAll(msg.getData());

                        mAdapter.notifyDataSetChanged();

                        // Set again after every successful load, replacing the previous listener;
                        // it reads mVoteToList at click time, so it sees the latest items.
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // Positions here run one ahead of mVoteToList, so one is
                                // subtracted: the first item sits at position 1.
                                VoteTo voteTo = mVoteToList.get(position - 1);

                                Intent intent = new Intent(getThisContext(), VoteDetailActivity.class);
                                intent.putExtra("voteSid", voteTo.getVoteSid());
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
                // On a network or conversion failure the dialog and refresh indicator are closed
                // before HttpCallback's own failure handling runs; mPageIndex and the list stay
                // unchanged.
                dialogFragment.dismissAllowingStateLoss();
                mPullToRefreshListView.onRefreshComplete();
                super.failure(error);
            }
        });
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, so it is the only case handled.
        switch (view.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
        }
    }

}
