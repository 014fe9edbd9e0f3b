// Stands in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a pull-to-refresh ListView.
// Its loading rows are the list's header and footer, so the first data row is at position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setVisibility(View.VISIBLE);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void addLoadingLayouts(View header, View footer) {
		FrameLayout headerFrame = new FrameLayout(getContext());
		headerFrame.addView(header);
		getRefreshableView().addHeaderView(headerFrame, null, false);
		FrameLayout footerFrame = new FrameLayout(getContext());
		footerFrame.addView(footer);
		getRefreshableView().addFooterView(footerFrame, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		return lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int last = lv.getChildCount() - 1;
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& (last < 0 || lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	@Override
	protected void scrollToEdge(boolean start) {
		ListView lv = getRefreshableView();
		lv.setSelection(start ? 0 : lv.getCount() - 1);
	}
}
