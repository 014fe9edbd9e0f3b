/*
 * Draws itself from one checked flag. setChecked stores the flag and asks for a redraw. onDraw
 * paints a ring, in the checked or unchecked colour, and when checked a filled circle with a white
 * tick on top. It asks for a 22 dp square unless the layout gives a size. It is clickable but
 * never toggles the flag itself, so callers must set it.
 */
package com.ixdetec.ibilin.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形勾选框:未选中为灰色圆圈,选中为实心圆加白色对勾
 */
public class SmoothCheckBox extends View {

	private static final int COLOR_CHECKED = 0xFF3FB0E8;
	private static final int COLOR_UNCHECKED = 0xFFCCCCCC;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mTick = new Path();
	private boolean mChecked = false;

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);
	}

	/**
	 * @param animate 调用方均不要动画,直接重绘
	 */
	public void setChecked(boolean checked, boolean animate) {
		mChecked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps 22 dp (66 px at density 3) when the parent allows it, and gives way to
		// an exact size from the layout.
		int size = (int) (22 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A 2 px margin keeps the stroke inside the view. The stroke is a sixth of the radius: a
		// 66 px view gives radius 31 and a stroke of about 5.2 px.
		float radius = Math.min(cx, cy) - 2;
		float stroke = radius / 6f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(mChecked ? COLOR_CHECKED : COLOR_UNCHECKED);
		// Drawing at radius minus half the stroke puts the stroke's outer edge on radius.
		canvas.drawCircle(cx, cy, radius - stroke / 2, mPaint);

		if (mChecked) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(COLOR_CHECKED);
			canvas.drawCircle(cx, cy, radius, mPaint);

			mTick.reset();
			// Tick points are fractions of the radius from the centre, so the tick scales with the
			// view.
			mTick.moveTo(cx - radius * 0.45f, cy);
			mTick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
			mTick.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(stroke);
			mPaint.setColor(Color.WHITE);
			canvas.drawPath(mTick, mPaint);
		}
	}
}
