/*
 * Order list of the current user in the current apartment, with pull-to-refresh paging and actions
 * on each order. setList fetches a page, replacing the list for page 0 and appending otherwise.
 * The adapter calls back through IStoreOrderMain to preview or post a comment, cancel, pay or
 * confirm receipt. Cancel, confirm and comment requests share reloadOnSuccess, which shows a
 * progress dialog and, on success, toasts a message and reloads page 0. Paying opens the pay
 * screen instead.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.OrderCommentParam;
import com.mivilia.ihome.module.shop.ShopOrderPayParam;
import com.mivilia.ihome.module.shop.StoreItemCommentTo;
import com.mivilia.ihome.module.shop.StoreOrderDetailTo;
import com.mivilia.ihome.module.shop.StoreOrderListParam;
import com.mivilia.ihome.module.shop.StoreOrderMainTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter.MyOrderAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialog;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, MyOrderAdapter.IStoreOrderMain {

	private PullToRefreshListView mPullToRefreshListView;
	private MyOrderAdapter mAdapter;
	/**
	 * The adapter holds this same list, so setList changes it in place and then notifies.
	 */
	private List<StoreOrderMainTo> mOrderList = new ArrayList<>();
	/**
	 * Last page requested; pull-down and reloads reset it to 0, and pull-up advances it by one.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("我的订单");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		ListView mList = mPullToRefreshListView.getRefreshableView();
		mAdapter = new MyOrderAdapter(this);
		mAdapter.setList(mOrderList);
		// This activity receives the row actions through IStoreOrderMain.
		mAdapter.setiStoreOrderMain(this);
		mList.setAdapter(mAdapter);
		// BOTH lets the list refresh from the top and load more from the bottom.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(getThisContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				pageIndex = 0;
				setList(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(getThisContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// After the first load, a pull-up asks for page 1, the next for page 2, and so on.
				pageIndex++;
				setList(pageIndex);
			}
		});
		// Loads the first page once at start.
		setList(0);
	}

	/**
	 * 获取订单列表，第0页替换列表，其余页追加
	 */
	private void setList(final int index) {
		StoreOrderListParam param = new StoreOrderListParam();
		param.setApartmentSid(mHelper.getSid());
		param.setUserSid(mUserHelper.getSid());
		param.setPageIndex(index);
		// Each request shows its own progress dialog, which is dismissed on both success and
		// failure.
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "");
		ApiClient.create(ShopApi.class).findOrderList(param, new HttpCallback<MessageTo<List<StoreOrderMainTo>>>(getThisContext()) {
			@Override
			public void success(MessageTo<List<StoreOrderMainTo>> msg, Response response) {
				// dismissAllowingStateLoss avoids an exception if the response arrives after the
				// activity saved its state.
				dialogFragment.dismissAllowingStateLoss();
				// Ends the pull indicator whatever the result, so the list can be pulled again.
				mPullToRefreshListView.onRefreshComplete();
				if (msg.getSuccess() == 0) {
					// Page 0 replaces the rows and later pages append: two pages of ten orders
					// leave twenty rows, and a pull-down brings it back to ten.
					if (index == 0) {
						mOrderList.clear();
					}
					if (msg.getData() != null) {
						mOrderList.addAll(msg.getData());
					}
					mAdapter.notifyDataSetChanged();
				} else {
					AndTools.showToast(getThisContext(), msg.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dialogFragment.dismissAllowingStateLoss();
				mPullToRefreshListView.onRefreshComplete();
				// After the dialog and indicator are closed, the error goes on to HttpCallback's
				// own failure handling.
				super.failure(error);
			}
		});
	}

	/**
	 * 订单操作成功后重新获取第一页
	 */
	private <T> HttpCallback<MessageTo<T>> reloadOnSuccess(final String done) {
		// The dialog shows when the callback is built, just before the request it serves is sent,
		// and closes on either outcome.
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "");
		return new HttpCallback<MessageTo<T>>(getThisContext()) {
			@Override
			public void success(MessageTo<T> msg, Response response) {
				dialogFragment.dismissAllowingStateLoss();
				// Reloading from page 0 refreshes the changed order; a non-zero code keeps the
				// list and toasts the server message.
				if (msg.getSuccess() == 0) {
					AndTools.showToast(getThisContext(), done);
					pageIndex = 0;
					setList(0);
				} else {
					AndTools.showToast(getThisContext(), msg.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dialogFragment.dismissAllowingStateLoss();
				super.failure(error);
			}
		};
	}

	/**
	 * Cancel and confirm send the same apartment, user and order sids.
	 */
	private ShopOrderPayParam orderParam(StoreOrderMainTo mainTo) {
		ShopOrderPayParam param = new ShopOrderPayParam();
		param.setApartmentSid(mHelper.getSid());
		param.setUserSid(mUserHelper.getSid());
		param.setOrderSid(mainTo.getOrderSid());
		return param;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		}
	}

	@Override
	public void previewComment(StoreItemCommentTo comment) {
		// Read-only view of an existing comment, closed by its confirm button or a touch outside.
		final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_preview_comment, R.style.myDialogTheme);
		((TextView) dialog.findViewById(R.id.comment_content)).setText(comment.getContent());
		((TextView) dialog.findViewById(R.id.comment_date)).setText(DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss", comment.getCreateOn()));
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void postOrderItemComment(final StoreOrderMainTo mainTo, final StoreOrderDetailTo detailTo) {
		final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_order_comment, R.style.myDialogTheme);
		((TextView) dialog.findViewById(R.id.goods_name)).setText(detailTo.getName());
		final EditText content = (EditText) dialog.findViewById(R.id.comment_content);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input keeps the dialog open with a prompt.
				if (TextUtils.isEmpty(content.getText().toString().trim())) {
					AndTools.showToast(getThisContext(), "请输入评价内容");
					return;
				}
				OrderCommentParam param = new OrderCommentParam();
				param.setOrderSid(mainTo.getOrderSid());
				param.setItemSid(detailTo.getItemSid());
				param.setUserSid(mUserHelper.getSid());
				param.setContent(content.getText().toString().trim());
				// The dialog closes before the request is sent; reloadOnSuccess reports the
				// result.
				dialog.dismiss();
				// The explicit type argument tells reloadOnSuccess which response type the
				// callback expects.
				ApiClient.create(ShopApi.class).addOrderComment(param, MyOrderActivity.this.<StoreItemCommentTo>reloadOnSuccess("评价成功"));
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void cancelOrder(StoreOrderMainTo mainTo) {
		ApiClient.create(ShopApi.class).cancelOrder(orderParam(mainTo), this.<StoreOrderMainTo>reloadOnSuccess("订单已取消"));
	}

	@Override
	public void payOrder(StoreOrderMainTo mainTo) {
		Intent intent = new Intent(this, AiKiaShopPayActivity.class);
		intent.putExtra("orderSid", mainTo.getOrderSid());
		// Assumes the order has at least one detail line; the first line's item sid goes to the
		// pay screen.
		intent.putExtra("itemSid", mainTo.getDetails().get(0).getItemSid());
		intent.putExtra("type", "order");
		startActivity(intent);
	}

	@Override
	public void confirmReceived(StoreOrderMainTo mainTo) {
		// Confirm receipt uses the same reload path as cancel, with its own message.
		ApiClient.create(ShopApi.class).confirmOrder(orderParam(mainTo), this.<StoreOrderMainTo>reloadOnSuccess("已确认收货"));
	}

	@Override
	protected Context getThisContext() {
		return this;
	}

	@Override
	protected String toPageName() {
		return "我的订单";
	}
}
