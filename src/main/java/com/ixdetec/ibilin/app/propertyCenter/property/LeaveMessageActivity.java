package com.ixdetec.ibilin.app.propertyCenter.property;

import android.os.Bundle;

import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.WebViewActivity;

/**
 * 留言: the online service conversation page (CHAT_URL + "Sid") that a message push opens.
 */
public class LeaveMessageActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("留言");
	}

	@Override
	protected String getUrl() {
		// The "Sid" extra is appended to CHAT_URL as it is, with no encoding.
		return MainApp.DefaultValue.CHAT_URL + getIntent().getStringExtra("Sid");
	}

	@Override
	protected String toPageName() {
		return "留言";
	}
}
