/*
 * Fragment counterpart of BaseActivity. onCreate sets up the default preferences and the user and
 * apartment helpers from the host activity, and onResume and onPause report page start and page
 * end to the analytics agent under toPageName().
 */
package com.ixdetec.ibilin.app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdetec.ibilin.app.MainApp;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

	/** 默认的SharedPreferences */
	protected SharedPreferences sp;
	/** 当前登录用户 */
	protected UserInfoHelper mUserHelper;
	/** 当前小区 */
	protected ApartmentInfoHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActivity(), which is available here because the fragment is attached by
		// onCreate.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mUserHelper = UserInfoHelper.getInstance(getActivity().getApplicationContext());
		mHelper = ApartmentInfoHelper.getInstance(getActivity().getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onPageStart(toPageName());
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd(toPageName());
	}

	protected Context getThisContext() {
		// The host activity; getActivity() gives null while the fragment is detached.
		return getActivity();
	}

	/**
	 * 统计用的页面名称
	 */
	protected String toPageName() {
		// Defaults to the simple class name; NavigationFragment overrides it.
		return getClass().getSimpleName();
	}

	/**
	 * 显示服务器上的图片
	 */
	protected void displayImage(ImageView imageView, String url) {
		// Same image path and default options as BaseActivity.displayImage.
		ImageLoader.getInstance().displayImage(MainApp.getImagePath(url), imageView, MainApp.mDefaultExpress);
	}

	protected int getScreenWidthPixels(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
