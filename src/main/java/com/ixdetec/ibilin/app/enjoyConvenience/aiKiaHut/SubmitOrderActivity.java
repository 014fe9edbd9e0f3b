/*
 * Shows the order confirmation screen for cart items passed in as JSON in the "list" extra,
 * together with the delivery address, the phone number and a live total. onCreate looks up the
 * views first, then fills the address and phone, then builds one row per item. Each row's plus and
 * minus buttons change that item's quantity inside toList and recompute the total over every row.
 * Submitting sends the current quantities as an order, removes those items from the shared cart
 * singleton and opens the payment screen with the new order id. onResume reloads the address and
 * phone, so values saved while this screen was hidden appear on return.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.StoreCartTo;
import com.mivilia.ihome.module.shop.StoreOrderItemParam;
import com.mivilia.ihome.module.shop.StoreOrderMainTo;
import com.mivilia.ihome.module.shop.StoreOrderParam;
import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubmitOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mRoomNo, mApartment, mPhone;
	private LinearLayout mLayoutOrder;
	private List<StoreCartTo> cartToList = null;
	/**
	 * Items being ordered; the row buttons change their quantities in place, and addOrder reads
	 * those same objects.
	 */
	private List<StoreCartTo> toList = null;
	private Button mBtnTotal;
	private EditText mEdRemark;
	/**
	 * Passed through unchanged to the payment screen.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		// 通过id找到组件
		findById();
		// 获取数据
		getIntentData();
		// 初始化数据
		initData();
		// 组件赋值
		setOrderContent();

	}

	/**
	 * 获取 Intent 中的数据
	 */
	private void getIntentData() {
		toList = JSON.parseArray(getIntent().getStringExtra("list"), StoreCartTo.class);
		cartToList = JSON.parseArray(getIntent().getStringExtra("cartList"),
				StoreCartTo.class);
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected Context getThisContext() {
		return this;
	}

	@Override
	protected String toPageName() {
		return "提交订单";
	}

	private void findById() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.place_order_pay).setOnClickListener(this);
		mBtnTotal = (Button) findViewById(R.id.btn_total);
		mApartment = (TextView) findViewById(R.id.tv_apartment);
		mRoomNo = (TextView) findViewById(R.id.room_no);
		mPhone = (TextView) findViewById(R.id.phone);
		mLayoutOrder = (LinearLayout) findViewById(R.id.layout_order);
		mLayoutOrder.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_user).setOnClickListener(this);
		RelativeLayout mLayoutSetting = (RelativeLayout) findViewById(R.id.layout_setting);
		mLayoutSetting.setVisibility(View.GONE);
		mLayoutSetting.setOnClickListener(this);
		mEdRemark = (EditText) findViewById(R.id.remark);
	}

	@SuppressLint("SetTextI18n")
	private void initData() {
		mApartment.setText(mHelper.getApartmentName()); // 获取公寓名称
		// A saved delivery address or phone takes priority; an empty saved value falls back to the
		// logged-in user's info.
		String mReceiveAddress = ConfigUtil.getString(sp,
				"receive_address", "");
		String mReceivePhone = ConfigUtil.getString(sp, "receive_phone",
				"");
		if (!TextUtils.isEmpty(mReceiveAddress)) {
			mRoomNo.setText(mReceiveAddress);
		} else {
			mRoomNo.setText(mUserHelper.getUserInfoTo().getNo()); // 获取号码名称
		}
		if (!TextUtils.isEmpty(mReceivePhone)) {
			mPhone.setText(mReceivePhone);
		} else {
			mPhone.setText(mUserHelper.getPhone());
		}
	}

	/**
	 * 动态添加订单内容
	 */
	@SuppressLint("SetTextI18n")
	private void setOrderContent() {
		LayoutInflater inflater = LayoutInflater.from(getThisContext());
		// Starts at scale 2, so sums keep two decimals, e.g. 0.00 + 3 × 2.5 shows as 7.50.
		BigDecimal mMoneyAll = new BigDecimal("0.00");
		if (toList != null && toList.size() > 0) {
			// Clears any existing rows so a second call does not add duplicate rows.
			if (mLayoutOrder.getChildCount() > 0) {
				mLayoutOrder.removeAllViews();
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float density = metrics.density;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutOrder.getLayoutParams();
			// Gives each row 150 dp, converted to pixels, e.g. 3 items at density 2.0 gives 900
			// px; the height is only set when the list is non-empty.
			params.height = (int) (150 * density * toList.size());
			mLayoutOrder.setLayoutParams(params);
			for (final StoreCartTo cartTo : toList) {
				final View view = inflater.inflate(
						R.layout.list_item_submit_order, null);
				TextView mGoodsName = (TextView) view
						.findViewById(R.id.goods_name);
				final TextView mNumber = (TextView) view
						.findViewById(R.id.number);
				TextView mUnitPrice = (TextView) view
						.findViewById(R.id.unit_price);
				ImageView mGoodsIcon = (ImageView) view
						.findViewById(R.id.goods_icon);
				mGoodsName.setText(cartTo.getName());
				final Button mGoodsUp = (Button) view.findViewById(R.id.btn_up);
				final Button mGoodsDown = (Button) view
						.findViewById(R.id.btn_down);
				final TextView mBuyQty = (TextView) view
						.findViewById(R.id.buy_number);
				mBuyQty.setText(String.valueOf(cartTo.getBuyQty()));

				mGoodsUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is set before it is read, so v.getTag() below returns this row's
						// item.
						mGoodsUp.setTag(cartTo);
						mGoodsDown.setEnabled(true);
						int oldQty = Integer.parseInt(mBuyQty.getText()
								.toString());
						int newQty = oldQty + 1;
						// 设置数值
						StoreCartTo tagCartTo = (StoreCartTo) v.getTag();
						// Caps the quantity below 999: from 998 a click keeps 998 and disables the
						// plus button, so 998 is the largest value reachable.
						if (newQty < 999) {
							tagCartTo.setBuyQty(newQty);
							mBuyQty.setText(String.valueOf(newQty));
						} else {
							mGoodsUp.setEnabled(false);
							tagCartTo.setBuyQty(oldQty);
							mBuyQty.setText(String.valueOf(oldQty));
						}

						// 计算费用
						BigDecimal mMoney = new BigDecimal("0.00");
						for (StoreCartTo item : toList) {
							mMoney = mMoney.add(new BigDecimal(item.getBuyQty())
									.multiply(item.getPrice()));
						}
						// Label, currency sign and amount, with the last two given the highlight
						// colour through Html.fromHtml.
						String total = String
								.format("<font>%s</font><font size='21dp' color='#e76055'>%s</font><font size='21dp' color='#e76055'>%s</font>",
										"合计：", "￥", mMoney);
						mBtnTotal.setText(Html.fromHtml(total));
					}
				});

				mGoodsDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any decrease frees the plus button again if the cap had disabled it.
						mGoodsUp.setEnabled(true);
						int oldQty = Integer.parseInt(mBuyQty.getText()
								.toString());
						int newQty = oldQty - 1;
						// Quantity never drops below 1: at 1 a click leaves 1 and disables the
						// minus button until plus is pressed.
						if (newQty >= 1) {
							cartTo.setBuyQty(newQty);
							mBuyQty.setText(String.valueOf(newQty));
						} else {
							cartTo.setBuyQty(oldQty);
							mBuyQty.setText(String.valueOf(oldQty));
							mGoodsDown.setEnabled(false);
						}

						// 计算费用
						BigDecimal mMoney = new BigDecimal("0.00");
						for (StoreCartTo item : toList) {
							mMoney = mMoney.add(new BigDecimal(item.getBuyQty())
							 .multiply(item.getPrice()));
						}
						String total = String
								.format("<font>%s</font><font size='21dp' color='#e76055'>%s</font><font size='21dp' color='#e76055'>%s</font>",
										"合计：", "￥", mMoney);
						mBtnTotal.setText(Html.fromHtml(total));
					}
				});

				mUnitPrice.setText("￥" + cartTo.getPrice());
				if (!TextUtils.isEmpty(cartTo.getImages())) {
					// Images arrive as a semicolon-separated string; only the first path is shown.
					String[] mPath = cartTo.getImages().split(";");
					if (mPath.length > 0) {
						mGoodsIcon.setScaleType(ImageView.ScaleType.FIT_XY);
						displayImage(mGoodsIcon, mPath[0]);
					}
				}
				// Starting total, price × quantity summed over the rows as they are built.
				mMoneyAll = mMoneyAll.add(cartTo.getPrice().multiply(
						new BigDecimal(cartTo.getBuyQty())));
				mLayoutOrder.addView(view);
			}
		}
		// Runs even when there are no items, so the button then shows a total of 0.00.
		String total = String
				.format("<font>%s</font><font size='21dp' color='#e76055'>%s</font><font size='21dp' color='#e76055'>%s</font>",
						"合计：", "￥", mMoneyAll);
		mBtnTotal.setText(Html.fromHtml(total));
	}

	@Override
	protected void onResume() {
		// Re-reads the saved address and phone each time the screen returns to the foreground.
		initData();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the delivery details screen; the values it saves appear through onResume.
		case R.id.layout_user:
			startActivity(new Intent(getThisContext(),
					AiKiaGoodsReceiveActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.place_order_pay:
			// 创建订单
			addOrder();
			break;
		}
	}

	/**
	 * 添加订单
	 */
	private void addOrder() {
		// Builds the request from the quantities as currently changed by the row buttons.
		ShopApi api = ApiClient.create(ShopApi.class);
		// 参数
		StoreOrderParam param = new StoreOrderParam();
		
		// 构造订单项列表
				List<StoreOrderItemParam> itemList = new ArrayList<>();
				
				for (StoreCartTo cartTo : toList) {
					
					StoreOrderItemParam orderParam = new StoreOrderItemParam();
				
					orderParam.setItemSid(cartTo.getItemSid());
					orderParam.setBuyQty(cartTo.getBuyQty());
					// Converts the BigDecimal price to a float through its string form.
					orderParam.setPrice(Float.parseFloat(cartTo.getPrice().toString()));
				
					itemList.add(orderParam);
				}
				param.setOrderItems(itemList);
		
		param.setApartmentSid(mHelper.getSid());
		param.setUserSid(mUserHelper.getSid());
		param.setPhone(mPhone.getText().toString());
		param.setRemark(mEdRemark.getText().toString());
		// The address sent is the apartment name, a space, then the room text shown on screen.
		param.setAddress(mHelper.getApartmentName() + " "
				+ mRoomNo.getText().toString());
		// Progress dialog shown before the request and dismissed in both callbacks;
		// dismissAllowingStateLoss lets it close even after the activity state has been saved.
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "");
		api.addOrder(param, new HttpCallback<MessageTo<StoreOrderMainTo>>(
				getThisContext()) {
			@Override
			public void success(MessageTo<StoreOrderMainTo> msg,
					Response response) {
				dialogFragment.dismissAllowingStateLoss();
				if (msg != null) {
					// A success code of 0 means the order was created; any other code shows the
					// server's message.
					if (msg.getSuccess() == 0) {
						// Drops the ordered items from the shared cart, which also pushes the
						// reduced cart to the server.
						updateStoreCartData.getInstance(getThisContext())
								.remove(toList);
						Intent intent = new Intent(getThisContext(), AiKiaShopPayActivity.class);
						intent.putExtra("orderSid", msg.getData().getOrderSid());
						// Only the first ordered item's sid is passed on.
						intent.putExtra("itemSid", toList.get(0).getItemSid());
						intent.putExtra("type", type);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						AndTools.showToast(getThisContext(), msg.getMessage());
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dialogFragment.dismissAllowingStateLoss();
				super.failure(error);
			}
		});
	}

}
