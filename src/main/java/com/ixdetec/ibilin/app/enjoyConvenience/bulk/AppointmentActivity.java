/*
 * Lets a user book a quantity of one group-purchase offer and submit it as an order. onCreate
 * binds the views and reads the GroupPurchaseTo passed in the "mode" extra. It then prefills
 * phone, name and address from mUserHelper and shows the unit and total price. The minus and plus
 * buttons keep tv_number and the total in step. Submit runs checking and, only when it finds
 * nothing wrong, sends a GroupPurchaseOrderParam through PurchaseApi; a successful reply opens
 * GroupPurchasePayActivity with the new order's ids.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.bulk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PurchaseApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.purchase.GroupPurchaseOrderParam;
import com.mivilia.ihome.module.purchase.GroupPurchaseOrderTo;
import com.mivilia.ihome.module.purchase.GroupPurchaseTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.text.DecimalFormat;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppointmentActivity extends BaseActivity implements View.OnClickListener {
	private TextView purchaseTitle, unitPrice, tvNumber, mTotalPrice;
	private Button btnReduce, btnPlus;
	private GroupPurchaseTo purchaseTo;
	private EditText mobile, mBuyerName, mBuyerAddress;
	/**
	 * Formats every price with exactly two decimals, so a value of 12.5 is shown as 12.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouppurchase_appointment);
		findById();
		// Must run after findById binds the views and before initDatas, which dereferences
		// purchaseTo without a null check.
		initIntentDatas();
		initDatas();
	}
	private void findById() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		purchaseTitle = (TextView) findViewById(R.id.purchase_title);
		unitPrice = (TextView) findViewById(R.id.unit_price);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		mTotalPrice = (TextView) findViewById(R.id.total_price);
		btnReduce = (Button) findViewById(R.id.btn_reduce);
		btnReduce.setOnClickListener(this);
		btnPlus = (Button) findViewById(R.id.btn_plus);
		btnPlus.setOnClickListener(this);
		findViewById(R.id.submit_appointment).setOnClickListener(this);
		mobile = (EditText) findViewById(R.id.mobile);
		mBuyerName = (EditText) findViewById(R.id.name);
		mBuyerAddress = (EditText) findViewById(R.id.address);
	}
	private void initIntentDatas() {
		// GroupPurchaseDetailActivity puts the loaded offer under this key; if the extra is absent
		// this stays null and initDatas throws.
		purchaseTo = (GroupPurchaseTo) getIntent().getSerializableExtra("mode");
	}
	private void initDatas() {
		mobile.setText(mUserHelper.getPhone());
		purchaseTitle.setText(purchaseTo.getPurchaseTitle());
		unitPrice.setText(df.format(purchaseTo.getUnitPrice2()));
		// The starting total comes from the quantity text the layout puts in tv_number, so that
		// text must parse as a number. With a unit price of 12.5 and a quantity of 1 the total
		// reads 12.50.
		float value = purchaseTo.getUnitPrice2() * Float.parseFloat((tvNumber.getText().toString()));
		mTotalPrice.setText(df.format(value));
		mBuyerName.setText(mUserHelper.getUserInfoTo().getName());
		mBuyerAddress.setText(mUserHelper.getUserInfoTo().getNo());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_reduce:
			int number = Integer.parseInt((tvNumber.getText().toString()));
			// Quantity never drops below 1: at 1 the tap only disables the minus button, and the
			// plus branch enables it again.
			if (number > 1) {
				int n_number = number - 1;
				tvNumber.setText("" + n_number);
				// The total is recomputed from the unit price on each change, e.g. 12.5 times 2
				// gives 25.00.
				float value = purchaseTo.getUnitPrice2() * Float.parseFloat(String.valueOf(n_number));
				mTotalPrice.setText(df.format(value));
			} else {
				btnReduce.setEnabled(false);
			}
			break;
		case R.id.btn_plus:
			btnReduce.setEnabled(true);
			int number2 = Integer.parseInt(tvNumber.getText().toString());
			int n_number2 = number2 + 1;
			tvNumber.setText("" + n_number2);
			float value = purchaseTo.getUnitPrice2() * Float.parseFloat(String.valueOf(n_number2));
			mTotalPrice.setText(df.format(value));
			break;
		case R.id.submit_appointment:
			// checking returns true when it found a problem and has already shown a toast, so the
			// order is sent only when it returns false.
			if (!checking()) {
				submitAppointment();
			}
			break;
		}
	}
	private boolean checking() {
		boolean CHECKING = true;
		if(TextUtils.isEmpty(mobile.getText())) {
			AndTools.showToast(this, "似乎您忘记输入手机号码了");
		} else if(!mobile.getText().toString().trim().matches("^(1[3-9]\\d{9})$") || mobile.getText().length() < 11) {
			AndTools.showToast(this, "糟糕！请检查您的手机号码输入是否正确");
		} else if(TextUtils.isEmpty(mBuyerName.getText())) {
			AndTools.showToast(this, "姓名还空着没填哦");
		} else if(TextUtils.isEmpty(mBuyerAddress.getText())) {
			AndTools.showToast(this, "地址还空着没填哦");
		} else {
			CHECKING = false;
		}
		return CHECKING;
	}
	private void submitAppointment() {
		PurchaseApi api = ApiClient.create(PurchaseApi.class);
		GroupPurchaseOrderParam orderParam = new GroupPurchaseOrderParam();
		orderParam.setContactPhone(mobile.getText().toString());
		orderParam.setPurchaseQty(Integer.parseInt(tvNumber.getText().toString()));
		orderParam.setPurchaseSid(purchaseTo.getPurchaseSid());
		orderParam.setPurchaseOwner(mUserHelper.getSid());
		orderParam.setContactName(mBuyerName.getText().toString());
		orderParam.setContactAddress(mBuyerAddress.getText().toString());
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		// The progress dialog stays up until one of the two callbacks dismisses it;
		// dismissAllowingStateLoss does not fail if the activity state was already saved.
		dialogFragment.show(getSupportFragmentManager(), "");
		api.addGroupPurchaseOrder(orderParam, new HttpCallback<MessageTo<GroupPurchaseOrderTo>>(getThisContext()) {
			@Override
			public void success(MessageTo<GroupPurchaseOrderTo> msg, Response response) {
				dialogFragment.dismissAllowingStateLoss();
				// A success code of 0 means the order was created; any other code shows the server
				// message and keeps the user on this screen.
				if (msg.getSuccess() == 0) {
					Intent intent = new Intent(getThisContext(), GroupPurchasePayActivity.class);
					intent.putExtra("orderSid", msg.getData().getOrderSid());
					intent.putExtra("sid", msg.getData().getPurchaseSid());
					intent.putExtra("flag", "detail");
					// CLEAR_TOP closes activities above an existing GroupPurchasePayActivity in
					// the task instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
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
	protected Context getThisContext() {
		return AppointmentActivity.this;
	}
	
	@Override
	protected String toPageName() {
		return "预约页";
	}
}
