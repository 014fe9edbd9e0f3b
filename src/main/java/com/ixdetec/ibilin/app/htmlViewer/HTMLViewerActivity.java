/*
 * Splash screen that shows the page whose URL arrives as the intent data. After the "delayTime"
 * extra in milliseconds it opens MainActivity and finishes. onDestroy cancels the pending
 * runnable, so leaving early does not launch the main page.
 */
package com.ixdetec.ibilin.app.htmlViewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 启动页:显示下载到本地的页面delayTime毫秒,然后进入主页面
 */
public class HTMLViewerActivity extends BaseActivity {

	private WebView webView;
	private FrameLayout layoutHtml;
	private Handler mHandler = new Handler();

	private Runnable openMain = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(HTMLViewerActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_viewer);
		layoutHtml = (FrameLayout) findViewById(R.id.layout_html);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getData().toString());
		// A missing "delayTime" extra defaults to 0, so the main page opens on the next message
		// loop pass.
		mHandler.postDelayed(openMain, getIntent().getIntExtra("delayTime", 0));
	}

	@Override
	protected void onDestroy() {
		// Removed first so the runnable cannot start MainActivity after this activity is gone.
		mHandler.removeCallbacks(openMain);
		super.onDestroy();
		// The WebView is detached from its parent before destroy is called.
		layoutHtml.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	protected String toPageName() {
		return "启动页";
	}
}
