/*
 * Web page of one notice, with a fixed title and a URL built from the "mode" sid.
 */
package com.ixdetec.ibilin.app.community;

import android.os.Bundle;

import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.WebViewActivity;

/**
 * 公告详情: the notice's web page (NOTICE_URL + the notice sid in "mode").
 */
public class NoticeDetailActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate; the page title is then ignored because the title view is no
		// longer empty.
		setTitleText("公告详情");
	}

	@Override
	protected String getUrl() {
		return MainApp.DefaultValue.NOTICE_URL + getIntent().getStringExtra("mode");
	}

	@Override
	protected String toPageName() {
		return "公告详情";
	}
}
