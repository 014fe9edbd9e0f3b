// Stands in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	/**
	 * This stub takes only a PayReq; WeChat's IWXAPI.sendReq takes any BaseReq.
	 */
	boolean sendReq(PayReq req);
}
