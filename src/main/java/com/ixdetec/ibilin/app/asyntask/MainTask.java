package com.ixdetec.ibilin.app.asyntask;

import android.content.Context;

import com.ixdetec.ibilin.app.util.AndTools;

/**
 * 首页的后台任务
 */
public class MainTask {

	/**
	 * 检查版本:与服务器公布的版本比较。服务器暂无版本接口,没有可比较的版本,结果为DATA_EMPTY
	 */
	public static class UpdateTask extends GenericTask {

		private Context mContext;
		/** 是否把检查结果提示给用户 */
		private boolean mShowTip;

		public UpdateTask(Context context, boolean showTip) {
			mContext = context;
			mShowTip = showTip;
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			return TaskResult.DATA_EMPTY;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (mShowTip && result == TaskResult.DATA_EMPTY) {
				AndTools.showToast(mContext, "暂无新版本");
			}
		}
	}
}
