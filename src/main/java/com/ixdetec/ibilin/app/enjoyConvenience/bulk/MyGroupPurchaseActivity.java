package com.ixdetec.ibilin.app.enjoyConvenience.bulk;

import android.os.Bundle;
import android.view.View;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 我的团购
 */
public class MyGroupPurchaseActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group_purchase);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "我的团购";
	}
}
