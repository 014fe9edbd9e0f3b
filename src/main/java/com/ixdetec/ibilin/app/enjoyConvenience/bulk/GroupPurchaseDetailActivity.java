/*
 * Loads one group-purchase offer by the sid extra and shows its quantity, remaining time and HTML
 * description in a WebView. initDatas shows a progress dialog, requests the offer through
 * PurchaseApi and fills the views in the success callback. The appointment button then passes the
 * loaded GroupPurchaseTo to AppointmentActivity. The text "团购已结束" returned as the remaining time
 * marks an ended offer: it disables the button, and checking refuses to open the booking screen.
 * onDestroy detaches and destroys the WebView.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.bulk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.PurchaseApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.purchase.GroupPurchaseTo;
import com.mivilia.library.utils.HtmlUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupPurchaseDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView purchaseQty, dueDate;
	private WebView webView;
	private Button btnAppointment;
	private String html = "";
	private String purchaseSid = "";
	private GroupPurchaseTo purchaseTo;
	private RelativeLayout layoutDetail;
	/**
	 * Optional extra; BulkActivity sends only sid, so this is null when the screen is opened from
	 * the list.
	 */
	private String flag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouppurchase_detail);
		findById();
		initIntentDatas();
		initDatas();
	}
	private void findById() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		purchaseQty = (TextView) findViewById(R.id.purchaseQty);
		TextView tvNumber = (TextView) findViewById(R.id.number);
		tvNumber.setVisibility(View.INVISIBLE);
		btnAppointment = (Button) findViewById(R.id.btn_appointment);
		btnAppointment.setOnClickListener(this);
		dueDate = (TextView) findViewById(R.id.due_date);
		webView = (WebView) findViewById(R.id.webView);
		layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
	}
	private void initIntentDatas() {
		purchaseSid = getIntent().getStringExtra("sid");
		flag = getIntent().getStringExtra("flag");
	}
	@SuppressLint("setJavaScriptEnabled")
	private void initDatas() {
		PurchaseApi api = ApiClient.create(PurchaseApi.class);
		final CustomDialogFragment customDialog = new CustomDialogFragment();
		customDialog.show(getSupportFragmentManager(), "");
		api.findGroupPurchaseBySid(purchaseSid, new HttpCallback<MessageTo<GroupPurchaseTo>>(getThisContext()) {
			@SuppressLint("SetTextI18n")
			@Override
			public void success(MessageTo<GroupPurchaseTo> msg, Response response) {
				customDialog.dismissAllowingStateLoss();
				// A null reply or null data leaves every view as laid out and keeps purchaseTo
				// null, so a tap on the booking button does nothing.
				if (msg != null) {
					if (msg.getSuccess() == 0) {
						purchaseTo = msg.getData();
						WebSettings webSettings = webView.getSettings();
						webSettings.setJavaScriptEnabled(true);
						if (purchaseTo != null) {
							purchaseQty.setText(purchaseTo.getPurchaseQty() + "");
							// Both branches show the remaining-time text; only the button state
							// differs.
							if (!TextUtils.equals(purchaseTo.getReminTime(), "团购已结束")) {
								dueDate.setText(purchaseTo.getReminTime());
								btnAppointment.setEnabled(true);
							} else {
								dueDate.setText(purchaseTo.getReminTime());
								btnAppointment.setEnabled(false);
							}
							// %% is an escaped percent sign for String.format. The style caps
							// images at the WebView width and keeps their aspect ratio, and the
							// description is inserted into the body unchanged.
							html = String.format("<html><head><style>img{max-width:100%%;height:auto !important;width:auto !important;};</style></head><body style='margin:0; padding:0;'>%s</body></html>", purchaseTo.getPurchaseDesc());
							webSettings.setDefaultTextEncodingName("UTF-8");
							// Passing UTF-8 both here and as the default encoding keeps non-ASCII
							// description text intact.
							webView.loadDataWithBaseURL(null, HtmlUtil.formatHtml(html), "text/html", "UTF-8", null);
						}
					} else {
						Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
			@Override
			public void failure(RetrofitError error) {
				customDialog.dismissAllowingStateLoss();
				super.failure(error);
			}
		});
		// Runs as soon as the request is queued, not after its reply. With flag "detail",
		// MyGroupPurchaseActivity therefore opens on top while this screen is still loading behind
		// it.
		if (!TextUtils.isEmpty(flag)) {
			if (TextUtils.equals(flag, "detail")) {
				startActivity(new Intent(getThisContext(), MyGroupPurchaseActivity.class));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			// The slide animation replaces the default exit animation when this screen closes.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.btn_appointment:
			// purchaseTo is null until the request succeeds; a tap before then does nothing.
			if (purchaseTo != null && !checking()) {
				Intent intent = new Intent(getThisContext(), AppointmentActivity.class);
				intent.putExtra("mode", purchaseTo);
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	protected Context getThisContext() {
		return GroupPurchaseDetailActivity.this;
	}
	private boolean checking() {
		// Returns true after showing a toast when the offer has ended, so the caller proceeds only
		// on false; purchaseTo must already be non-null.
		boolean CHECKING = true;
		if (TextUtils.equals(purchaseTo.getReminTime(), "团购已结束")) {
			Toast.makeText(GroupPurchaseDetailActivity.this, "活动已结束，无法预约", Toast.LENGTH_LONG).show();
		} else {
			CHECKING = false;
		}
		return CHECKING;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its parent and emptied before destroy is called.
		layoutDetail.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}
	
	@Override
	protected String toPageName() {
		return "团购详情页";
	}
}
