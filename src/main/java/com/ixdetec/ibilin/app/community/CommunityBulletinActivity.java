package com.ixdetec.ibilin.app.community;

import android.os.Bundle;
import android.view.View;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 小区公告
 */
public class CommunityBulletinActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_bulletin);
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "小区公告";
	}
}
