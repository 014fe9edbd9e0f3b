/*
 * Shows a payment page in a WebView for the order given in the intent. The page is loaded by a
 * form POST of the order's sid, the user's sid and the type "shop", sent to a URL built from the
 * PayPartnerTo's pay path. A loading dialog is shown as each page starts and dismissed when it
 * finishes. The back arrow does not close the screen; it opens the goods detail, cart or order
 * list screen chosen by the "type" extra, clearing any activities above it.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mivilia.ihome.module.bill.PayPartnerTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

/**
 * 支付账单界面
 */
public class AiKiaPayBillActivity extends BaseActivity implements View.OnClickListener {

    private PayPartnerTo payPartnerTo = null;
    private WebView mWebView;
    private RelativeLayout layoutBill;

    /**
     * Bill sid sent as orderSid in the POST body.
     */
    private String _billSid = "";
    /**
     * Passed back to the goods detail screen when the type is "detail".
     */
    private String _itemSid = "";
    /**
     * Decides where the back arrow goes: "detail", "cart" or "order".
     */
    private String mType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising_show);
        findById();
        getIntentData();
        initializeData();
    }

    /**
     * 绑定控件
     */
    private void findById() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webView);
        layoutBill = (RelativeLayout) findViewById(R.id.layout_adv);
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        // The "payPartner" extra must be present, since initializeData reads its pay URL without a
        // check.
        payPartnerTo = (PayPartnerTo) getIntent().getSerializableExtra("payPartner");
        _billSid = getIntent().getStringExtra("billSid");
        _itemSid = getIntent().getStringExtra("itemSid");
        mType = getIntent().getStringExtra("type");
    }

    /**
     * 初始化界面数据
     */
    @SuppressLint({"setJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void initializeData() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();  //取控件当前的布局参数
        // The WebView is moved up by 50 dp converted to pixels; at a density of 2.0 this gives a
        // top margin of -100.
        param.topMargin = -(int) (50 * density); //设置webView的上边距
        mWebView.setLayoutParams(param);  //将上面的设置应用到mWebView
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KITKAT and later, cached content is used when available before going to the
            // network.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                super.shouldOverrideUrlLoading(view, url);
                // Every link is loaded inside this WebView and returning true stops it from being
                // handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Dismissing first means a page that starts before the previous one finishes does
                // not call show on a dialog that is already showing.
                dialogFragment.dismissAllowingStateLoss();
                dialogFragment.show(getSupportFragmentManager(), "");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        // Form body, e.g. orderSid=B1&userSid=U1&type=shop, where B1 is the bill sid and U1 the
        // user sid.
        String mPostData = String.format("orderSid=%s&userSid=%s&type=%s", _billSid, mUserHelper.getSid(), "shop");
        String url = "https://203.0.113.10:9000/ihome/" + payPartnerTo.getPayUrl();
        Log.d("-----url------", url);

        // The body is sent as a POST using the platform's default charset.
        mWebView.postUrl(url, mPostData.getBytes());
        JavaScriptInterface jsInterface = new JavaScriptInterface(this);
        // Pages can reach this object from JavaScript under the name "android".
        mWebView.addJavascriptInterface(jsInterface, "android");

    }


    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before it is destroyed.
        layoutBill.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Any other type value makes the back arrow do nothing.
                if (TextUtils.equals(mType, "detail")) {
                    // 清空之前的堆栈的Activity
                    Intent intent = new Intent(getThisContext(), AiKiaGoodsDetailsActivity.class);
                    intent.putExtra("itemSid", _itemSid);
                    intent.putExtra("tag", "tag");
                    // If the target screen is already in the back stack, CLEAR_TOP removes every
                    // activity above it, including this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (TextUtils.equals(mType, "cart")) {
                    Intent intent = new Intent(getThisContext(), ShoppingCartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (TextUtils.equals(mType, "order")) {
                    Intent intent = new Intent(getThisContext(), MyOrderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                break;
        }
    }


    private class JavaScriptInterface {
        private Activity mActivity;

        public JavaScriptInterface(Activity mActivity) {
            this.mActivity = mActivity;
        }

        public void dataChange() {
        }


    }


}
