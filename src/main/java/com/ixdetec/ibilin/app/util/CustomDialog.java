/*
 * Passes the style to Dialog's constructor and the layout resource to setContentView, in that
 * order.
 */
package com.ixdetec.ibilin.app.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义布局的对话框,构造时即设置布局,可直接findViewById
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
