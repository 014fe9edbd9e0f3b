package com.mivilia.library.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with the given layout and theme, whose views
 * can be looked up before show().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutResId, int themeResId) {
		super(context, themeResId);
		// The content is set here, so findViewById works before show().
		setContentView(layoutResId);
	}
}
