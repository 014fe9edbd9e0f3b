// Stands in for the Alipay SDK (com.alipay.sdk.app.PayTask): no Alipay payment can happen here, so
// pay answers that the user left the payment unpaid (status 6001), unless a test set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static volatile String sResult = UNPAID;

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** For a test's own use: the answer pay gives from now on; null restores the unpaid answer. */
	public static void setResult(String result) {
		sResult = result == null ? UNPAID : result;
	}

	public String pay(String orderInfo) {
		return sResult;
	}
}
