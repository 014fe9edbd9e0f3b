// Stands in for the Qiniu SDK's ResponseInfo (com.qiniu.android.http): how an upload ended.
package com.qiniu.android.http;

public final class ResponseInfo {

	public static final int NetworkError = -1;
	public static final int InvalidFile = -3;

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
