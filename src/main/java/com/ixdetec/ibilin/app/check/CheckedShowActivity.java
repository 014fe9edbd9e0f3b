/*
 * Detail page of one query item: shows its name in the title and the body, and its image from the
 * server.
 */
package com.ixdetec.ibilin.app.check;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.ihome.module.query.HomeQueryTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 查一查的某一项
 */
public class CheckedShowActivity extends BaseActivity implements View.OnClickListener {

	private HomeQueryTo mQueryTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checked_show);
		// Requires a HomeQueryTo in the "mode" extra; findById reads it right away.
		mQueryTo = (HomeQueryTo) getIntent().getSerializableExtra("mode");
		findById();
	}

	private void findById() {
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(mQueryTo.getQueryName());
		((TextView) findViewById(R.id.tv_query_name)).setText(mQueryTo.getQueryName());
		// The stored image name gets ".png" appended before getImagePath, so "water" becomes
		// "water.png".
		displayImage((ImageView) findViewById(R.id.iv_query_image), mQueryTo.getQueryImage() + ".png");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			// The fade transition is applied after the back press.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "查一查详情";
	}
}
