/*
 * Full-screen picture viewer. It splits the "path" extra into one zoomable image per page and
 * starts at the "index" extra. A position counter is kept in sync through the page listener, and
 * tapping any image closes the screen.
 */
package com.ixdetec.ibilin.app.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.library.utils.ZoomImageView;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览:"path"是以';'分隔的图片,从第"index"张开始左右翻看,点击图片关闭
 */
public class PictureShowActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TextView mPictureNo;
	private String[] mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_show);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPictureNo = (TextView) findViewById(R.id.pic_no);
		initDatas();
	}

	private void initDatas() {
		// Requires the "path" extra; "a.jpg;b.jpg;c.jpg" gives three pages.
		mPath = getIntent().getStringExtra("path").split(";");
		List<ImageView> list = new ArrayList<>();
		for (String s : mPath) {
			ZoomImageView image = new ZoomImageView(this, null);
			displayImage(image, s);
			image.setOnClickListener(this);
			list.add(image);
		}
		mViewPager.setAdapter(new ImagePagerAdapter(list));
		mViewPager.addOnPageChangeListener(this);
		// ViewPager clamps an index past the last page.
		mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
		// Filled directly because selecting the page that is already current, such as index 0,
		// does not call the listener; index 1 of 3 shows "2/3".
		onPageSelected(mViewPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mPictureNo.setText((position + 1) + "/" + mPath.length);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		// Drops the listener before the views go away.
		mViewPager.clearOnPageChangeListeners();
		super.onDestroy();
	}

	@Override
	protected String toPageName() {
		return "查看大图";
	}
}
