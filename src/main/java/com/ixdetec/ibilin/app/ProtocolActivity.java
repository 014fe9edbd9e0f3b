/*
 * Shows the disclaimer page in a WebView, following the same steps as the about screen. onCreate
 * binds the views, attaches a progress chrome client, and initData enables JavaScript before
 * loading PROTOCOL_URL with a client that toggles the progress bar. The back button is routed
 * through the activity's own onClick. onDestroy detaches the WebView from its layout, destroys it,
 * and clears the field.
 */
package com.ixdetec.ibilin.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

	private ProgressBar progressBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protcol);
		// Must run before the next line, because webView is null until findById looks it up.
		findById();
		webView.setWebChromeClient(new WebChrome());
		initData();
	}

	private RelativeLayout _layoutProtocol;
	private void findById() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		_layoutProtocol = (RelativeLayout) findViewById(R.id.layout_protocol);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@SuppressLint("setJavaScriptEnabled")
	private void initData() {

		webView.getSettings().setJavaScriptEnabled(true);

		// Called from onCreate on the UI thread, so runOnUiThread runs the Runnable immediately
		// rather than posting it.
		runOnUiThread(new Runnable() {
			public void run() {
				String url = MainApp.DefaultValue.PROTOCOL_URL;
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						progressBar.setVisibility(View.VISIBLE);
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Only hides the bar; unlike onPageStarted, it does not call the
						// superclass method.
						progressBar.setVisibility(View.GONE);
					}

				});
			}
		});

	}


	@Override
	public  void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        _layoutProtocol.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        // Clearing the field after destroy keeps the destroyed view from being reached through
        // this activity.
        webView=null;
    }
	private class WebChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// With no else branch, this callback never hides the bar; only onPageFinished hides
			// it.
			if (newProgress < 200) {
				progressBar.setVisibility(View.VISIBLE);

				progressBar.setProgress(newProgress);
				progressBar.startAnimation(AnimationUtils.loadAnimation(
						getThisContext(), R.anim.progress_animal));
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected String toPageName() {
		// Fixed Chinese page name ("Disclaimer") supplied to the base activity.
		return "免责申明";
	}

}
