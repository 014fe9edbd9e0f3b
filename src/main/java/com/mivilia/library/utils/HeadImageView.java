/*
 * Clips the ImageView's drawing to a circle that is rebuilt each time the view's size changes.
 */
package com.mivilia.library.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture as a round avatar.
 */
public class HeadImageView extends ImageView {

	private final Path mCircle = new Path();

	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCircle.reset();
		// Centred circle with a radius of half the shorter side: a 200x120 view gets radius 60 at
		// (100, 60).
		mCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving before the clip and restoring after it keeps the clip from reaching whatever
		// draws after this view.
		int save = canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
