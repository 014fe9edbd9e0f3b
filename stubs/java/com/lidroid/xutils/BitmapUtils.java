// Stands in for xUtils' BitmapUtils (com.lidroid.xutils): the app only builds one, keeping its context.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	private final Context mContext;

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext();
	}
}
