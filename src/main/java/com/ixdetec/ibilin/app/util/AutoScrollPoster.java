/*
 * addItems replaces the ads and refreshes the adapter, and for two or more ads it jumps to a page
 * far from zero. PosterAdapter then reports Integer.MAX_VALUE pages, so swiping has no practical
 * end either way. startAutoScroll posts mScrollTask, which advances one page with animation and
 * reposts itself every mInterval ms. It keeps running until stopScroll or a later startAutoScroll
 * removes it.
 */
package com.ixdetec.ibilin.app.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetec.ibilin.app.MainApp;
import com.mivilia.ihome.module.common.AdInfoTo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播的广告图:页码对广告数取模,startAutoScroll后定时翻到下一页
 */
public class AutoScrollPoster extends ViewPager {

	private final List<AdInfoTo> mItems = new ArrayList<>();
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;
	private int mInterval;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1, true);
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollPoster(Context context) {
		this(context, null);
	}

	public AutoScrollPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PosterAdapter());
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType;
	}

	public void addItems(List<AdInfoTo> items) {
		mItems.clear();
		mItems.addAll(items);
		getAdapter().notifyDataSetChanged();
		// 从中间开始,左右都能滑动
		if (mItems.size() > 1) {
			// With 3 ads the start page is 3000, and 3000 % 3 = 0. So the first ad shows, with
			// thousands of pages on each side.
			setCurrentItem(mItems.size() * 1000, false);
		}
	}

	/**
	 * 每隔interval毫秒翻一页
	 */
	public void startAutoScroll(int interval) {
		mInterval = interval;
		// Removing the task first keeps repeated calls from stacking timers. With one ad or none,
		// nothing is posted.
		removeCallbacks(mScrollTask);
		if (mItems.size() > 1) {
			postDelayed(mScrollTask, interval);
		}
	}

	public void stopScroll() {
		removeCallbacks(mScrollTask);
	}

	private class PosterAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One ad, or none, gives the real count, so a single ad cannot be swiped past.
			return mItems.size() > 1 ? Integer.MAX_VALUE : mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so the pages show the
			// new list after addItems.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(mScaleType);
			// Only reached with at least one item, since getCount is zero for an empty list.
			AdInfoTo item = mItems.get(position % mItems.size());
			ImageLoader.getInstance().displayImage(MainApp.getImagePath(item.getAdImage()), imageView, MainApp.mDefaultExpress);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
