/*
 * Shows the survey page at VOTE_URL followed by the "voteSid" extra, so a missing extra appends
 * the text null. The title is set after the parent's onCreate.
 */
package com.ixdetec.ibilin.app.propertyCenter;

import android.os.Bundle;

import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.WebViewActivity;

/**
 * 业主调查详情: the survey's web page (VOTE_URL + "voteSid").
 */
public class VoteDetailActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("业主调查");
	}

	@Override
	protected String getUrl() {
		return MainApp.DefaultValue.VOTE_URL + getIntent().getStringExtra("voteSid");
	}

	@Override
	protected String toPageName() {
		return "业主调查详情";
	}
}
