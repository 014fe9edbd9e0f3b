/*
 * Shows one neighborhood post passed in by intent, pages its comments from the server, and lets
 * the user comment, reply, like, report or delete. The post comes from the intent extra into
 * postTo. Each findComment response carries comments in its data and the like state in its tag
 * map; init turns that map into likeToList and then calls setInitData to draw the header, so the
 * header appears only after a comment request succeeds. The list field is shared with the adapter,
 * so every change to it is followed by notifyDataSetChanged. On back, onBackPressed writes the
 * updated post, its counts and its last two comments into the result intent.
 */
package com.ixdetec.ibilin.app.neighborhoodAround;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.NeighborApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.neighbor.NeighborCommentFindParam;
import com.mivilia.ihome.module.neighbor.NeighborCommentHandleParam;
import com.mivilia.ihome.module.neighbor.NeighborCommentParam;
import com.mivilia.ihome.module.neighbor.NeighborCommentTo;
import com.mivilia.ihome.module.neighbor.NeighborHandleParam;
import com.mivilia.ihome.module.neighbor.NeighborLikeTo;
import com.mivilia.ihome.module.neighbor.NeighborPostTo;
import com.mivilia.ihome.module.owner.UserBasicTo;
import com.mivilia.library.emojicon.EmojiconEditText;
import com.mivilia.library.emojicon.EmojiconGridView;
import com.mivilia.library.emojicon.EmojiconTextView;
import com.mivilia.library.emojicon.EmojiconsPopup;
import com.mivilia.library.emojicon.emoji.Emojicon;
import com.mivilia.library.utils.CustomDialog;
import com.mivilia.library.utils.HeadImageView;
import com.wefika.flowlayout.FlowLayout;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.PictureShowActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.adapter.NeighborhoodDetailCommentAdapter;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.DialogShowUtils;
import com.ixdetec.ibilin.app.util.NoScrollListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @desc 好邻居详细页面
 */
