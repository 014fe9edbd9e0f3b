package com.ixdetec.ibilin.app.community;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 公告详情
 */
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout layoutNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		findById();
		initData();
	}

	private void findById() {
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		layoutNotice = (RelativeLayout) findViewById(R.id.layout_notice);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@SuppressLint("setJavaScriptEnabled")
	private void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		String noticeSid = getIntent().getStringExtra("mode");
		webView.loadUrl(MainApp.DefaultValue.NOTICE_URL + noticeSid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		layoutNotice.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	protected String toPageName() {
		return "公告详情";
	}
}
