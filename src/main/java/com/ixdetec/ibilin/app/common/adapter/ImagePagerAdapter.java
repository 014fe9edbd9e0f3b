/*
 * Pager that adds the prepared image view for a position to the container and removes it again
 * when the page is destroyed.
 */
package com.ixdetec.ibilin.app.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager over ready-made image views, one page each.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private List<ImageView> mViews;

	public ImagePagerAdapter(List<ImageView> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself, as instantiateItem returns it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = mViews.get(position);
		// The same instance is reused, so it must have no other parent, which destroyItem ensures.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
