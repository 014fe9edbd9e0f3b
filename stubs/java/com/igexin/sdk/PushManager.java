// Stands in for the Getui push SDK (com.igexin.sdk.PushManager): no push channel; the client id is
// made once per install and kept in SharedPreferences. A message reaches the app as the broadcast
// ACTION_MESSAGE with its JSON text under EXTRA_PAYLOAD, sent by the host in the push service's place.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
	public static final String EXTRA_PAYLOAD = "payload";

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		getClientid(context);
	}

	public String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).commit();
		}
		return cid;
	}
}
