// Stands in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the base of the
// pull-to-refresh views, a vertical layout around the refreshable view with a loading row at each end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mTouchSlop;
	private final float mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing;
	private boolean mDragging;
	private boolean mFromStart;
	private float mStartY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = 64 * getResources().getDisplayMetrics().density;
		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooter = new LoadingLayout(context, "上拉加载更多", "松开加载更多");
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addLoadingLayouts(mHeader, mFooter);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Scrolls the refreshable view to its first (start) or last row, as a user does before pulling. */
	protected abstract void scrollToEdge(boolean start);

	/** Places the two loading rows; by default above and below the refreshable view. */
	protected void addLoadingLayouts(View header, View footer) {
		super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Children declared in layout XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeader.setLastUpdatedLabel(label);
				mFooter.setLastUpdatedLabel(label);
			}
		};
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	/**
	 * Does what the user's gesture does: scrolls to the top (down = true) or the bottom, pulls past
	 * the threshold and lets go. Returns false when the mode does not allow that pull or a refresh is running.
	 */
	public final boolean performPull(boolean down) {
		if (mRefreshing || !(down ? mMode.showStart() : mMode.showEnd())) {
			return false;
		}
		scrollToEdge(down);
		startRefresh(down);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			checkDragStart(ev.getY() - mStartY);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		float dy = ev.getY() - mStartY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging) {
					checkDragStart(dy);
				}
				if (mDragging) {
					(mFromStart ? mHeader : mFooter).showPull(Math.abs(dy) >= mThreshold);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mThreshold
							&& (mFromStart ? dy > 0 : dy < 0)) {
						startRefresh(mFromStart);
					} else {
						(mFromStart ? mHeader : mFooter).setVisibility(GONE);
					}
				}
				return true;
		}
		return false;
	}

	private void checkDragStart(float dy) {
		if (dy > mTouchSlop && mMode.showStart() && isReadyForPullStart()) {
			mDragging = true;
			mFromStart = true;
		} else if (dy < -mTouchSlop && mMode.showEnd() && isReadyForPullEnd()) {
			mDragging = true;
			mFromStart = false;
		}
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).showRefreshing();
		(fromStart ? mFooter : mHeader).setVisibility(GONE);
		if (!fromStart) {
			scrollToEdge(false);
		}
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (fromStart) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}

	private static class LoadingLayout extends LinearLayout {

		private final TextView mLabel;
		private final TextView mSubLabel;
		private final String mPullLabel;
		private final String mReleaseLabel;

		LoadingLayout(Context context, String pullLabel, String releaseLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			mLabel = new TextView(context);
			mSubLabel = new TextView(context);
			mSubLabel.setTextSize(12);
			mSubLabel.setVisibility(GONE);
			addView(mLabel);
			addView(mSubLabel);
			setVisibility(GONE);
		}

		void showPull(boolean release) {
			mLabel.setText(release ? mReleaseLabel : mPullLabel);
			setVisibility(VISIBLE);
		}

		void showRefreshing() {
			mLabel.setText("正在加载...");
			setVisibility(VISIBLE);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}
	}
}
