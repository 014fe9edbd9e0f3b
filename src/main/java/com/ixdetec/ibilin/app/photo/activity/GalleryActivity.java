/*
 * Pages through the shared Bimp.tempSelectBitmap list starting at the "ID" extra, with
 * "position/total" as the title, and lets the user delete the current picture. Each delete removes
 * the picture from the shared list and rebuilds every page. Once anything has been deleted,
 * leaving goes through AlbumActivity.backToPublish instead of a plain back.
 */
package com.ixdetec.ibilin.app.photo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.library.utils.ZoomImageView;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.adapter.ImagePagerAdapter;
import com.ixdetec.ibilin.app.photo.util.Bimp;
import com.ixdetec.ibilin.app.photo.util.ImageItem;
import com.ixdetec.ibilin.app.photo.util.PublicWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片预览:从第"ID"张开始翻看,可删除;删过图片则按"flag"回到重建的发布页
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TextView mTitle;
	private String mFlag;
	private boolean mChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		PublicWay.activityList.add(this);
		mFlag = getIntent().getStringExtra("flag");
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.addOnPageChangeListener(this);
		setPages(getIntent().getIntExtra("ID", 0));
	}

	private void setPages(int index) {
		List<ImageView> list = new ArrayList<>();
		for (ImageItem item : Bimp.tempSelectBitmap) {
			ZoomImageView image = new ZoomImageView(this, null);
			// Paths containing "storage" show the bitmap already decoded into the item; any other
			// path, such as an uploaded key, goes through displayImage.
			if (item.getImagePath().contains("storage")) {
				image.setImageBitmap(item.getBitmap());
			} else {
				displayImage(image, item.getImagePath());
			}
			list.add(image);
		}
		mViewPager.setAdapter(new ImagePagerAdapter(list));
		// ViewPager clamps the index. Deleting the last of 3 pages calls setPages(2) with 2 pages
		// left, which lands on index 1 titled 2/2.
		mViewPager.setCurrentItem(index);
		// Called directly so the title is set even when no page change is reported.
		onPageSelected(mViewPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.delete:
			int index = mViewPager.getCurrentItem();
			Bimp.tempSelectBitmap.remove(index);
			mChanged = true;
			// Deleting the only picture leaves nothing to show. mChanged is already set, so
			// onBackPressed returns to the publish screen.
			if (Bimp.tempSelectBitmap.isEmpty()) {
				onBackPressed();
			} else {
				setPages(index);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mChanged) {
			AlbumActivity.backToPublish(this, mFlag);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mTitle.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		mViewPager.clearOnPageChangeListeners();
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected String toPageName() {
		return "图片预览";
	}
}
