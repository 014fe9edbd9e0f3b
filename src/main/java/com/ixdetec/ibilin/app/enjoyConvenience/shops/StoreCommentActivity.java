/*
 * Shows a store's comments in a pull-to-refresh scroll view and lets a logged-in user post a new
 * praise or complaint comment. The StoreTo passed under the "mode" extra supplies the header image
 * and the aroundSid that every request uses. setList drives paging: pull-down and onResume fetch
 * page 0 and replace the list, while pull-up fetches pageIndex + 1 and appends. All results land
 * in mCommentList, the same instance the adapter shows, so a list change plus notifyDataSetChanged
 * redraws it. commentShowDialog builds the write dialog, and a successful post appends the
 * returned comment locally instead of reloading.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.StoreApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.store.StoreCommentParam;
import com.mivilia.ihome.module.store.StoreCommentTo;
import com.mivilia.ihome.module.store.StoreTo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.shops.adapter.StoreCommentAdapter;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreCommentActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private NoScrollListView mListView;
    private ImageView businessImage;
    private Button btnPraise, btnFall;
    /**
     * Backing list shared with mAdapter; it is changed in place and never reassigned, so the
     * adapter always sees the current contents.
     */
    private List<StoreCommentTo> mCommentList = new ArrayList<>();
    /**
     * Store read from the launching intent in initIntentDatas; every comment request and every new
     * comment reads its aroundSid, so it must be set before setList first runs.
     */
    private StoreTo storeTo;
    /**
     * Page number last loaded. Pull-down and onResume reset it to 0; pull-up asks for the one after
     * it, which becomes the page number once it has come, so after two pull-ups it is 2.
     */
    private int pageIndex = 0;
    //0：表示好评，1：表示差评。
    private String commentType = "0";
    private StoreCommentAdapter mAdapter = null;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_comment);
        findById();
        // BOTH turns on the pull-down and pull-up gestures, which reach onPullDownToRefresh and
        // onPullUpToRefresh in the listener set by initDatas.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
       /*使用ContextMenu同样需要先注册组件，否则组件不会显示上下文菜单。上下文菜单被调用之后，会遇到两个回调方法，其中一个也是onCreateContextMenu，
       另外一个就是选中菜单项之后的onContextItemSelceted(),这是菜单项被选中之后依据所选的菜单项进行的操作。*/
        registerForContextMenu(mScrollView);
        // Must follow findById, because it loads into businessImage and attaches the refresh
        // listener to the views found there. It may also open the write dialog at once.
        initIntentDatas();
        mAdapter = new StoreCommentAdapter(getThisContext());
        // The adapter holds this same list instance, so later clear/addAll on mCommentList followed
        // by notifyDataSetChanged is all the refresh needed.
        mAdapter.setList(mCommentList);
        mListView.setAdapter(mAdapter);
        //这里默认从0开始，0表示刷新。
        setList(0);
    }

    private void findById() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView comment = (TextView) findViewById(R.id.comment);
        comment.setOnClickListener(this);
        //竖线： 添加下划线
        comment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //设置抗锯齿
        comment.getPaint().setAntiAlias(true);
        mListView = (NoScrollListView) findViewById(R.id.list);
        businessImage = (ImageView) findViewById(R.id.business_image);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        //竖线： 禁止listview滑动
        mListView.setOnTouchListener(new View.OnTouchListener() {
            // Returning true for ACTION_MOVE consumes move events, so the list never scrolls by
            // itself and the outer scroll view does the scrolling. Down and up events return false
            // and still reach the list, so taps on items keep working.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //竖线： 当listview在滑动的时候，事件就不往下传递。
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

    }

    private void initIntentDatas() {
        // The cast is unchecked, so the caller must put a StoreTo under "mode", as
        // StoreDetailActivity does. A missing extra makes the next line fail.
        storeTo = (StoreTo) getIntent().getSerializableExtra("mode");
        mImageLoader.displayImage(MainApp.getImagePath(storeTo.getBusinessImage()), businessImage, MainApp.mShopOptions);
        initDatas();
        // StoreDetailActivity passes value "0" when its write-comment link is tapped, so the
        // dialog opens right away. Any other value, or none, shows only the list.
        if ("0".equals(getIntent().getStringExtra("value"))) {
            //调用写评价的工具类（对话框）
            commentShowDialog();
        }
    }

    private void initDatas() {
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Stamps the pull header with the current abbreviated date and time as its
                // last-updated label before the reload starts.
                String label = DateUtils.formatDateTime(
                        getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //下拉刷新，从0开始。
                pageIndex = 0;
                setList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                String label = DateUtils.formatDateTime(
                        getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //上拉加载，加载下一页。
                setList(pageIndex + 1);
            }
        });

    }

    //传入的是页面Index
    private void setList(final int index) {
        // Shows a blocking progress fragment, then asks the server for page index of this store's
        // comments. On success code 0, pageIndex takes index, and a non-empty page replaces the
        // list when index is 0 and is appended otherwise. For example, starting from a fresh load,
        // two pull-ups request pages 1 and then 2. The pull indicator is completed on every path.
        StoreApi api = ApiClient.create(StoreApi.class);
        final CustomDialogFragment customDialog = new CustomDialogFragment();
        customDialog.show(getSupportFragmentManager(), "");
        api.findStoreCommentBySid(storeTo.getAroundSid(), index,
                new HttpCallback<MessageTo<List<StoreCommentTo>>>(this) {
                    @Override
                    public void success(MessageTo<List<StoreCommentTo>> msg, Response response) {
                        customDialog.dismissAllowingStateLoss();
                        if (msg != null) {
                            if (msg.getSuccess() == 0) {
                                pageIndex = index;
                                //竖线：判断数据是否为空、是否大于0
                                if (msg.getData() != null && msg.getData().size() > 0) {
                                    // Only page 0 clears, and only after new rows have arrived, so
                                    // a refresh that returns nothing keeps the old comments on
                                    // screen.
                                    if (index == 0) {
                                        mCommentList.clear();
                                    }
                                    mCommentList.addAll(msg.getData());
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                AndTools.showToast(getThisContext(), msg.getMessage());
                            }
                        }
                        // Sits outside the msg checks so the pull header resets even when the body
                        // is null or carries an error code.
                        mPullToRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        customDialog.dismissAllowingStateLoss();
                        mPullToRefreshScrollView.onRefreshComplete();
                        // The base callback's failure handling runs only after the local progress
                        // fragment and pull indicator have been cleared.
                        super.failure(error);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on first start. On each later return, such as
        // back from the login screen, paging restarts at page 0 and the list is reloaded from the
        // server.
        pageIndex = 0;
        setList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                // Applied after onBackPressed so the closing screen slides out to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.comment:
                // Guests are sent to the login screen instead of the dialog. The submit button
                // repeats this check because the dialog can also open from the intent extra
                // without passing through here.
                if (!mUserHelper.isLogin()) {
                    Intent intent = new Intent(this, LoginUserActivity.class);
                    startActivityForResult(intent, 2013);
                } else {
                    commentShowDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops pending image loads and empties the shared in-memory image cache before the screen
        // closes.
        mImageLoader.stop();
        mImageLoader.clearMemoryCache();
        super.onBackPressed();
    }

    /**
     * Builds a new comment dialog on each call. btnPraise and btnFall are re-bound to this
     * dialog's buttons, and each dialog starts at praise.
     */
    private void commentShowDialog() {
        final CustomDialog dialog = new CustomDialog(StoreCommentActivity.this, R.layout.dialog_add_comment, R.style.myDialogTheme);
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final EditText commentContent = (EditText) dialog.findViewById(R.id.comment_content);
        btnPraise = (Button) dialog.findViewById(R.id.praise);
        LinearLayout mPraise = (LinearLayout) dialog.findViewById(R.id.ll_praise);
        LinearLayout mFall = (LinearLayout) dialog.findViewById(R.id.ll_fall);
        btnFall = (Button) dialog.findViewById(R.id.fall);
        //默认选中好评
        commentType = "0";
        btnPraise.setBackgroundResource(R.drawable.comment_select_ic);
        // Each row and its button share the same logic, so a tap on either selects praise:
        // commentType becomes "0" and the two backgrounds swap.
        mPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentType = "0";
                btnPraise.setBackgroundResource(R.drawable.comment_select_ic);
                btnFall.setBackgroundResource(R.drawable.selector_comment_select);
            }
        });
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentType = "0";
                btnPraise.setBackgroundResource(R.drawable.comment_select_ic);
                btnFall.setBackgroundResource(R.drawable.selector_comment_select);
            }
        });
        // Same pairing for the complaint row and button, with commentType set to "1".
        mFall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentType = "1";
                btnFall.setBackgroundResource(R.drawable.comment_select_ic);
                btnPraise.setBackgroundResource(R.drawable.selector_comment_select);
            }
        });
        btnFall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentType = "1";
                btnFall.setBackgroundResource(R.drawable.comment_select_ic);
                btnPraise.setBackgroundResource(R.drawable.selector_comment_select);
            }
        });
        Button submitComment = (Button) dialog.findViewById(R.id.submit_comment);
        submitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我先判断用户有没有登录，没有登录就先登录
                if (!mUserHelper.isLogin()) {
                    Intent intent = new Intent(getThisContext(), LoginUserActivity.class);
                    startActivityForResult(intent, 2013);
                    return;
                }
                // Empty text only shows a toast; the dialog stays open so the user can keep
                // typing.
                if (TextUtils.isEmpty(commentContent.getText().toString())) {
                    AndTools.showToast(getThisContext(), "\u60a8\u8fd8\u6ca1\u5199\u8bc4\u8bba\u5185\u5bb9\u54e6\uff0c\u8bf7\u8f93\u5165");
                } else if (btnPraise.isClickable() || btnFall.isClickable()) {
                    //竖线：判断好评和差评的按钮是否可点击。
                    StoreCommentParam param = new StoreCommentParam();
                    param.setAroundSid(storeTo.getAroundSid());
                    param.setCommentContent(commentContent.getText().toString());
                    //默认好评或差评
                    param.setCommentType(commentType);
                    param.setUserSid(mUserHelper.getSid());
                    StoreApi api = ApiClient.create(StoreApi.class);
                    // A separate progress fragment covers the request while the write dialog stays
                    // open behind it.
                    final CustomDialogFragment dialogFragment = new CustomDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "");
                    api.addComment(param, new HttpCallback<MessageTo<StoreCommentTo>>(getThisContext()) {
                        @Override
                        public void success(MessageTo<StoreCommentTo> msg, Response response) {
                            dialogFragment.dismissAllowingStateLoss();
                            // Only code 0 closes the write dialog. Any other code shows the
                            // server's message and keeps the typed text for another try.
                            if (msg.getSuccess() == 0) {
                                //竖线：在storeList当中添加数据，而不是进行请求第一页的数据。刷新即可
                                mCommentList.add(msg.getData());
                                // The new comment goes to the end of the current list; the next
                                // page-0 load replaces the list with the server's order.
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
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
                    AndTools.showToast(getThisContext(), "\u8bf7\u7ed9\u4e2a\u8bc4\u4ef7\u5427,\u4eb2!");
                }
            }
        });
        // The back key or a tap outside discards the dialog together with any typed text.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "\u8857\u574a\u94fa\u5b50\u8bc4\u8bba";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first goes through onBackPressed, so image loading is stopped and the cache
        // cleared before the default key handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
