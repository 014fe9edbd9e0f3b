/*
 * Shows the agreement page from EXPRESS_AGREE_URL inside activity_express_agree. The agree button
 * stores KEY_EXPRESS_AGREE as true in sp, opens ExpressActivity and finishes this screen.
 */
package com.ixdetec.ibilin.app.propertyCenter.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.WebViewActivity;

/**
 * 快递代收协议: shows the agreement page; agreeing is remembered under "express_agree" and opens
 * the parcel list.
 */
public class ExpressAgreeActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigUtil.saveBoolean(sp, MainApp.KeyValue.KEY_EXPRESS_AGREE, true);
                Intent intent = new Intent(getThisContext(), ExpressActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing after the start removes the agreement from the back stack, so back
                // from the parcel list skips it.
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_express_agree;
    }

    @Override
    protected String getUrl() {
        return MainApp.DefaultValue.EXPRESS_AGREE_URL;
    }

    @Override
    protected String toPageName() {
        return "快递代收协议";
    }
}
