// Stands in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): the menu lies behind the content;
// showing it moves the content right, leaving the behind offset of the content in view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMarginWidth;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mScrollScale = 0.33f;
	private float mFadeDegree;
	private boolean mSlidingEnabled = true;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mOpen;
	private float mOffset;
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		mAbove.setBackground(a.getDrawable(0));
		a.recycle();
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(INVISIBLE);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void showMenu() {
		mOpen = true;
		settle();
	}

	public void showContent() {
		mOpen = false;
		settle();
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void settle() {
		setOffset(mOpen ? getMenuWidth() : 0);
		mBehind.setVisibility(mOpen ? VISIBLE : INVISIBLE);
	}

	private void setOffset(float x) {
		mOffset = x;
		mAbove.setTranslationX(x);
		mBehind.setTranslationX(-(getMenuWidth() - x) * mScrollScale);
		if (x > 0) {
			mBehind.setVisibility(VISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mDragging) {
			settle();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int offset = (int) mOffset;
		int menuWidth = getMenuWidth();
		if (offset <= 0) {
			return;
		}
		if (mFadeDegree > 0 && menuWidth > 0) {
			mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (1 - mOffset / menuWidth)), 0, 0, 0));
			canvas.drawRect(0, 0, offset, getHeight(), mFadePaint);
		}
		if (mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds(offset - mShadowWidth, 0, offset, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownOffset = mOffset;
				mDragging = false;
				mTracking = mOpen ? ev.getX() >= mOffset
						: mTouchMode == TOUCHMODE_FULLSCREEN || (mTouchMode == TOUCHMODE_MARGIN && ev.getX() <= mMarginWidth);
				return mOpen && mTracking;
			case MotionEvent.ACTION_MOVE:
				checkDragStart(ev);
				return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				checkDragStart(ev);
				if (mDragging) {
					setOffset(Math.max(0, Math.min(getMenuWidth(), mDownOffset + ev.getX() - mDownX)));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// a drag settles on the nearer side; a tap on the content beside the open menu closes it
				mOpen = mDragging && mOffset > getMenuWidth() / 2f;
				mDragging = false;
				mTracking = false;
				settle();
				break;
		}
		return true;
	}

	private void checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mTracking && !mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
				&& (mOpen ? dx < 0 : dx > 0)) {
			mDragging = true;
		}
	}
}
