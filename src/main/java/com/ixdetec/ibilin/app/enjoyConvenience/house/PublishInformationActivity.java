/*
 * Lets the user pick what to publish, a sale, a whole rent or a roommate search, and opens the
 * matching publish page as a new entry.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.photo.util.Bimp;

/**
 * 发布租售信息:选择出售、整套出租或找室友,打开对应的新发布页
 */
public class PublishInformationActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_information);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		findViewById(R.id.layout_sale).setOnClickListener(this);
		findViewById(R.id.layout_whole_rent).setOnClickListener(this);
		findViewById(R.id.layout_roommates).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.zoom_enter, R.anim.slide_out_right);
			break;
		case R.id.layout_sale:
			publish(PublishPerfectSaleInformationActivity.class);
			break;
		case R.id.layout_whole_rent:
			publish(PublishPerfectWholeRentActivity.class);
			break;
		case R.id.layout_roommates:
			publish(PublishPerfectRoommatesActivity.class);
			break;
		}
	}

	/**
	 * 新发布:清掉上次留下的草稿和图片
	 */
	private void publish(Class<?> cls) {
		// The "property" key and Bimp.tempSelectBitmap are shared with the publish pages. Emptying
		// both first keeps a new listing from picking up an earlier draft or photos.
		// HouseRentSaleDetailActivity clears the same two before editing.
		ConfigUtil.saveString(sp, "property", "");
		Bimp.tempSelectBitmap.clear();
		// The new page gets no "mode" extra, unlike the edit path, which passes the listing.
		startActivity(new Intent(this, cls));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected String toPageName() {
		return "发布租售信息";
	}
}
