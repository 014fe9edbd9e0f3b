/*
 * Base for screens with a title bar and a pull-to-refresh list in a fixed layout; onCreate sets
 * that layout and init wires the views. Pulling down resets the page to 0 and calls refreshList.
 * Pulling up advances the page and calls moreList. Both default to the abstract setList, which a
 * subclass implements to load the given page.
 */
package com.ixdetec.ibilin.app.base;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdetec.ibilin.R;

/**
 * 带标题栏和下拉刷新列表的页面基类
 * 下拉调用refreshList(0),上拉调用moreList(下一页)
 */
public abstract class BaseListActivity<T> extends BaseActivity {

	/** 标题栏 */
	protected View mLayoutTitle;
	protected Button btnLeft;
	protected Button btnRight;
	protected TextView mTitle;
	/** 无数据提示 */
	protected TextView mTip;
	protected PullToRefreshListView mPullToRefreshListView;
	protected ListView mList;
	/** 当前页 */
	private int mPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here, so subclasses should not call setContentView themselves.
		setContentView(R.layout.base_list_activity);
		init();
	}

	public void init() {
		mLayoutTitle = findViewById(R.id.base_list_title_layout);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		mTitle = (TextView) findViewById(R.id.base_list_title);
		mTip = (TextView) findViewById(R.id.base_list_tip);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.base_list_view);
		// BOTH enables pull-down and pull-up on the list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mList = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新" + getUpdateLabel());
				mPageIndex = 0;
				refreshList(mPageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新" + getUpdateLabel());
				// Pages count up from the last pull: after a pull-down, three pull-ups request
				// pages 1, 2 and 3.
				mPageIndex = mPageIndex + 1;
				moreList(mPageIndex);
			}
		});
	}

	private String getUpdateLabel() {
		// Current time, formatted as a short date and time, for the last-updated label.
		return DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	/**
	 * 加载第step页,0为重新加载
	 */
	public abstract void setList(int step);

	/**
	 * 下拉刷新
	 */
	public void refreshList(int step) {
		setList(step);
	}

	/**
	 * 上拉加载更多
	 */
	public void moreList(int step) {
		setList(step);
	}
}
