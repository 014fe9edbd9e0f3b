package com.ixdetec.ibilin.app.propertyCenter.express;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 快递代收协议: shows the agreement page; agreeing is remembered under "express_agree" and opens
 * the parcel list.
 */
public class ExpressAgreeActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private ProgressBar mProgress;
    private RelativeLayout layoutWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_agree);
        findById();
        initData();
    }

    private void findById() {
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        layoutWeb = (RelativeLayout) findViewById(R.id.layout_web);
        mWebView = (WebView) findViewById(R.id.webView);
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }

    @SuppressLint("setJavaScriptEnabled")
    private void initData() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.loadUrl(MainApp.DefaultValue.EXPRESS_AGREE_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.btn_agree:
                ConfigUtil.saveBoolean(sp, MainApp.KeyValue.KEY_EXPRESS_AGREE, true);
                Intent intent = new Intent(getThisContext(), ExpressActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        layoutWeb.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "快递代收协议";
    }
}
