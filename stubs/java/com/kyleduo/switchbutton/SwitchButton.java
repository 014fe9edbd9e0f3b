// Stands in for kyleduo's SwitchButton (com.kyleduo.switchbutton): a two-state switch drawn as a
// rounded track with a round thumb; a click toggles it.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float radius = mRect.height() / 2;
		mPaint.setColor(isChecked() ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xE0, 0xE0, 0xE0));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float inset = radius / 8;
		float cx = isChecked() ? mRect.right - radius : mRect.left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, mRect.centerY(), radius - inset, mPaint);
	}
}
