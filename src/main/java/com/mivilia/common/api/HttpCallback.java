/*
 * Gives Retrofit callbacks one shared failure handler that turns each RetrofitError kind into a
 * long Toast, while subclasses still supply success.
 */
package com.mivilia.common.api;

import android.content.Context;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;

public abstract class HttpCallback<T> implements Callback<T> {

	private Context mContext;

	public HttpCallback(Context context) {
		this.mContext = context;
	}

	@Override
	public void failure(RetrofitError error) {
		// Without a Context no Toast can be built, so the error is dropped silently.
		if(mContext == null) {
			return;
		}
		if (Kind.NETWORK == error.getKind()) {
			Toast.makeText(mContext, "网络异常,请检查网络", Toast.LENGTH_LONG).show();
		} else if (Kind.HTTP == error.getKind()) {
			Toast.makeText(mContext,
					"服务异常,可以通过用户反馈爱家微社区,以便于更好的为您服务", Toast.LENGTH_LONG)
					.show();
		} else if (Kind.CONVERSION == error.getKind()) {
			// Conversion errors reuse the same message as network errors instead of one of their
			// own.
			Toast.makeText(mContext, "网络异常,请检查网络", Toast.LENGTH_LONG).show();
		} else if (Kind.UNEXPECTED == error.getKind()) {
			Toast.makeText(mContext,
					"未知异常,可以通过用户反馈爱家微社区,以便于更好的为您服务", Toast.LENGTH_LONG)
					.show();
		}
	}
}
