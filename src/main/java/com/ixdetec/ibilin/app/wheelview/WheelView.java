/*
 * Touch moves and the Scroller both feed pixel deltas into doScroll. doScroll adds each delta to
 * mScrollOffset and turns every whole row height into a change of mCurrentItem, so the offset
 * stays within one row of rest. A drag moves the items directly. A fling starts the Scroller,
 * whose positions computeScroll replays through doScroll. When a touch ends without a fling, or
 * the Scroller stops, justify animates the leftover offset to the nearest item and then fires the
 * finished callbacks. The started callbacks fire on the first move event.
 */
package com.ixdetec.ibilin.app.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixdetec.ibilin.app.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: dragged or flung, it settles on the item in its middle.
 */
public class WheelView extends View {

	/**
	 * Milliseconds the settle animation takes.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	/**
	 * Rows the measured height covers. onDraw also paints one extra row past each edge, so rows
	 * slide in without gaps; 5 visible means 7 drawn.
	 */
	private int mVisibleItems = 5;
	private boolean mCyclic = false;

	/** How far the items are moved from their rest place, in pixels, downward positive. */
	private int mScrollOffset = 0;
	private boolean mScrolling = false;
	private int mLastTouchY;
	/**
	 * Scroller positions count from 0, so the last one read is kept to turn each new position into
	 * a delta. onFling and justify reset it to 0 when they restart the Scroller from 0.
	 */
	private int mLastScrollerY;

	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private Paint mTextPaint;
	private Paint mLinePaint;
	private int mItemHeight;

	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollerY = 0;
				// Vertical only, starting from 0, with bounds wide enough that friction alone
				// stops the fling.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		mLinePaint = new Paint();
		mLinePaint.setColor(0xFFDDDDDD);
		mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		// Row height is 2.2 times the text size. 18 sp at a scale of 3 is 54 px, giving 118 px
		// rows.
		mItemHeight = (int) (mTextPaint.getTextSize() * 2.2f);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// Clears the offset and re-clamps the current index to the new adapter's count.
		mScrollOffset = 0;
		setCurrentItem(mCurrentItem);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Shows the item at index; an index past either end selects the nearest end.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With count 0 this is max(0, -1) = 0, so an empty wheel still reports item 0. Index 12
		// with 10 items selects 9.
		mCurrentItem = Math.max(0, Math.min(index, count - 1));
		mScrollOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			// The width fits the widest item text plus one row height of room, which costs one
			// measureText per item.
			textWidth = Math.max(textWidth, mTextPaint.measureText(mAdapter.getItemText(i).toString()));
		}
		int width = (int) textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Shift from a row's centre to its baseline that centres the text vertically. Ascent is
		// negative, so ascent -40 and descent 10 give 15.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				// The double modulo keeps negative indices in range: -1 with 10 items gives 9.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * mItemHeight + mScrollOffset;
			// Only the row whose centre is within half a row of the middle gets the dark colour,
			// so the highlight changes rows partway through a drag.
			boolean selected = Math.abs(y - centerY) < mItemHeight / 2f;
			mTextPaint.setColor(selected ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(mAdapter.getItemText(index).toString(), centerX, y + baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches are still consumed but nothing moves.
		if (getItemsCount() == 0) {
			return true;
		}
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running fling or settle, so the finger takes over from the
				// current offset.
				mScroller.forceFinished(true);
				mLastTouchY = y;
				if (getParent() != null) {
					// Keeps an enclosing scrolling parent from taking the drag away.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				startScrolling();
				doScroll(y - mLastTouchY);
				mLastTouchY = y;
				break;
		}
		int action = event.getAction();
		// Every event goes to the gesture detector. On UP it returns true only when it starts a
		// fling, and then justify runs later from computeScroll when the fling ends. A tap, a slow
		// release or a cancel returns false and settles here.
		if (!mGestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Called on each draw pass; returns at once when neither a fling nor a settle is running.
		if (!mScroller.computeScrollOffset()) {
			return;
		}
		int y = mScroller.getCurrY();
		doScroll(y - mLastScrollerY);
		mLastScrollerY = y;
		// When the Scroller ends, justify either starts a settle or finishes. A finished settle
		// leaves the offset at 0, so the next justify ends the scrolling.
		if (mScroller.isFinished()) {
			justify();
		} else {
			invalidate();
		}
	}

	/**
	 * Moves the items by delta pixels, stepping the current item for each whole item passed.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		mScrollOffset += delta;
		// Integer division truncates toward zero, so steps counts whole rows passed in either
		// direction. Offset 250 with 118 px rows gives 2 steps and leaves 14. A positive offset
		// moves items down, which brings earlier items to the middle, hence the subtraction.
		int steps = mScrollOffset / mItemHeight;
		int pos = mCurrentItem - steps;
		if (mCyclic) {
			pos = ((pos % count) + count) % count;
			mScrollOffset -= steps * mItemHeight;
		} else if (pos < 0) {
			pos = 0;
			mScrollOffset = 0;
		} else if (pos >= count) {
			pos = count - 1;
			mScrollOffset = 0;
		} else {
			mScrollOffset -= steps * mItemHeight;
			// At either end, an offset that would show empty space beyond the edge row is cleared.
			// The wheel cannot be pulled past its ends even by part of a row.
			if ((pos == 0 && mScrollOffset > 0) || (pos == count - 1 && mScrollOffset < 0)) {
				mScrollOffset = 0;
			}
		}
		mCurrentItem = pos;
		invalidate();
	}

	/**
	 * Settles on the nearest item, then ends the scrolling.
	 */
	private void justify() {
		int offset = mScrollOffset;
		// Offsets beyond half a row settle on the neighbouring item. With 118 px rows, offset 80
		// becomes -38, so the wheel moves 38 px further and doScroll steps to the previous item.
		// Offset 40 scrolls back 40 and stays.
		if (Math.abs(offset) > mItemHeight / 2) {
			offset = offset > 0 ? offset - mItemHeight : offset + mItemHeight;
		}
		if (offset != 0) {
			mLastScrollerY = 0;
			// The Scroller moves by -offset, so doScroll's deltas bring mScrollOffset to exactly
			// 0.
			mScroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		// The flag pairs one started callback with one finished callback per gesture, however many
		// move events arrive.
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
