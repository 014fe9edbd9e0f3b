/*
 * Shows a community's neighbor posts as a paged, pull-to-refresh list with a header bar that
 * reports how many neighbors live there and how many new comments await the user. init builds the
 * header, the post-type popup and the adapter, then asks the server for the new-comment count and
 * the first page of posts. Replies, likes, shares and picture taps come back from the adapter
 * through the INeighborhoodTo callbacks and update the shared postToList in place, followed by
 * notifyDataSetChanged. Share outcomes from the sharing SDK are packed into Messages and turned
 * into toasts in handleMessage.
 */
package com.ixdetec.ibilin.app.neighborhoodAround;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.NeighborApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.neighbor.NeighborHandleParam;
import com.mivilia.ihome.module.neighbor.NeighborLikeTo;
import com.mivilia.ihome.module.neighbor.NeighborMessageParam;
import com.mivilia.ihome.module.neighbor.NeighborPostFindParam;
import com.mivilia.ihome.module.neighbor.NeighborPostTo;
import com.mivilia.ihome.module.neighbor.NeighborUserCommentTo;
import com.mivilia.library.utils.ConfigUtil;
import com.mivilia.library.utils.CustomDialog;
import com.mivilia.library.utils.DateUtil;
import com.mob.tools.utils.UIHandler;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseListActivity;
import com.ixdetec.ibilin.app.common.PictureShowActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.adapter.NeighborhoodAroundAdapter;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.DialogShowUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 邻居圈首页
 */

@SuppressWarnings("unchecked")
public class NeighborhoodAroundActivity extends BaseListActivity<NeighborPostTo> implements View.OnClickListener, NeighborhoodAroundAdapter.INeighborhoodTo, PlatformActionListener, Handler.Callback {

    /*************************view初始化*************************/
    /**
     * 发帖弹窗
     */
    private PopupWindow mPopupWindow = null;
    /**
     * 邻居圈新消息栏
     */
    private RelativeLayout mLayoutNews;
    /**
     * 邻居圈新消息栏数目
     */
    private TextView mNewsNumber;
    /**
     * 小区入住邻居数
     */
    private TextView mHouseholdsNumber;
    /**
     * 邻居圈数据
     */
    private List<NeighborPostTo> postToList = new ArrayList<>();
    /**
     * 邻居圈适配器
     */
    private NeighborhoodAroundAdapter mAdapter = null;
    /**
     * 提示框
     */
    private CustomDialogFragment dialogFragment = null;

    /**
     * Runs once when the screen is set up. The order matters: the header is added before the
     * adapter is attached, the popup exists before any click can reach btnRight, and the adapter
     * is given postToList itself, so later addAll and clear calls on that list show up after
     * notifyDataSetChanged.
     */
    @Override
    public void init() {
        super.init();
        // The sharing SDK must be initialised before sharePostItem asks it for platforms;
        // sharePostItem initialises it again before each dialog.
        ShareSDK.initSDK(getThisContext());
        mLayoutTitle.setBackgroundColor(getResources().getColor(R.color.page_title_color));
        btnLeft.setBackgroundResource(R.drawable.selector_white_back);
        btnRight.setBackgroundResource(R.drawable.selector_list_post_btn);
        addView();
        mTitle.setText("邻居圈");
        mTitle.setTextColor(Color.WHITE);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        mList.setDivider(getResources().getDrawable(R.drawable.item_divider));
        // Builds the post-type popup up front so onClick can toggle it without a null check.
        showPopupWindow();
        mAdapter = new NeighborhoodAroundAdapter(getThisContext());
        mAdapter.setiNeighborhoodTo(this);
        mAdapter.setList(postToList);
        mList.setAdapter(mAdapter);
        getNewsNumber();
        // Step 0 requests the first page and clears whatever is already in the list.
        setList(0);
    }

