// Stands in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): there is no WeChat app,
// so the API reports it absent: registration fails, the supported API level is 0 and no request is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		// This stub ignores context and appId, unlike WeChat's factory, which builds the API for
		// them.
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
