package com.ixdetec.ibilin.app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 按宽高修改控件原有的布局参数
 */
public class LayoutParamsUtil {

	/**
	 * Writes width and height into the view's current layout params and returns that same object.
	 * It takes effect only through setLayoutParams or the next layout.
	 */
	public static ViewGroup.LayoutParams getLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		return params;
	}
}
