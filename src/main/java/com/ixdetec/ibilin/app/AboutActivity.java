/*
 * Shows the about page in a WebView. onCreate inflates the layout, binds the views and back button
 * in findById, and installs a progress-reporting chrome client. initDatas then enables JavaScript,
 * adds a client that shows or hides the progress bar as pages start and finish, and loads
 * ABOUT_URL with the installed version name appended. onDestroy detaches the WebView from its
 * layout before destroying it.
 */
package com.ixdetec.ibilin.app;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

public class AboutActivity extends BaseActivity {

	private ProgressBar progressBar; 
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must run before the next line, because webView stays null until findById looks it up.
		findById();
		webView.setWebChromeClient(new WebChrome());
		initDatas();
	}

	private RelativeLayout _layoutAbout;

	
	
	
	private void findById() {
		mBack=(ImageView)findViewById(R.id.iv_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);
		_layoutAbout = (RelativeLayout) findViewById(R.id.layout_about);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@SuppressLint("setJavaScriptEnabled")
	private void initDatas() {
		webView.getSettings().setJavaScriptEnabled(true);
		// ABOUT_URL ends with a version query parameter, so the installed version name becomes
		// that parameter's value.
		String url =MainApp.DefaultValue.ABOUT_URL+getVersion();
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

		webView.loadUrl(url);
	}

	private class WebChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// On each progress update the bar is made visible, set to the reported value, and its
			// animation is restarted from the resource.
			if (newProgress < 200) {
				progressBar.setVisibility(View.VISIBLE);

				progressBar.setProgress(newProgress);
				progressBar.startAnimation(AnimationUtils.loadAnimation(
						getThisContext(), R.anim.progress_animal));
			} else {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public String getVersion() {
		// Stays null if the package lookup throws; the exception is only printed, and null is
		// returned.
		String versionName=null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its parent layout before it is cleared and destroyed, so the
		// view tree never holds a destroyed view.
		_layoutAbout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	protected String toPageName() {
		// Fixed Chinese page name ("About us") supplied to the base activity.
		return "关于我们";
	}

}
