/*
 * Shows a drawable through an image matrix that fit() resets to the largest scale at which the
 * whole picture shows, centred. Pinching scales the matrix about the fingers, limited to between
 * that fit scale and four times it. One-finger drags move the picture once they pass the touch
 * slop. Every change goes through setBoundedMatrix, which centres an axis narrower than the view
 * and keeps a wider axis from pulling away from the view's edges. A touch that neither scaled nor
 * moved counts as a click.
 */
package com.mivilia.library.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view and lets
 * the user pinch to zoom (up to four times) and drag the zoomed picture; a tap is a click.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final ScaleGestureDetector mScaleDetector;
	private final int mTouchSlop;
	/**
	 * The scale at which the picture just fits; it is the zoom floor, and MAX_ZOOM times it is the
	 * ceiling.
	 */
	private float mMinScale = 1f;
	private float mLastX, mLastY;
	/**
	 * Set once a gesture scales or drags, so ACTION_UP does not click.
	 */
	private boolean mMoved;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				// Clamps the target scale and turns it into a relative factor. With mMinScale 0.5
				// and a current scale of 1.8, a gesture factor of 1.2 aims at 2.16, which is
				// capped at 2.0, so the factor is 2.0 / 1.8.
				float factor = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * detector.getScaleFactor())) / scale;
				Matrix matrix = new Matrix(getImageMatrix());
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setBoundedMatrix(matrix);
				mMoved = true;
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture resets any zoom back to the fit.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change also resets the zoom, since the fit scale depends on the view's size.
		fit();
	}

	/** Scales the picture to fit the view and centres it. */
	private void fit() {
		Drawable drawable = getDrawable();
		// Nothing happens until the view has a size and the drawable has a known size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// A 1080x1920 view and a 2160x1080 picture give min(0.5, 1.78) = 0.5, so the picture shows
		// at 1080x540, centred vertically.
		mMinScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(mMinScale, mMinScale);
		setBoundedMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// Only the x scale is read; every matrix here is scaled by the same factor on both axes,
		// so it stands for both.
		return values[Matrix.MSCALE_X];
	}

	/** Centres the picture where it is smaller than the view and keeps it over the view's edges otherwise. */
	private void setBoundedMatrix(Matrix matrix) {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx, dy;
		if (rect.width() <= getWidth()) {
			// A view 1080 wide and a picture 540 wide with left at 100 give dx = 270 - 100 = 170,
			// so the picture ends up at 270.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else {
			// A gap on the left is closed by moving left; otherwise, when the right edge is inside
			// the view, the picture moves right; if neither, it does not move.
			dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else {
			dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The scale detector sees every event first, including those of drags handled below.
		mScaleDetector.onTouchEvent(event);
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mMoved = false;
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The remaining finger carries the drag on.
				index = index == 0 ? 1 : 0;
				mLastX = event.getX(index);
				mLastY = event.getY(index);
				break;
			case MotionEvent.ACTION_MOVE:
				// No dragging happens during a pinch or while more than one finger is down.
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
					float dx = event.getX() - mLastX;
					float dy = event.getY() - mLastY;
					// Once past the slop, mMoved stays true and later moves follow the finger with
					// no threshold. The last point only updates after a move, so small moves
					// before that add up.
					if (mMoved || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
						mMoved = true;
						Matrix matrix = new Matrix(getImageMatrix());
						matrix.postTranslate(dx, dy);
						setBoundedMatrix(matrix);
						mLastX = event.getX();
						mLastY = event.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mMoved) {
					// Only a touch with no drag or pinch between down and up performs a click.
					performClick();
				}
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
