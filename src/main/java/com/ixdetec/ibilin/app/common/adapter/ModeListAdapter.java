/*
 * Base list adapter: callers hand it a list with setList, and the count and items come from that
 * list. Subclasses write getView using mContext, mList and the shared image loader and user
 * helper.
 */
package com.ixdetec.ibilin.app.common.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.mivilia.common.helper.UserInfoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Base list adapter over a list of models; subclasses supply getView.
 */
public abstract class ModeListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected UserInfoHelper mUserHelper;

	public ModeListAdapter(Context context) {
		mContext = context;
		mUserHelper = UserInfoHelper.getInstance(context);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
	 */
	public void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// Assumes setList ran; getCount keeps a null list from being indexed.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	protected int getScreenWidthPixels(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
