/*
 * Shows the signed-in user's group purchase orders in a list, loaded from PurchaseApi when the
 * page is created. onCreate wires the adapter to mOrderList and sets a click handler, then setList
 * fetches the orders and refills that list. Tapping an unpaid order, with pay status "0", opens
 * GroupPurchasePayActivity, and paid orders ignore taps.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.bulk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PurchaseApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.purchase.GroupPurchaseOrderTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.adapter.MyGroupPurchaseAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的团购：当前用户的团购预约，未支付的点击后去支付
 */
public class MyGroupPurchaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rows are loaded into this list and the click handler reads it by position, so it must stay
	 * in the same order as the adapter's rows.
	 */
	private List<GroupPurchaseOrderTo> mOrderList = new ArrayList<>();
	private MyGroupPurchaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group_purchase);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		ListView mList = (ListView) findViewById(R.id.list);
		mAdapter = new MyGroupPurchaseAdapter(this);
		mAdapter.setList(mOrderList);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupPurchaseOrderTo orderTo = mOrderList.get(position);
				// Only "0" counts as unpaid. Any other value, null included, is treated as paid
				// and the tap does nothing, which matches the label MyGroupPurchaseAdapter shows.
				if ("0".equals(orderTo.getPayStatus())) {
					Intent intent = new Intent(getThisContext(), GroupPurchasePayActivity.class);
					intent.putExtra("orderSid", orderTo.getOrderSid());
					intent.putExtra("sid", orderTo.getPurchaseSid());
					intent.putExtra("flag", "order");
					startActivity(intent);
				}
			}
		});
		setList();
	}

	private void setList() {
		PurchaseApi api = ApiClient.create(PurchaseApi.class);
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		// The loading dialog stays up until one of the two callbacks dismisses it.
		dialogFragment.show(getSupportFragmentManager(), "");
		api.findGroupPurchaseOrderByUserSid(mUserHelper.getSid(), new HttpCallback<MessageTo<List<GroupPurchaseOrderTo>>>(getThisContext()) {
			@Override
			public void success(MessageTo<List<GroupPurchaseOrderTo>> msg, Response response) {
				// dismissAllowingStateLoss avoids a state-loss exception if the reply arrives
				// after the activity has saved its state.
				dialogFragment.dismissAllowingStateLoss();
				// A success code of 0 means the data is usable. Clearing before addAll keeps a
				// reload from duplicating rows.
				if (msg.getSuccess() == 0) {
					mOrderList.clear();
					mOrderList.addAll(msg.getData());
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "我的团购";
	}
}