    /**
     * Inflates the header row that holds the resident count and the new-message bar, and adds it
     * to the list as a header view. The item click handler in setList offsets its positions to
     * skip header rows.
     */
    private void addView() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.neighborhood_top_item, null);
        mLayoutNews = view.findViewById(R.id.layout_news);
        mHouseholdsNumber = view.findViewById(R.id.households_number);
        mNewsNumber = view.findViewById(R.id.news_qty);
        // A tap on the bar is handled in onClick under R.id.layout_news, which hides the bar and
        // resets the refresh time.
        mLayoutNews.setOnClickListener(this);
        mList.addHeaderView(view);
    }

    /**
     * 获得邻居圈新消息
     */
    private void getNewsNumber() {
        // Without a community sid no request is sent, and the header keeps its inflated defaults.
        if (!TextUtils.isEmpty(mHelper.getSid())) {
            NeighborMessageParam mMessageParam = new NeighborMessageParam();
            mMessageParam.setApartmentSid(mHelper.getSid());
            // A guest sends only the community sid. A logged-in user also sends a user sid, page 0
            // and a last-seen time.
            if (mUserHelper.isLogin()) {
                mMessageParam.setUserSid(mUserHelper.getSid());
                mMessageParam.setPageIndex(0);
                // KEY_REFRESH_TIME marks the last time the user opened the new-message list. On
                // first use it is empty, so the current time is both sent and stored. Only
                // comments newer than now are then asked for, and the server should report none.
                String lastTime = ConfigUtil.getString(sp, MainApp.KeyValue.KEY_REFRESH_TIME, "");
                if (!TextUtils.isEmpty(lastTime)) {
                    mMessageParam.setLastTime(DateUtil.getFormatDateLongTime(lastTime));
                } else {
                    mMessageParam.setLastTime(new Date());
                    ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_REFRESH_TIME, DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                }
                /*保存上次查看时间*/
                ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_NEWS_TIME, lastTime);
            }
            NeighborApi api = ApiClient.create(NeighborApi.class);
            api.findNeighborPostUserNewComment(mMessageParam, new HttpCallback<MessageTo<List<NeighborUserCommentTo>>>(getThisContext()) {
                @SuppressLint("SetTextI18n")
                @Override
                public void success(MessageTo<List<NeighborUserCommentTo>> msg, Response response) {
                    // A success value of 0 means the server accepted the request. The tag field
                    // carries the resident count shown in the header.
                    if (msg.getSuccess() == 0) {
                        mHouseholdsNumber.setText("您的小区已经有 " + msg.getTag() + " 位邻居入住了");
                        // If the data list is null the bar keeps its current visibility. Otherwise
                        // the bar is shown only for a non-empty list, e.g. 3 comments become
                        // "3条新消息".
                        if (msg.getData() != null) {
                            List<NeighborUserCommentTo> mUserCommentList = new ArrayList<>();
                            mUserCommentList.addAll(msg.getData());
                            if (mUserCommentList.size() > 0) {
                                mLayoutNews.setVisibility(View.VISIBLE);
                                mNewsNumber.setText(mUserCommentList.size() + "条新消息");
                            } else {
                                mLayoutNews.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        AndTools.showToast(getThisContext(), msg.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Leaves error handling to the shared HttpCallback.
                    super.failure(error);
                }
            });
        }
    }

    /**
     * 刷新
     */
    @Override
    public void refreshList(int step) {
        // Refresh and load-more both go through setList. The base list class supplies the step; 0
        // means the first page.
        setList(step);
    }

    /**
     * 加载更多
     */
    @Override
    public void moreList(int step) {
        setList(step);
    }

    /**
     * Fetches one page of posts. Step 0 replaces the list and any other step appends to it. The
     * fetch time is saved under KEY_DATE_NEIGHBORPOSTDATE before the request and whatever its
     * result.
     */
    @Override
    public void setList(int step) {
        ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_DATE_NEIGHBORPOSTDATE, DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        if (!TextUtils.isEmpty(mHelper.getSid())) {
            NeighborApi api = ApiClient.create(NeighborApi.class);
            NeighborPostFindParam param = new NeighborPostFindParam();
            // The user sid is read even for guests, whatever value the helper then returns.
            param.setUserSid(mUserHelper.getSid());
            param.setApartmentSid(mHelper.getSid());
            param.setIndex(step);
            // The loading dialog is created and shown only while the field is still null.
            // Dismissing it does not clear the field, so it appears at most once per activity
            // instance.
            if (dialogFragment == null) {
                dialogFragment = new CustomDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "");
            }
            api.findTopicList(param, new HttpCallback<MessageTo<List<NeighborPostTo>>>(getThisContext()) {
                @Override
                public void success(MessageTo<List<NeighborPostTo>> msg, Response response) {
                    // The dialog is dismissed with state loss allowed, because the reply may
                    // arrive after the activity has saved its state.
                    dialogFragment.dismissAllowingStateLoss();
                    if (msg != null) {
                        if (msg.getSuccess() == 0) {
                            // On a first page the old rows are cleared and the adapter notified
                            // before new rows are added. The tip view is hidden with GONE when
                            // rows arrive and with INVISIBLE when none do.
                            if (step == 0) {
                                postToList.clear();
                                mAdapter.notifyDataSetChanged();
                                if (msg.getData() != null && msg.getData().size() > 0) {
                                    mTip.setVisibility(View.GONE);
                                } else {
                                    mTip.setVisibility(View.INVISIBLE);
                                }
                            }
                            // Empty or null data leaves the list unchanged. When a later page
                            // comes back empty, no rows are added.
                            if (msg.getData() != null && msg.getData().size() > 0) {
                                postToList.addAll(msg.getData());
                                mAdapter.notifyDataSetChanged();
                            }
                            //Item点击事件
                            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 1 is ignored, and position p maps to list index p -
                                    // 2. For example, position 2 opens the first post and position
                                    // 5 opens the fourth.
                                    if (position != 1) {
                                        NeighborPostTo postTo = postToList.get(position - 2);
                                        Intent intent = new Intent(getThisContext(), NeighborhoodDetailActivity.class);
                                        intent.putExtra("NeighborPostTo", postTo);
                                        // Request code 201 brings the edited post back through
                                        // onActivityResult, which copies its counts into the list.
                                        startActivityForResult(intent, 201);
                                    }
                                }
                            });
                        } else {
                            AndTools.showToast(getThisContext(), msg.getMessage());
                        }
                        // The pull-to-refresh spinner is stopped only when msg is not null, on
                        // both server success and server error.
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The dialog is dismissed before the base class handles the network error.
                    dialogFragment.dismissAllowingStateLoss();
                    super.failure(error);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that may still be showing, so it does not outlive the
        // activity.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        NeighborPostTo postTo = (NeighborPostTo) data.getSerializableExtra("NeighborPostTo");
                        // Matches by postSid and copies the comments, comment count, like count
                        // and like flag onto the first matching post, so the row reflects changes
                        // made on the detail screen without a reload.
                        for (NeighborPostTo neighborPostTo : postToList) {
                            if (TextUtils.equals(neighborPostTo.getPostSid(), postTo.getPostSid())) {
                                neighborPostTo.setCommentList(postTo.getCommentList());
                                neighborPostTo.setCountComment(postTo.getCountComment());
                                neighborPostTo.setCountLike(postTo.getCountLike());
                                neighborPostTo.setUserLike(postTo.isUserLike());
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * 返回上下文
     */
    @Override
    protected Context getThisContext() {
        // Returns the activity itself. It is the context used by every dialog, toast, intent and
        // callback here.
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            // Logged-in users toggle the post-type popup below the right button, offset 30 pixels
            // to the right. Guests are sent to login with request code 201.
            case R.id.btn_right:
                if (mUserHelper.isLogin()) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAsDropDown(btnRight, 30, 0);
                    }
                } else {
                    startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
                }
                break;
            case R.id.layout_news:
                //隐藏新消息栏
                mLayoutNews.setVisibility(View.GONE);
                ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_REFRESH_TIME, DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                startActivity(new Intent(getThisContext(), NewMessageListActivity.class));
                break;
        }
    }

    /**
     * 弹出可供用户点击的popWindow
     */
    private void showPopupWindow() {
        // Builds a full-screen, focusable popup. Setting a background drawable together with
        // outside touchable lets touches outside the content close it.
        mPopupWindow = new PopupWindow(this);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getThisContext()).inflate(R.layout.activcitiy_popwindow, null);
        RelativeLayout rlPop = view.findViewById(R.id.rl_pop);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(view);
        TextView mPostDynamic = view.findViewById(R.id.post_dynamic);
        TextView mPostHelp = view.findViewById(R.id.post_help);
        // The full-screen root layout closes the popup, so a tap anywhere except the two options
        // dismisses it.
        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mPostDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting is allowed only when the user's verification tag equals "2". Any other
                // value opens the verify dialog.
                if (TextUtils.equals(mUserHelper.getUserInfoTo().getVerificationTag(), "2")) {
                    Intent intent = new Intent(getThisContext(), NeighborhoodAroundPostActivity.class);
                    // "ServiceTypeTo" tells the post screen which kind of post to create: "0" for
                    // a dynamic, "1" for a help request.
                    ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_SEVERICE_TYPE, "0");
                    // The intent carries no extras. The post kind reaches the next screen only as
                    // the value just saved in shared preferences.
                    startActivity(intent);
                    mPopupWindow.dismiss();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    verifyDialogShow();
                }
            }
        });
        mPostHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(mUserHelper.getUserInfoTo().getVerificationTag(), "2")) {
                    Intent intent = new Intent(getThisContext(), NeighborhoodAroundPostActivity.class);
                    // Same flow as the dynamic option, but stores "1" as the post kind.
                    ConfigUtil.saveString(sp, MainApp.KeyValue.KEY_SEVERICE_TYPE, "1");
                    startActivity(intent);
                    mPopupWindow.dismiss();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    verifyDialogShow();
                }
            }
        });
    }

    /**
     * Shows the verification prompt. If the user accepts, it opens the personal center where the
     * account can be verified.
     */
    private void verifyDialogShow() {
        DialogShowUtils.VerifyDialogShow(getThisContext(), new DialogShowUtils.CallbackVerify() {
            @Override
            public void call() {
                startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
            }
        });
    }

    /**
     * 评论旁边的回复按钮
     *
     * @param item 指定回复帖子的内容
     */
    @Override
    public void replyPostItem(NeighborPostTo item) {
        // Opens the detail screen for the tapped post. The result comes back through
        // onActivityResult with code 201 so the row's comments and counts refresh.
        Intent intent = new Intent(getThisContext(), NeighborhoodDetailActivity.class);
        intent.putExtra("NeighborPostTo", item);
        startActivityForResult(intent, 201);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 分享指定item(帖子)
     *
     * @param item 指定分享帖子的内容
     */
    @Override
    public void sharePostItem(NeighborPostTo item) {
        // Guests are sent to login instead of seeing the share dialog.
        if (mUserHelper.isLogin()) {
            ShareSDK.initSDK(getThisContext());
            // The dialog offers three targets. Each one records the share on the server first,
            // then hands a web page share to the SDK with this activity as the listener, then
            // closes the dialog.
            CustomDialog dialog = new CustomDialog(getThisContext(), R.layout.dialog_around_share, R.style.myDialogTheme);
            RelativeLayout rlShare = dialog.findViewById(R.id.rl_share);
            TextView mWeChat = dialog.findViewById(R.id.wechat);
            TextView mWeChatMoments = dialog.findViewById(R.id.moment);
            TextView mQQ = dialog.findViewById(R.id.qq);
            // Tapping the dialog's full-size root layout closes it without sharing.
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share count is sent before the SDK call, so it rises even if the user
                    // later cancels or the share fails.
                    addShare(item);
                    Wechat.ShareParams wsp = new Wechat.ShareParams();
                    wsp.setShareType(Platform.SHARE_WEBPAGE);
                    wsp.setImageUrl("http://cdn.example/app_qr.png");
                    wsp.setTitle("爱比邻，近享生活之美！");
                    wsp.setText(item.getPostContent());
                    // Every target links to the same page, built as SHARE_PATH followed by the
                    // post sid.
                    wsp.setUrl(MainApp.DefaultValue.SHARE_PATH + item.getPostSid());
                    Platform plat = ShareSDK.getPlatform(getThisContext(), Wechat.NAME);
                    plat.setPlatformActionListener(NeighborhoodAroundActivity.this);
                    plat.share(wsp);
                    dialog.dismiss();
                }
            });
            mWeChatMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addShare(item);
                    WechatMoments.ShareParams mMomentsShareParams = new WechatMoments.ShareParams();
                    mMomentsShareParams.setShareType(Platform.SHARE_WEBPAGE);
                    // For Moments the post content becomes the title, and no separate text is set.
                    mMomentsShareParams.setTitle(item.getPostContent());
                    mMomentsShareParams.setImageUrl("http://cdn.example/app_qr.png");
                    mMomentsShareParams.setUrl(MainApp.DefaultValue.SHARE_PATH + item.getPostSid());
                    Platform moment = ShareSDK.getPlatform(WechatMoments.NAME);
                    moment.setPlatformActionListener(NeighborhoodAroundActivity.this);
                    moment.share(mMomentsShareParams);
                    dialog.dismiss();
                }
            });
            mQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addShare(item);
                    QQ.ShareParams mQQShareParams = new QQ.ShareParams();
                    mQQShareParams.setShareType(Platform.SHARE_WEBPAGE);
                    mQQShareParams.setText(item.getPostContent());
                    mQQShareParams.setImageUrl("http://cdn.example/app_qr.png");
                    // QQ takes the link through setTitleUrl rather than setUrl.
                    mQQShareParams.setTitleUrl(MainApp.DefaultValue.SHARE_PATH + item.getPostSid());
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.setPlatformActionListener(NeighborhoodAroundActivity.this);
                    qq.share(mQQShareParams);
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        } else {
            startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * 添加分享数
     * @param item 指定分享帖子的内容
     */
    private void addShare(final NeighborPostTo item) {
        // Reports one share of the post to the server. On success it adds one to the share count
        // of the first list entry with the same postSid, e.g. 7 becomes 8, then redraws the list.
        NeighborApi api = ApiClient.create(NeighborApi.class);
        NeighborHandleParam param = new NeighborHandleParam();
        param.setPostSid(item.getPostSid());
        param.setUserSid(mUserHelper.getSid());
        api.addShared(param, new HttpCallback<MessageTo<Void>>(getThisContext()) {
            @Override
            public void success(MessageTo<Void> msg, Response response) {
                // A non-zero success value shows the server message, and the local count stays as
                // it was.
                if (msg.getSuccess() == 0) {
                    for (NeighborPostTo postTo : postToList) {
                        if (TextUtils.equals(postTo.getPostSid(), item.getPostSid())) {
                            postTo.setCountShare(postTo.getCountShare() + 1);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        });
    }

    /**
     * 赞指定item(帖子)
     *
     * @param item 需要点赞的帖子数据
     */
    @Override
    public void praisePostItem(final NeighborPostTo item) {
        if (mUserHelper.isLogin()) {
            NeighborApi api = ApiClient.create(NeighborApi.class);
            NeighborHandleParam param = new NeighborHandleParam();
            param.setPostSid(item.getPostSid());
            param.setUserSid(mUserHelper.getSid());
            // This local dialog shadows the field, so each like request gets its own loading
            // dialog, dismissed on both success and failure.
            final CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "");
            api.addNeighborLike(param, new HttpCallback<MessageTo<NeighborLikeTo>>(getThisContext()) {
                @Override
                public void success(MessageTo<NeighborLikeTo> msg, Response response) {
                    dialogFragment.dismissAllowingStateLoss();
                    if (msg.getSuccess() == 0) {
                        // The loop does not break, so every entry with a matching sid is updated.
                        // With data, a count of 5 becomes 6 and the flag true. Without data, 5
                        // becomes 4 and the flag false.
                        for (NeighborPostTo neighborPostTo : postToList) {
                            // With data, posts are matched by the sid the server returned. Without
                            // data, they are matched by the tapped item's sid.
                            if (msg.getData() != null) {
                                if (TextUtils.equals(neighborPostTo.getPostSid(), msg.getData().getPostSid())) {
                                    neighborPostTo.setCountLike(neighborPostTo.getCountLike() + 1);
                                    neighborPostTo.setUserLike(true);
                                    AndTools.showToast(getThisContext(), "点赞成功");
                                }
                            } else {
                                if (TextUtils.equals(neighborPostTo.getPostSid(), item.getPostSid())) {
                                    neighborPostTo.setCountLike(neighborPostTo.getCountLike() - 1);
                                    neighborPostTo.setUserLike(false);
                                    AndTools.showToast(getThisContext(), "取消点赞");
                                }
                            }
                        }
                        // One redraw after the loop covers every change made inside it.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        AndTools.showToast(getThisContext(), msg.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dialogFragment.dismissAllowingStateLoss();
                    super.failure(error);
                }
            });
        } else {
            // Guests go to login with code 201, the same code onActivityResult uses for post
            // results.
            startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * 预览指定图片
     *
     * @param postImage 指定图片内容
     * @param index     指定图片index
     */
    @Override
    public void previewPictureItem(String postImage, int index) {
        // Passes the image string and the tapped index to the full-screen picture viewer.
        Intent intent = new Intent(getThisContext(), PictureShowActivity.class);
        intent.putExtra("path", postImage);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    protected String toPageName() {
        // Supplies the page name this screen reports to the base activity.
        return "新邻居圈";
    }

    /*分享结果回调*/
    @Override
    public boolean handleMessage(Message msg) {
        String text = "";
        switch (msg.arg1) {
            case 1:
                Platform obj = (Platform) msg.obj;
                text = "分享成功";
                break;
            case 2:
                // Errors are told apart by the exception's simple class name. Both a missing
                // WeChat client and a timeline that is not supported show the same
                // client-unavailable text. Any other error shows the general failure text.
                if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
                    text = getThisContext().getString(R.string.wechat_client_inavailable);
                } else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
                    text = getThisContext().getString(R.string.wechat_client_inavailable);
                } else {
                    text = getThisContext().getString(R.string.share_failed);
                }
                break;
            case 3:
                Platform plat = (Platform) msg.obj;
                // For a cancel, the toast starts with the platform's own name.
                text = plat.getName() + "分享取消";
                break;
        }
        // An arg1 outside 1 to 3 leaves text empty, and an empty toast is still shown.
        Toast.makeText(getThisContext(), text, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // Views are not touched here. The outcome is put in a Message with arg1 1 and the platform
        // as obj, and UIHandler passes it to handleMessage.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // A cancel uses arg1 3 and carries the platform, so handleMessage can name it in the
        // toast.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // An error uses arg1 2 and carries the Throwable, not the platform, because handleMessage
        // picks its text by the exception's class name.
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs onBackPressed, and the event is then also passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
