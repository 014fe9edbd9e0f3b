/*
 * Lists comments on the user's posts that are newer than the stored last-view time, in
 * BaseListActivity's pull-to-refresh list. init sets up the title bar and adapter, then loads page
 * 0. setList requests a page and either replaces commentList (step 0) or appends to it. Tapping a
 * row fetches the comment's post and opens NeighborhoodDetailActivity with it. One progress dialog
 * is shown on the first load, and it is dismissed after each reply and in onDestroy.
 */
package com.ixdetec.ibilin.app.neighborhoodAround;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.NeighborApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.neighbor.NeighborHandleParam;
import com.mivilia.ihome.module.neighbor.NeighborMessageParam;
import com.mivilia.ihome.module.neighbor.NeighborPostTo;
import com.mivilia.ihome.module.neighbor.NeighborUserCommentTo;
import com.mivilia.library.emojicon.EmojiconTextView;
import com.mivilia.library.utils.ConfigUtil;
import com.mivilia.library.utils.DateUtil;
import com.mivilia.library.utils.HeadImageView;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseListActivity;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 邻居圈新消息：上次查看("newTime")之后别人对我的帖子的评论
 */
public class NewMessageListActivity extends BaseListActivity<NeighborUserCommentTo> implements View.OnClickListener {

    /**
     * The list handed to the adapter; it is cleared or appended to in place, never replaced.
     */
    private List<NeighborUserCommentTo> commentList = new ArrayList<>();

    private NewMessageAdapter mAdapter = null;

    private CustomDialogFragment dialogFragment = null;

    @Override
    public void init() {
        super.init();
        mLayoutTitle.setBackgroundColor(getResources().getColor(R.color.page_title_color));
        btnLeft.setBackgroundResource(R.drawable.selector_white_back);
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        mTitle.setText("新消息");
        mTitle.setTextColor(Color.WHITE);
        mList.setDivider(getResources().getDrawable(R.drawable.item_divider));
        mTip.setText("暂无新消息");
        mAdapter = new NewMessageAdapter(getThisContext());
        mAdapter.setList(commentList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头占第0行
                if (position >= 1 && position <= commentList.size()) {
                    // Example: with 5 comments, positions 1 to 5 map to indexes 0 to 4, and the
                    // header row is ignored.
                    openPost(commentList.get(position - 1).getPostSid());
                }
            }
        });
        // Loads the first page, which also clears any earlier results.
        setList(0);
    }

    /**
     * 取得评论所在的帖子，打开帖子详情
     */
    private void openPost(String postSid) {
        NeighborHandleParam param = new NeighborHandleParam();
        param.setPostSid(postSid);
        param.setUserSid(mUserHelper.getSid());
        NeighborApi api = ApiClient.create(NeighborApi.class);
        api.findNeighborPost(param, new HttpCallback<MessageTo<NeighborPostTo>>(getThisContext()) {
            @Override
            public void success(MessageTo<NeighborPostTo> msg, Response response) {
                // A reply without data is handled like a failure and shows the server message.
                if (msg.getSuccess() == 0 && msg.getData() != null) {
                    Intent intent = new Intent(getThisContext(), NeighborhoodDetailActivity.class);
                    intent.putExtra("NeighborPostTo", msg.getData());
                    startActivity(intent);
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }
        });
    }

    @Override
    public void setList(final int step) {
        // Without an apartment sid no request is made; the refresh indicator is stopped so the
        // list doesn't stay stuck refreshing.
        if (TextUtils.isEmpty(mHelper.getSid())) {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        NeighborMessageParam param = new NeighborMessageParam();
        param.setApartmentSid(mHelper.getSid());
        param.setUserSid(mUserHelper.getSid());
        // step is sent as the page index; step 0 also makes the success handler clear the list
        // first.
        param.setPageIndex(step);
        // 邻居圈首页保存的上次查看时间
        String lastTime = ConfigUtil.getString(sp, MainApp.KeyValue.KEY_NEWS_TIME, "");
        if (!TextUtils.isEmpty(lastTime)) {
            // The time stored by the neighbor-circle home page is parsed back to a Date through
            // DateUtil.
            param.setLastTime(DateUtil.getFormatDateLongTime(lastTime));
        } else {
            // With no stored time the current moment is used.
            param.setLastTime(new Date());
        }
        // The dialog is created and shown only on the first call; later refreshes rely on the
        // pull-to-refresh indicator.
        if (dialogFragment == null) {
            dialogFragment = new CustomDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "");
        }
        NeighborApi api = ApiClient.create(NeighborApi.class);
        api.findNeighborPostUserNewComment(param, new HttpCallback<MessageTo<List<NeighborUserCommentTo>>>(getThisContext()) {
            @Override
            public void success(MessageTo<List<NeighborUserCommentTo>> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                mPullToRefreshListView.onRefreshComplete();
                if (msg.getSuccess() == 0) {
                    if (step == 0) {
                        commentList.clear();
                    }
                    if (msg.getData() != null) {
                        commentList.addAll(msg.getData());
                    }
                    // The "no new messages" tip shows only when the list is empty after the reply.
                    mTip.setVisibility(commentList.size() > 0 ? View.GONE : View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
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
            case R.id.btn_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog in case a request is still running when the page closes.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "邻居圈新消息";
    }

    /**
     * 新评论列表：评论人头像、姓名、评论内容和时间
     */
    private static class NewMessageAdapter extends ModeListAdapter<NeighborUserCommentTo> {

        NewMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_neighbor_new_message, parent, false);
            }
            HeadImageView headImage = (HeadImageView) convertView.findViewById(R.id.message_head_image);
            TextView name = (TextView) convertView.findViewById(R.id.message_user);
            TextView time = (TextView) convertView.findViewById(R.id.message_time);
            EmojiconTextView content = (EmojiconTextView) convertView.findViewById(R.id.message_content);

            NeighborUserCommentTo commentTo = mList.get(position);
            // A missing comment owner gives a blank name and the default head image, so a recycled
            // row doesn't keep the previous user's picture.
            if (commentTo.getCommentOwner() != null) {
                name.setText(commentTo.getCommentOwner().getName());
                mImageLoader.displayImage(MainApp.getImagePath(commentTo.getCommentOwner().getIcon()),
                        headImage, MainApp.mDefaultHeadImage);
            } else {
                name.setText("");
                mImageLoader.displayImage("", headImage, MainApp.mDefaultHeadImage);
            }
            time.setText(commentTo.getCommentTimeStr());
            content.setText(commentTo.getCommentContent());
            return convertView;
        }
    }
}
