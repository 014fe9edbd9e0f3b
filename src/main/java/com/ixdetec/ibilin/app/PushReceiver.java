/*
 * Handles a push message by saving its payload under the "data" key of the default preferences,
 * then bringing MainActivity forward, which reads it from there.
 */
package com.ixdetec.ibilin.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.igexin.sdk.PushManager;
import com.mivilia.library.utils.ConfigUtil;

/** 推送消息：存下消息内容，重新打开首页，由首页跳转 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConfigUtil.saveString(PreferenceManager.getDefaultSharedPreferences(context), "data", intent.getStringExtra(PushManager.EXTRA_PAYLOAD));
		Intent main = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from a receiver context.
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(main);
	}
}
