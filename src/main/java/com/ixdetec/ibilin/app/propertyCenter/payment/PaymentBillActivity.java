/*
 * Opens the pay partner's page for one bill by posting form data to PAY_BILL_PATH plus the
 * partner's pay URL. The page loads in a WebView that keeps every link inside it and shows loading
 * progress. The bill sid, partner and type come from intent extras, and the user sid comes from
 * mUserHelper. Back always finishes this screen, and for a property bill it first reopens that
 * bill's detail screen.
 */
package com.ixdetec.ibilin.app.propertyCenter.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilia.ihome.module.bill.PayPartnerTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 支付账单界面: the pay partner's web page for a property bill, posted with the bill, the user and
 * the "type" extra.
 */
public class PaymentBillActivity extends BaseActivity implements View.OnClickListener {

    private PayPartnerTo payPartnerTo = null;
    private WebView mWebView;
    private ProgressBar mProgress;
    private RelativeLayout layoutWeb;

    private String _billSid = "";
    private String mType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findById();
        // Must run before initializeData, which builds the request from these extras.
        getIntentData();
        initializeData();
    }

    private void findById() {
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("支付");
        layoutWeb = (RelativeLayout) findViewById(R.id.layout_web);
        mWebView = (WebView) findViewById(R.id.webView);
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }

    private void getIntentData() {
        payPartnerTo = (PayPartnerTo) getIntent().getSerializableExtra("payPartner");
        _billSid = getIntent().getStringExtra("billSid");
        mType = getIntent().getStringExtra("type");
    }

    @SuppressLint("setJavaScriptEnabled")
    private void initializeData() {
        // The pay page brings its own title bar; it is moved up under ours, as the shop's pay page does.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Converts 50 dp to pixels; at density 2.0 the margin is -100 px.
        param.topMargin = -(int) (50 * metric.density);
        mWebView.setLayoutParams(param);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, cached resources are used whenever present, even if expired, and the
            // network is used only otherwise.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar appears at each page start and hides when the page finishes;
                // onProgressChanged below fills it from 0 to 100.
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
        // Values are inserted as they are. Bill B1, user U1 and type property_bill give
        // orderSid=B1&userSid=U1&type=property_bill, and a missing extra becomes the text null.
        String mPostData = String.format("orderSid=%s&userSid=%s&type=%s", _billSid, mUserHelper.getSid(), mType);
        mWebView.postUrl(MainApp.DefaultValue.PAY_BILL_PATH + payPartnerTo.getPayUrl(), mPostData.getBytes());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Only property bills go back to their detail screen; other types just finish.
                if (TextUtils.equals(mType, "property_bill")) {
                    // Back to the bill, which reloads its state when it resumes
                    Intent intent = new Intent(getThisContext(), PaymentDetailActivity.class);
                    intent.putExtra("billSid", _billSid);
                    // CLEAR_TOP removes screens above an existing detail screen in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached from the layout first, because WebView.destroy is meant for a view already
        // removed from the view tree.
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
        return "物业账单支付";
    }
}
