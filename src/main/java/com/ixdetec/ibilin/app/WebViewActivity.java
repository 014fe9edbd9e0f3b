/*
 * Shows one web page with JavaScript on, a progress bar and a back button; subclasses change the
 * page through getUrl and the layout through getLayoutId. onCreate sets the layout and looks up
 * views, then initData configures the WebView and loads getUrl(). Both overrides therefore run
 * during super.onCreate and cannot rely on fields a subclass sets afterwards.
 */
package com.ixdetec.ibilin.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 推送过来的网页, and the base of the screens that show one web page
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;
	private TextView mTitle;
	private RelativeLayout layoutWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		findById();
		initData();
	}

	private void findById() {
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_title);
		layoutWeb = (RelativeLayout) findViewById(R.id.layout_web);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@SuppressLint("setJavaScriptEnabled")
	private void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar shows from page start until page finish, and onProgressChanged fills it
				// in between.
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

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title is used only while the title view is empty, so a title set with
				// setTitleText keeps priority.
				if (mTitle.length() == 0) {
					mTitle.setText(title);
				}
				super.onReceivedTitle(view, title);
			}
		});
		webView.loadUrl(getUrl());
	}

	protected int getLayoutId() {
		return R.layout.activity_web_view;
	}

	/** The page to show: the "url" extra; the screens that show one page of the server name their own. */
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	protected void setTitleText(String title) {
		mTitle.setText(title);
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history and leaves the screen only when there is none; the
		// back icon goes through the same path.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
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
		// The WebView is detached from its parent and its children removed before it is destroyed.
		layoutWeb.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	protected String toPageName() {
		return "网页";
	}
}
