/*
 * setViewPager builds one clickable label per adapter page and registers a page listener. From
 * then on the pager drives the strip. Scroll callbacks store the position and fraction, scroll the
 * strip to centre that tab and redraw. Page selection recolours the labels. onDraw paints a thin
 * divider along the bottom, then the indicator, placed between the current tab and the next.
 * Labels are built only in setViewPager, so pages the adapter gains later get none.
 */
package com.ixdetec.ibilin.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标题栏:标题取自PagerAdapter.getPageTitle,当前页下方有指示条,点击标题切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xFF3FB0E8;
	private static final int COLOR_NORMAL = 0xFF666666;
	private static final int COLOR_UNDERLINE = 0x1A000000;

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private ViewPager mPager;
	private int mCurrentPosition = 0;
	private float mCurrentOffset = 0f;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		// Fill viewport stretches the tab row to the strip's width when the labels are narrower.
		// setWillNotDraw(false) is needed, or this ViewGroup would skip onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				scrollToTab(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabStyles(position);
			}
		});
		// Old labels are cleared so that building again does not duplicate tabs.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * mDensity);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(15);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Weight 1 shares leftover width evenly when all labels fit. When they do not, the
			// strip scrolls.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		// The starting tab is styled now. The indicator sits under it with offset 0 until the
		// first scroll callback.
		mCurrentPosition = pager.getCurrentItem();
		updateTabStyles(mCurrentPosition);
	}

	private void updateTabStyles(int selected) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	private void scrollToTab(int position, float offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab, shifted by the fraction of its width. For a tab at left 300, width
			// 200, offset 0.5, in a 600 px strip: 300 + 100 - (600 - 200) / 2 = 200.
			int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
			scrollTo(x, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		mPaint.setColor(COLOR_UNDERLINE);
		// A one-dp divider across the full tab row, at the bottom edge.
		canvas.drawRect(0, height - mDensity, mTabsContainer.getWidth(), height, mPaint);

		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		// While a drag moves toward the next page, both edges slide linearly. For a current tab
		// spanning 0–200 and a next tab spanning 200–400, offset 0.25 gives 50 to 250.
		if (next != null && mCurrentOffset > 0f) {
			left = left + (next.getLeft() - left) * mCurrentOffset;
			right = right + (next.getRight() - right) * mCurrentOffset;
		}
		mPaint.setColor(COLOR_SELECTED);
		// The indicator is 3 dp tall and drawn over the divider.
		canvas.drawRect(left, height - 3 * mDensity, right, height, mPaint);
	}
}
