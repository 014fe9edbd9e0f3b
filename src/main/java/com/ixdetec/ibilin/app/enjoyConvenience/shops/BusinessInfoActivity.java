/*
 * Shows a shop's details from the StoreTo passed as "mode": its icon, name, category, hours,
 * address, phone, good and bad counts, and an HTML description in a WebView.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.ihome.module.store.StoreTo;
import com.mivilia.library.utils.HtmlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 商家信息
 */
public class BusinessInfoActivity extends BaseActivity implements View.OnClickListener {

	private StoreTo storeTo;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info);
		storeTo = (StoreTo) getIntent().getSerializableExtra("mode");
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		initDatas();
	}

	private void initDatas() {
		// Fills the header views. The good and bad counts go through String.valueOf, because
		// TextView.setText(int) would treat a number as a string resource id.
		ImageLoader.getInstance().displayImage(MainApp.getImagePath(storeTo.getBusinessIcon()),
				(ImageView) findViewById(R.id.business_icon), MainApp.mShopOptions);
		((TextView) findViewById(R.id.business_name)).setText(storeTo.getBusinessName());
		((TextView) findViewById(R.id.category_name)).setText(storeTo.getCategoryName());
		((TextView) findViewById(R.id.business_time)).setText(storeTo.getBusinessHours());
		((TextView) findViewById(R.id.tv_address)).setText(storeTo.getBusinessAdd());
		((TextView) findViewById(R.id.mobile)).setText(storeTo.getTelphone());
		((TextView) findViewById(R.id.praise_qty)).setText(String.valueOf(storeTo.getGood()));
		((TextView) findViewById(R.id.fall_qty)).setText(String.valueOf(storeTo.getBad()));
		// With no description, the WebView is left unloaded.
		if (!TextUtils.isEmpty(storeTo.getContentsDesc())) {
			// Wraps the description in a page with no margins whose images shrink to the screen
			// width. "%%" is String.format's escape for a literal percent sign.
			String html = String.format("<html><head><style>img{max-width:100%%;height:auto !important;width:auto !important;};</style></head><body style='margin:0; padding:0;'>%s</body></html>", storeTo.getContentsDesc());
			webView.loadDataWithBaseURL(null, HtmlUtil.formatHtml(html), "text/html", "UTF-8", null);
		}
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
	protected void onDestroy() {
		// The WebView is destroyed before the activity, so it releases its resources along with
		// the page.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected String toPageName() {
		return "商家信息";
	}
}
