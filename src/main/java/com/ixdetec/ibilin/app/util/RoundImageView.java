/*
 * Adds nothing to ImageViewRound. Each constructor passes straight through, so it draws with the
 * same 6 dp rounded clip.
 */
package com.ixdetec.ibilin.app.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角图片(商品图)
 */
public class RoundImageView extends ImageViewRound {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