public class NeighborhoodDetailActivity extends BaseActivity implements
		View.OnClickListener, NeighborhoodDetailCommentAdapter.INeighborCommentTo {

	/**
	 * Pull-to-refresh wrapper around the page; refreshMore attaches a keyboard-hiding touch
	 * listener to its inner ScrollView and wires pull-down and pull-up paging.
	 */
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Emoji panel anchored to the root view, created in findById; initData attaches its listeners,
	 * so findById must run first.
	 */
	private EmojiconsPopup popup = null;
	private EmojiconEditText emojiconEditText;
	private ImageView emojiButton;
	/**
	 * Zero-based index of the last comment page requested: pull-down sets it to 0, pull-up
	 * increments it before requesting, and deleteThisComment also resets it to 0.
	 */
	private int pageIndex = 0;// 第一页
	/**
	 * Comment currently being replied to. replyThisCommentContent sets it, sendComment reads it to
	 * address the reply, and a successful send clears it.
	 */
	private NeighborCommentTo item = null;
	private Button mBtnMenu;
	private TextView mPostName, mPostTime, mCountLike, mLikeName;
	private ImageView mCommentTip;
	private PopupWindow mPopupWindow = null;
	/**
	 * Replaced by the intent extra in getIntentData, updated by init and postPraise, and handed
	 * back as the activity result in onBackPressed.
	 */
	private NeighborPostTo postTo = new NeighborPostTo();
	private ImageButton mLike;
	private NoScrollListView noScrollListView;

	private HeadImageView headImageView;
	private NeighborhoodDetailCommentAdapter mAdapter = null;
	/**
	 * The same list instance is handed to the adapter, so additions and removals here show up
	 * after notifyDataSetChanged; a page-0 response clears it first.
	 */
	private List<NeighborCommentTo> list = new ArrayList<NeighborCommentTo>();
	private FlowLayout mViewGroup;
	private Button mDelete;
	private EmojiconTextView emojiconTextView;

	/**
	 * Loading dialog used only by findComment. It is created and shown on the first call and never
	 * reset to null, so later refreshes run without showing it again; other methods use their own
	 * local dialogs.
	 */
	private CustomDialogFragment dialogFragment = null;
	/**
	 * Likes shown under the post; init replaces its contents from the server, and postPraise adds
	 * or removes the current user's entry.
	 */
	private List<NeighborLikeTo> likeToList = new ArrayList<NeighborLikeTo>();
	private LinearLayout mLayoutPraise;
	/**
	 * Set by addPraiseString to the size of the list it was given and returned as the like count
	 * in onBackPressed.
	 */
	private int mTotalLike = 0;// 总点赞数

	// 屏幕宽
	private int mScreenWidth = 0;

	/**
	 * Order matters: the views and popups must exist before the intent data and listeners are
	 * used, and the adapter must be bound to list before findComment(0) can add rows to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighborhood_around_detail);
		findById();
		getIntentData();
		mScreenWidth = getScreenWidthPixels(getThisContext());
		initData();
		mAdapter = new NeighborhoodDetailCommentAdapter(getThisContext());
		mAdapter.setiNeighborCommentTo(this);
		mAdapter.setList(list);
		noScrollListView.setAdapter(mAdapter);
		// Loads the first comment page; the post header is also drawn only when this request
		// succeeds.
		findComment(0);
		refreshMore();
	}

	/**
	 * @desc 刷新
	 */
	private void refreshMore() {
		// The touch listener hides the soft keyboard whenever the user presses or drags on the
		// page.
		ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
		// 触碰，隐藏键盘
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The input service is looked up through the edit text's context because
				// hideSoftInputFromWindow needs that view's window token.
				@SuppressWarnings("static-access")
				InputMethodManager imm = (InputMethodManager) emojiconEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Only DOWN and MOVE hide the keyboard; every other action falls through
				// unchanged.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning false lets the touch still reach the scroll view.
					imm.hideSoftInputFromWindow(
							emojiconEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					break;

				case MotionEvent.ACTION_MOVE:

					imm.hideSoftInputFromWindow(
							emojiconEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					break;

				default:
					break;
				}

				return false;
			}
		});
		// Pull-down reloads from page 0 and pull-up loads the next page of comments.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新监听器
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Stamps the refresh header with the current date and time before reloading.
				String label = DateUtils.formatDateTime(getThisContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 最后更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts at page 0, and the page-0 branch in findComment clears
				// list before refilling it.
				pageIndex = 0;
				findComment(0);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Same last-updated label as the pull-down path.
				String label = DateUtils.formatDateTime(getThisContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 最后更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 查询列表【0开始，1...】
				pageIndex = (pageIndex + 1);
				// The increment happens before the request, so after the initial page 0 the first
				// pull-up asks for page 1, the next for page 2, and so on.
				findComment(pageIndex);
			}

		});

	}

	/**
	 * @desc 实例化组件
	 */
	private void findById() {
		// Binds every view field and the two popups; each later method reads these fields without
		// null checks. The delete button and empty-comment tip start hidden, and setInitData and
		// findComment decide when they appear.
		findViewById(R.id.back).setOnClickListener(this);
		mBtnMenu = (Button) findViewById(R.id.menu);
		mBtnMenu.setOnClickListener(this);// 点击菜单
		emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mScrollView);
		emojiButton = (ImageView) findViewById(R.id.emoji_btn);
		findViewById(R.id.btn_send).setOnClickListener(this);
		mLayoutPraise = (LinearLayout) findViewById(R.id.layout_praise);
		mLayoutPraise.setVisibility(View.GONE);
		mLikeName = (TextView) findViewById(R.id.like_name);
		mCountLike = (TextView) findViewById(R.id.count_like);
		mLike = (ImageButton) findViewById(R.id.like);
		mPostName = (TextView) findViewById(R.id.name);
		mPostTime = (TextView) findViewById(R.id.tv_time);
		mCommentTip = (ImageView) findViewById(R.id.comment_tip);
		mCommentTip.setVisibility(View.GONE);// 隐藏提示
		noScrollListView = (NoScrollListView) findViewById(R.id.list);
		mLike.setOnClickListener(this);
		headImageView = (HeadImageView) findViewById(R.id.head_image);
		mViewGroup = (FlowLayout) findViewById(R.id.viewGroup);
		mDelete = (Button) findViewById(R.id.delete);
		mDelete.setVisibility(View.GONE);
		mDelete.setOnClickListener(this);
		emojiconTextView = (EmojiconTextView) findViewById(R.id.emojiconTextView);
		View rootView = findViewById(R.id.root_view);
		// setSizeForSoftKeyboard lets the emoji panel measure the keyboard height from the root
		// view so it can take the keyboard's place.
		popup = new EmojiconsPopup(rootView, this);
		popup.setSizeForSoftKeyboard();

		// 实例化菜单弹窗
		mPopupWindow = new PopupWindow(this);

		// The menu popup is inflated from its own layout and fills the screen. Tapping its
		// backdrop dismisses it, and tapping the report entry opens a confirmation first.
		View popView = getLayoutInflater().inflate(
				R.layout.activity_popwindow_menu, null);
		TextView mReportContent = (TextView) popView.findViewById(R.id.report);
		RelativeLayout pop_menu = (RelativeLayout) popView
				.findViewById(R.id.pop_menu);

		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// A non-null background drawable, together with focusable and outside-touchable, is what
		// lets taps outside and the back key close the popup on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(popView);
		// 触摸退出菜单
		pop_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// 举报
		mReportContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the report confirmation, then closes the menu behind it.
				reportPostDialog();
				mPopupWindow.dismiss();
			}
		});
		// Returning true for MOVE consumes drag events on the comment list, so drags are not
		// handled by the list itself; taps and other events go through.
		noScrollListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
	}

	/**
	 * @desc 举报帖子
	 */
	private void reportPostDialog() {
		// Confirmation before reporting. The dismissing button is the layout's btn_add view and
		// the confirming one is btn_cancel, with their labels set here to match.
		final CustomDialog dialog = new CustomDialog(getThisContext(),
				R.layout.dialog_mobile, R.style.myDialogTheme);
		TextView mTip1 = (TextView) dialog.findViewById(R.id.tip);
		mTip1.setVisibility(View.GONE);
		TextView mTip2 = (TextView) dialog.findViewById(R.id.tip2);
		mTip2.setText("确定要举报这条动态吗？");
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_add);
		Button btnAdd = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText("取消");
		btnAdd.setTextColor(0xff1c74d9);
		btnAdd.setText("确定");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reportPost();
				dialog.dismiss();
			}
		});
		// Neither back nor an outside tap closes the dialog, so one of its two buttons must be
		// pressed.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The caller must supply a serialized post under this key. Later code reads postTo without
	 * null checks, and onBackPressed returns it under the same key.
	 */
	private void getIntentData() {
		postTo = (NeighborPostTo) getIntent().getSerializableExtra(
				"NeighborPostTo");

	}

	// 举报帖子
	private void reportPost() {
		// Logged-in users send the post and user ids, and both callbacks show the same toast.
		// Otherwise the login screen opens with request code 201; onActivityResult only re-enables
		// input, so the report is not sent automatically afterwards.
		if (mUserHelper.isLogin()) {// 已登录
			NeighborApi api = ApiClient.create(NeighborApi.class);
			NeighborHandleParam param = new NeighborHandleParam();
			param.setPostSid(postTo.getPostSid());
			param.setUserSid(mUserHelper.getSid());
			api.reportNeighborPost(param,
					new HttpCallback<MessageTo<Void>>(getThisContext()) {
						@Override
						public void success(MessageTo<Void> msg, Response response) {
							Toast.makeText(getThisContext(), "举报成功",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(getThisContext(), "举报成功",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			startActivityForResult(new Intent(getThisContext(),
					LoginUserActivity.class), 201);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	}

	/**
	 * @desc 设置首页数据
	 */
	@SuppressLint("SetTextI18n")
	private void setInitData() {
		// The delete button appears only when the post owner's sid equals the logged-in user's
		// sid. A missing owner falls back to the default head image loaded with an empty path.
		if (postTo.getPostOwner() != null) {
			if (TextUtils.equals(postTo.getPostOwner().getSid(),
					mUserHelper.getSid())) {
				mDelete.setVisibility(View.VISIBLE);
			}
			mPostName.setText(postTo.getPostOwner().getName());
			displayImage(headImageView, postTo.getPostOwner().getIcon(),
					R.drawable.default_head_image_icon);
		} else {
			displayImage(headImageView, "", R.drawable.default_head_image_icon);
		}
		// 动态时间
		if (!TextUtils.isEmpty(postTo.getPostTimeStr())) {
			mPostTime.setText(postTo.getPostTimeStr());
		}
		// 动态图片
		if (!TextUtils.isEmpty(postTo.getPostImages())) {
			// setInitData runs after every successful comment request, so old images are cleared
			// first to avoid duplicating them.
			mViewGroup.removeAllViews();
			// Image paths are separated by ';'. A single image is drawn large: for example, a 1080
			// px screen gives a width of 1080 - 72 = 1008 and a height of 1008 * 2 / 3 = 672.
			final String[] mPath = postTo.getPostImages().split(";");
			int mWidth = mScreenWidth - 72;
			int mHeight = mWidth * 2 / 3;
			ImageView imageView = null;
			if (mPath.length == 1) {
				imageView = new ImageView(getThisContext());
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						mWidth, mHeight);
				// 添加tag
				imageView.setTag(R.id.tag_first, postTo.getPostImages());
				imageView.setTag(R.id.tag_second, 0);// 第几张
				// 设置imageview的最大高度和最大宽度
				imageView.setMaxHeight(mWidth);
				imageView.setMaxWidth(mWidth);
				imageView.setLayoutParams(layoutParams);
				displayImage(imageView, mPath[0]);
				// 将imageView添加到布局
				mViewGroup.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getThisContext(),
								PictureShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("path", (String) v.getTag(R.id.tag_first));
						intent.putExtra("index", ((Integer) v.getTag(R.id.tag_second)).intValue());
						startActivity(intent);
					}
				});
			} else {
				// Several images share one square LayoutParams object: for example, (1080 - 88) /
				// 3 = 330 px per side, with 8 px right and top margins.
				FlowLayout.LayoutParams params = getLayoutParam();
				params.rightMargin = 8;
				params.topMargin = 8;
				// ImageView图片加入
				int i = -1;
				for (String s : mPath) {
					i++;
					imageView = new ImageView(getThisContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// 添加tag
					imageView.setTag(R.id.tag_first, postTo.getPostImages());
					imageView.setTag(R.id.tag_second, i);// 第几张
					displayImage(imageView, s);
					imageView.setLayoutParams(params);
					// 将imageView添加到布局
					mViewGroup.addView(imageView);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getThisContext(),
									PictureShowActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("path", (String) v.getTag(R.id.tag_first));
							intent.putExtra("index", ((Integer) v.getTag(R.id.tag_second)).intValue());
							startActivity(intent);
						}
					});

				}

			}

		}
		// 点赞
		if (likeToList.size() > 0) {
			mLayoutPraise.setVisibility(View.VISIBLE);
			addPraiseString(likeToList);
		} else {
			mLayoutPraise.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(postTo.getPostContent())) {
			emojiconTextView.setText(postTo.getPostContent());
		}

		// The like button's background reflects whether the current user has already liked the
		// post.
		if (postTo.isUserLike()) {
			mLike.setBackgroundResource(R.drawable.selector_input_like_press);
		} else {
			mLike.setBackgroundResource(R.drawable.selector_input_like_icon);
		}
	}

	/**
	 * @desc 设置点赞名字集合
	 * @param likeList
	 */
	private void addPraiseString(List<NeighborLikeTo> likeList) {
		// Builds the name line by appending each liker's name plus "、". A liker without an owner
		// or name adds a space instead, and the final separator is cut off. For example, likers A
		// and B give "A、B、", which becomes "A、B". An empty list leaves the text empty.
		mTotalLike = likeList.size();
		mCountLike.setText(mTotalLike + " 赞");
		String sLikeName = "";
		mLikeName.setText("");
		for (NeighborLikeTo neighborLikeTo : likeList) {
			if (neighborLikeTo.getLikeOwner() != null
					&& !TextUtils.isEmpty(neighborLikeTo.getLikeOwner()
							.getName())) {
				sLikeName += neighborLikeTo.getLikeOwner().getName();
				sLikeName += "、";
			} else {
				sLikeName += " ";
				sLikeName += "、";
			}
		}
		if (!TextUtils.isEmpty(sLikeName)) {
			mLikeName
					.setText(sLikeName.substring(0, sLikeName.length() - 1));
		}
	}

	/**
	 * @desc 查询评论
	 * @param index
	 */
	private void findComment(final int index) {
		// Requests one page of comments for this post on behalf of the current user; the response
		// also carries the post's like data in its tag.
		NeighborApi api = ApiClient.create(NeighborApi.class);
		NeighborCommentFindParam param = new NeighborCommentFindParam();
		param.setUserSid(mUserHelper.getSid());
		param.setIndex(index);
		param.setPostSid(postTo.getPostSid());
		
		if (dialogFragment == null) {
			dialogFragment = new CustomDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "");
		}
		api.findComment(
				param,
				new HttpCallback<MessageTo<List<NeighborCommentTo>>>(
						getThisContext()) {
					@Override
					public void success(
							MessageTo<List<NeighborCommentTo>> msg,
							Response response) {
						dialogFragment.dismissAllowingStateLoss();
						// A success value of 0 means the call succeeded; any other value shows the
						// server's message.
						if (msg.getSuccess() == 0) {
							mPullToRefreshScrollView.onRefreshComplete();
							
							// 点赞
							@SuppressWarnings("unchecked") 
							final Map<String, Object> map = (Map<String, Object>) msg
									.getTag();
							init(map);
							
							// Page 0 replaces the whole list. If it is empty, the "no comments"
							// tip is shown and the method returns early; the refresh indicator was
							// already completed a few lines above.
							if (index == 0) {
								list.clear();
								if (msg.getData() == null
										|| msg.getData().size() == 0) {
									mCommentTip.setVisibility(View.VISIBLE);
									return;
								}
								mCommentTip.setVisibility(View.GONE);
							}
							// Later pages are appended after the rows already loaded.
							list.addAll(msg.getData());
							mAdapter.notifyDataSetChanged();
							// 超过100条时只允许下拉刷新
							if (list.size() > 100) {
								mPullToRefreshScrollView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						} else {
							Toast.makeText(getThisContext(), msg.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						mPullToRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void failure(RetrofitError error) {
						// Dismisses the loader, then lets HttpCallback handle the error.
						dialogFragment.dismissAllowingStateLoss();
						super.failure(error);
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void init(final Map<String, Object> map) {
		// The tag arrives as untyped nested maps, so each like entry is rebuilt by hand into a
		// NeighborLikeTo with a UserBasicTo owner, copying only the keys present. likeToList is
		// replaced only when likeList is present, and userLike only when that key exists;
		// setInitData runs in every case.
		if (map.get("likeList") != null) {
			List<LinkedHashMap<String, Object>> hashMapList = (List<LinkedHashMap<String, Object>>) map
					.get("likeList");
			List<NeighborLikeTo> likeList = new ArrayList<NeighborLikeTo>();
			for (LinkedHashMap<String, Object> hashMap : hashMapList) {
				NeighborLikeTo neighborLikeTo = new NeighborLikeTo();
				if (hashMap.get("likeSid") != null) {
					neighborLikeTo.setLikeSid((String) hashMap.get("likeSid"));
				}
				if (hashMap.get("postSid") != null) {
					neighborLikeTo.setPostSid((String) hashMap.get("postSid"));
				}
				if (hashMap.get("likeOwner") != null) {
					LinkedHashMap<String, Object> ownerMap = (LinkedHashMap<String, Object>) hashMap
							.get("likeOwner");
					UserBasicTo userBasicTo = new UserBasicTo();
					if (ownerMap.get("sid") != null) {
						userBasicTo.setSid((String) ownerMap.get("sid"));
					}
					if (ownerMap.get("name") != null) {
						userBasicTo.setName((String) ownerMap.get("name"));
					}
					if (ownerMap.get("icon") != null) {
						userBasicTo.setIcon((String) ownerMap.get("icon"));
					}
					neighborLikeTo.setLikeOwner(userBasicTo);
				}
				likeList.add(neighborLikeTo);
			}
			postTo.setLikeList(likeList);
			if (postTo.getLikeList() != null) {
				likeToList.clear();
				likeToList.addAll(postTo.getLikeList());
			}

		}
		if (map.get("userLike") != null) {
			postTo.setUserLike((Boolean) map.get("userLike"));
		}
		setInitData();
	}

	// 动态添加imageView
	@SuppressWarnings("deprecation")
	public FlowLayout.LayoutParams getLayoutParam() {
		// Recomputes the screen width on each call rather than using the field. For example, 1080
		// px gives (1080 - 88) / 3 = 330 px square tiles.
		int mScreenWidth = getScreenWidthPixels(getThisContext());
		int mWidth = (mScreenWidth - 88) / 3;
		return new FlowLayout.LayoutParams(mWidth, mWidth);
	}

	@Override
	protected Context getThisContext() {
		return this;
	}

	/**
	 * Logged-out users get a non-focusable input whose tap opens the login screen with code 201; a
	 * successful login makes it editable in onActivityResult. If the user is logged in by the time
	 * of the tap, it just becomes focusable.
	 */
	private void initData() {
		if (mUserHelper.isLogin()) {
			emojiconEditText.setFocusable(true);
		} else {
			emojiconEditText.setFocusable(false);
			emojiconEditText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mUserHelper.isLogin()) {// 如果登陆就允许输入
						emojiconEditText.setFocusable(true);
					} else {
						startActivityForResult(new Intent(getThisContext(),
								LoginUserActivity.class), 201);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				}
			});
		}

		// Whenever the emoji panel closes, the emoji button icon is reset.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				changeEmojiKeyboardIcon(emojiButton,
						R.drawable.selector_expression);
			}
		});

		// 设置键盘状态
		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

			@Override
			public void onKeyboardOpen(int keyBoardHeight) {

			}

			@Override
			public void onKeyboardClose() {
				// The panel stands in for the keyboard, so it is closed as soon as the keyboard
				// goes away.
				if (popup.isShowing())
					popup.dismiss();
			}
		});

		// 设置表情选择板
		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				// Inserts the emoji in place of the current selection, in either selection
				// direction. For example, a selection from 5 to 2 replaces characters 2 to 5; with
				// no cursor (start < 0) the emoji is appended at the end.
				if (emojiconEditText == null || emojicon == null) {
					return;
				}

				int start = emojiconEditText.getSelectionStart();
				int end = emojiconEditText.getSelectionEnd();
				if (start < 0) {
					emojiconEditText.append(emojicon.getEmoji());
				} else {
					emojiconEditText.getText().replace(Math.min(start, end),
							Math.max(start, end), emojicon.getEmoji(), 0,
							emojicon.getEmoji().length());
				}
			}
		});

		// 表情面板退格键，向输入框发送删除键
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// Sends a synthetic DEL key-down event to the edit text so the panel's backspace
				// deletes exactly as the keyboard would, including across multi-character emoji.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				emojiconEditText.dispatchKeyEvent(event);
			}
		});

		// 表情按钮
		emojiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged out opens login. Otherwise a hidden panel is shown at once if the
				// keyboard is open; if not, the input is focused, the panel is queued with
				// showAtBottomPending, and the keyboard is requested. A visible panel is
				// dismissed.
				if (!mUserHelper.isLogin()) {// 未登录就弹出登录
					startActivityForResult(new Intent(getThisContext(),
							LoginUserActivity.class), 201);
				} else {
					if (!popup.isShowing()) {
						if (popup.isKeyBoardOpen()) { // 键盘开启状态就，弹出表情
							popup.showAtBottom();
							changeEmojiKeyboardIcon(emojiButton,
									R.drawable.selector_expression);
						} else {
							emojiconEditText.setFocusableInTouchMode(true);
							emojiconEditText.requestFocus();
							popup.showAtBottomPending();
							final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(emojiconEditText,
									InputMethodManager.SHOW_IMPLICIT);
							changeEmojiKeyboardIcon(emojiButton,
									R.drawable.selector_expression);
						}
					} else {
						popup.dismiss();// 表情关闭
					}
				}
			}
		});

	}

	/**
	 * @desc 切换表情按钮图标
	 * @param iconToBeChanged
	 * @param drawableResourceId
	 */
	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged,
			int drawableResourceId) {
		iconToBeChanged.setImageResource(drawableResourceId);
	}

	/**
	 * @desc 返回参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 201 comes from every login launch in this screen. Only RESULT_OK makes the
		// input editable and focused; other results are ignored, and the superclass always runs.
		if (requestCode == 201) {// 登录
			switch (resultCode) {
			case Activity.RESULT_OK:
				emojiconEditText.setEnabled(true);
				emojiconEditText.setFocusable(true);
				emojiconEditText.setFocusableInTouchMode(true);
				emojiconEditText.setCursorVisible(true);
				emojiconEditText.requestFocus();
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @desc 按钮事件
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Sending requires a verification tag of "2"; any other tag shows the verification dialog,
		// which can open the personal center. The menu button toggles the popup below itself with
		// a 30 px horizontal offset.
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.btn_send:// 发送
			if (mUserHelper.getUserInfoTo().getVerificationTag().equals("2")) {
				sendComment();
			} else {
				DialogShowUtils.VerifyDialogShow(getThisContext(),new DialogShowUtils.CallbackVerify() {
					
					@Override
					public void call() {
						startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
					}
				});
			}
			break;

		case R.id.menu:// 菜单
			if (mPopupWindow.isShowing()) {// 退出菜单
				mPopupWindow.dismiss();
			} else {// 弹出菜单
				mPopupWindow.showAsDropDown(mBtnMenu, 30, 0);
			}
			break;
		case R.id.delete:// 删除当前发的帖子
			deletePost();
			break;
		case R.id.like:// 点赞
			postPraise();
			break;
		}
	}

	/**
	 * @desc 显示删除动态布局
	 */
	private void deletePost() {
		// Same confirmation layout and button wiring as reportPostDialog, but confirming deletes
		// the post.
		final CustomDialog dialog = new CustomDialog(getThisContext(),
				R.layout.dialog_mobile, R.style.myDialogTheme);
		TextView mTip1 = (TextView) dialog.findViewById(R.id.tip);
		mTip1.setVisibility(View.GONE);
		TextView mTip2 = (TextView) dialog.findViewById(R.id.tip2);
		mTip2.setText("确定要删除这条动态吗？");
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_add);
		Button btnAdd = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText("取消");
		btnAdd.setTextColor(0xff1c74d9);
		btnAdd.setText("确定");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteThisPost();
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 删除当前的帖子
	private void deleteThisPost() {
		// On success this starts the list activity with CLEAR_TOP, which finishes this screen if
		// that activity is lower in the stack. onBackPressed is not called, so no result is set.
		NeighborApi api = ApiClient.create(NeighborApi.class);
		NeighborHandleParam param = new NeighborHandleParam();
		param.setPostSid(postTo.getPostSid());
		param.setUserSid(mUserHelper.getSid());
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "");
		api.delNeighborPost(param, new HttpCallback<MessageTo<Void>>(
				getThisContext()) {
			@Override
			public void success(MessageTo<Void> msg, Response response) {
				dialogFragment.dismissAllowingStateLoss();
				if (msg.getSuccess() == 0) {
					Intent intent = new Intent(getThisContext(),
							NeighborhoodAroundActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(getThisContext(), msg.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dialogFragment.dismissAllowingStateLoss();
				super.failure(error);
			}
		});
	}

	/**
	 * @desc 添加评论
	 */
	private void sendComment() {
		// An empty input only shows a hint toast. On success the new comment is appended locally
		// without reloading, and the reply target, text and hint are reset so the next comment is
		// a plain one.
		if (TextUtils.isEmpty(emojiconEditText.getText())) {
			Toast.makeText(getThisContext(), "您还没写评论内容哦，请输入",
					Toast.LENGTH_LONG).show();
			return;
		}
		NeighborApi api = ApiClient.create(NeighborApi.class);
		NeighborCommentParam param = new NeighborCommentParam();
		param.setPostSid(postTo.getPostSid());
		// A non-null item means this is a reply, so the comment is sent addressed to that
		// comment's owner, when it has one.
		if (item != null && item.getCommentOwner() != null)
			param.setAtOwnerSid(item.getCommentOwner().getSid());
		param.setCommentContent(emojiconEditText.getText().toString());
		param.setCommentOwnerSid(mUserHelper.getSid());
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "");
		api.addNeighborComment(param, new HttpCallback<MessageTo<NeighborCommentTo>>(
				getThisContext()) {
			@SuppressLint("SetTextI18n")
			@Override
			public void success(MessageTo<NeighborCommentTo> msg,
					Response response) {
				dialogFragment.dismissAllowingStateLoss();
				if (msg.getSuccess() == 0) {
					item = null;
					emojiconEditText.setText("");
					emojiconEditText.setHint(" 点这里说两句~");
					mCommentTip.setVisibility(View.GONE);
					list.add(msg.getData());
					mAdapter.notifyDataSetChanged();

				} else {
					Toast.makeText(getThisContext(), msg.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dialogFragment.dismissAllowingStateLoss();
				super.failure(error);
			}
		});

	}

	/**
	 * @desc 删除某条评论
	 */
	@Override
	public void deleteCommentItem(final NeighborCommentTo item) {
		// Adapter callback for a comment's delete action; it asks for confirmation, and confirming
		// calls deleteThisComment with the same item.
		final CustomDialog dialog = new CustomDialog(getThisContext(),
				R.layout.dialog_mobile, R.style.myDialogTheme);
		TextView mTip1 = (TextView) dialog.findViewById(R.id.tip);
		mTip1.setVisibility(View.GONE);
		TextView mTip2 = (TextView) dialog.findViewById(R.id.tip2);
		mTip2.setText("确定要删除这条评论吗？");
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_add);
		Button btnAdd = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText("取消");
		btnAdd.setTextColor(0xff1c74d9);
		btnAdd.setText("确定");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteThisComment(item);
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The server returns the deleted comment's sid in data, and the first row with that sid is
	 * removed locally. No loading dialog is shown. pageIndex returns to 0 without a reload, so the
	 * next pull-up requests page 1.
	 */
	private void deleteThisComment(NeighborCommentTo item) {
		NeighborApi api = ApiClient.create(NeighborApi.class);
		NeighborCommentHandleParam param = new NeighborCommentHandleParam();
		param.setPostSid(item.getPostSid());
		param.setCommentSid(item.getCommentSid());
		param.setUserSid(mUserHelper.getSid());
		api.delComment(param, new HttpCallback<MessageTo<String>>(
				getThisContext()) {
			@Override
			public void success(MessageTo<String> msg, Response response) {
				if (msg.getSuccess() == 0) {
					pageIndex = 0;
					for (Iterator<NeighborCommentTo> iterator = list.iterator(); iterator
							.hasNext();) {
						NeighborCommentTo neighborCommentTo = iterator
								.next();
						if (TextUtils.equals(msg.getData(),
								neighborCommentTo.getCommentSid())) {
							iterator.remove();
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getThisContext(), msg.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				super.failure(error);
			}
		});
	}

	// 回复某人
	@Override
	public void replyThisCommentContent(NeighborCommentTo item) {
		// Adapter callback: stores the comment for sendComment, shows the owner's name in the
		// hint, and toggles the keyboard open; logged-out users go to login.
		if (mUserHelper.isLogin()) {
			if (item.getCommentOwner() != null) {
				emojiconEditText.setHint("回复" + item.getCommentOwner().getName());
			}
			InputMethodManager inputMgr = (InputMethodManager) emojiconEditText
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			this.item = item;
		} else {
			startActivityForResult(new Intent(getThisContext(),
					LoginUserActivity.class), 201);
		}
	}

	/**
	 * @desc 点赞
	 */
	private void postPraise() {
		// One endpoint toggles the like. A non-null data value is the new like and is appended.
		// Null means the like was removed, so every entry owned by the current user is dropped:
		// for example, 3 likes including the user's own become 2. Either way, the row and button
		// are redrawn.
		if (mUserHelper.isLogin()) {
			NeighborApi api = ApiClient.create(NeighborApi.class);
			NeighborHandleParam param = new NeighborHandleParam();
			param.setUserSid(mUserHelper.getSid());
			param.setPostSid(postTo.getPostSid());
			final CustomDialogFragment dialogFragment = new CustomDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "");
			api.addNeighborLike(param,
					new HttpCallback<MessageTo<NeighborLikeTo>>(
							getThisContext()) {
						@SuppressLint("SetTextI18n")
						@Override
						public void success(
								MessageTo<NeighborLikeTo> msg,
								Response response) {
							dialogFragment.dismissAllowingStateLoss();
							if (msg.getSuccess() == 0) {
								if (msg.getData() != null) {// 设置点赞为是
									postTo.setUserLike(true);
									likeToList.add(msg.getData());
									mLayoutPraise.setVisibility(View.VISIBLE);
									addPraiseString(likeToList);
									mLike.setBackgroundResource(R.drawable.selector_input_like_press);
								} else {
									postTo.setUserLike(false);
									for (Iterator<NeighborLikeTo> iterator = likeToList
											.iterator(); iterator.hasNext();) {
										NeighborLikeTo likeTo = iterator
												.next();
										if (likeTo.getLikeOwner() != null
												&& TextUtils.equals(likeTo
												.getLikeOwner().getSid(),
												mUserHelper.getSid())) {
											iterator.remove();
										}
									}
									if (likeToList.size() > 0) {
										mLayoutPraise
												.setVisibility(View.VISIBLE);
										addPraiseString(likeToList);
									} else {
										mLayoutPraise.setVisibility(View.GONE);
									}
									addPraiseString(likeToList);
									mLike.setBackgroundResource(R.drawable.selector_input_like_icon);
								}
							} else {
								Toast.makeText(getThisContext(),
										msg.getMessage(), Toast.LENGTH_LONG)
										.show();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							dialogFragment.dismissAllowingStateLoss();
							super.failure(error);
						}
					});
		} else {
			startActivityForResult(new Intent(getThisContext(),
					LoginUserActivity.class), 201);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed so the updated post is set as the result before
		// the slide-back transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @desc 返回参数
	 */
	@Override
	public void onBackPressed() {
		// Returns the newest two comments, newest first: with 5 comments the loop takes indices 4
		// and 3. A single comment returns the list itself, and zero comments leaves the post's
		// comment list unchanged. The comment and like counts are always written back before the
		// activity finishes.
		Intent intent = new Intent();
		int commentCount = this.list.size();
		List<NeighborCommentTo> commTemps;
		if (commentCount >= 2) {
			commTemps = new ArrayList<NeighborCommentTo>();
			for (int i = commentCount - 1; i > commentCount - 3; i--) {
				commTemps.add(this.list.get(i));
			}
			postTo.setCommentList(commTemps);
		} else if (commentCount == 1) {
			this.postTo.setCommentList(this.list);
		}
		postTo.setCountComment(commentCount);
		postTo.setCountLike(mTotalLike);
		intent.putExtra("NeighborPostTo", postTo);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

}
