/*
 * Background work for the home screen. UpdateTask asks the server for the latest Android version
 * off the UI thread and compares it with the installed versionName. Back on the UI thread it
 * offers the download page, or, when asked to, says there is nothing new.
 */
package com.ixdetec.ibilin.app.asyntask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.CommonApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.util.AndTools;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页的后台任务
 */
public class MainTask {

	/**
	 * 检查版本:与服务器公布的最新版本比较,有新版本时提示去下载页面;没有新版本时只在showTip为true时提示
	 */
	public static class UpdateTask extends GenericTask {

		private Context mContext;
		/** 是否把检查结果提示给用户 */
		private boolean mShowTip;
		private String mNewVersion;

		public UpdateTask(Context context, boolean showTip) {
			mContext = context;
			mShowTip = showTip;
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// 回调在主线程执行,这里等它回来
			final CountDownLatch latch = new CountDownLatch(1);
			// Stays NET_ERRROR when the request fails or no answer comes within the wait, and then
			// onPostExecute shows nothing.
			final TaskResult[] result = {TaskResult.NET_ERRROR};
			CommonApi api = ApiClient.create(CommonApi.class);
			api.getAppVersion("android", new Callback<MessageTo<String>>() {
				@Override
				public void success(MessageTo<String> msg, Response response) {
					// Versions compare as floats: server "2.1" against installed "2.0" gives OK
					// and keeps "2.1" for the dialog, while an equal or lower version gives
					// DATA_EMPTY.
					if (msg.getSuccess() == 0 && msg.getData() != null
							&& Float.parseFloat(msg.getData()) > Float.parseFloat(getVersion())) {
						mNewVersion = msg.getData();
						result[0] = TaskResult.OK;
					} else {
						result[0] = TaskResult.DATA_EMPTY;
					}
					latch.countDown();
				}

				@Override
				public void failure(RetrofitError error) {
					latch.countDown();
				}
			});
			try {
				// Waits at most 30 seconds; after a timeout the result is whatever the callback
				// has written by then.
				latch.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return TaskResult.CANCELLED;
			}
			return result[0];
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			// Only OK opens the dialog; DATA_EMPTY shows a toast only when the caller asked for a
			// tip.
			if (result == TaskResult.OK) {
				new AlertDialog.Builder(mContext)
						.setTitle("发现新版本")
						.setMessage("最新版本为" + mNewVersion + ",是否前往下载?")
						.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainApp.DefaultValue.SHARE_APP_DOWNLOAD)));
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
			} else if (mShowTip && result == TaskResult.DATA_EMPTY) {
				AndTools.showToast(mContext, "暂无新版本");
			}
		}

		private String getVersion() {
			try {
				return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			} catch (Exception e) {
				// With an unreadable versionName this is "0", so any positive server version
				// counts as newer.
				return "0";
			}
		}
	}
}
