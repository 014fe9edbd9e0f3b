/*
 * Shows a short toast from either literal text or a string resource id, in one call.
 */
package com.ixdetec.ibilin.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 常用工具
 */
public class AndTools {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
