/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the view. The path is rebuilt on
 * every draw, so it follows size changes.
 */
package com.ixdetec.ibilin.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class ImageViewRound extends ImageView {

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public ImageViewRound(Context context) {
		this(context, null);
	}

	public ImageViewRound(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewRound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 6 dp converted to pixels, for example 18 px at density 3.
		mRadius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Saving before the clip and restoring after keeps the clip from affecting anything drawn
		// later on the same canvas.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
