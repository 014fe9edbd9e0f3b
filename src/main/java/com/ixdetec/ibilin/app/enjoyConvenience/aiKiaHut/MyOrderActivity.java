package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.ihome.module.shop.StoreItemCommentTo;
import com.mivilia.ihome.module.shop.StoreOrderDetailTo;
import com.mivilia.ihome.module.shop.StoreOrderMainTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter.MyOrderAdapter;
import com.ixdetec.ibilin.app.util.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, MyOrderAdapter.IStoreOrderMain {

	private PullToRefreshListView mPullToRefreshListView;
	private MyOrderAdapter mAdapter;
	private List<StoreOrderMainTo> mOrderList = new ArrayList<>();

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
		mAdapter.setiStoreOrderMain(this);
		mList.setAdapter(mAdapter);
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
	public void postOrderItemComment(StoreOrderMainTo mainTo, StoreOrderDetailTo detailTo) {
	}

	@Override
	public void cancelOrder(StoreOrderMainTo mainTo) {
	}

	@Override
	public void payOrder(StoreOrderMainTo mainTo) {
		Intent intent = new Intent(this, AiKiaShopPayActivity.class);
		intent.putExtra("orderSid", mainTo.getOrderSid());
		intent.putExtra("itemSid", mainTo.getDetails().get(0).getItemSid());
		intent.putExtra("type", "order");
		startActivity(intent);
	}

	@Override
	public void confirmReceived(StoreOrderMainTo mainTo) {
	}

	@Override
	protected String toPageName() {
		return "我的订单";
	}
}
