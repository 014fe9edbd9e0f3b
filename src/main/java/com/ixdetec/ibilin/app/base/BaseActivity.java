/*
 * Common base of the screens. onCreate sets up the default preferences and the user and apartment
 * helpers for subclasses, and onResume and onPause report the page to the analytics agent under
 * toPageName(). The remaining methods are shared helpers for the version name, network state,
 * server images and screen width. Subclasses must call super.onCreate before using sp, mUserHelper
 * or mHelper.
 */
package com.ixdetec.ibilin.app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdetec.ibilin.app.MainApp;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {

	/** 默认的SharedPreferences,与MainActivity读写同一份 */
	protected SharedPreferences sp;
	/** 当前登录用户 */
	protected UserInfoHelper mUserHelper;
	/** 当前小区 */
	protected ApartmentInfoHelper mHelper;
	/** 返回按钮 */
	protected View mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Both helpers are fetched with the application context rather than the activity.
		mUserHelper = UserInfoHelper.getInstance(getApplicationContext());
		mHelper = ApartmentInfoHelper.getInstance(getApplicationContext());
	}

	@Override
	protected void onResume() {
		//友盟
		MobclickAgent.onPageStart(toPageName());
		// Page start and page end pair up by toPageName(), so an override should return the same
		// value on resume and on pause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		//友盟
		MobclickAgent.onPageEnd(toPageName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected Context getThisContext() {
		return this;
	}

	/**
	 * 统计用的页面名称
	 */
	protected String toPageName() {
		// Defaults to the simple class name, for example "MyOrderActivity"; subclasses may
		// override it with a display name.
		return getClass().getSimpleName();
	}

	/**
	 * 版本名称
	 */
	public String getVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns null when the package cannot be found, so callers must allow a null version.
			return null;
		}
	}

	/**
	 * 检查网络状态
	 *
	 * @return true 没有可用的网络
	 */
	protected boolean checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// The sense is inverted: true means offline, including when the connectivity service is
		// unavailable.
		return info == null || !info.isConnected();
	}

	/**
	 * 显示服务器上的图片
	 */
	protected void displayImage(ImageView imageView, String url) {
		// Goes through MainApp.getImagePath with the shared MainApp.mDefaultExpress options.
		ImageLoader.getInstance().displayImage(MainApp.getImagePath(url), imageView, MainApp.mDefaultExpress);
	}

	/**
	 * 显示服务器上的图片,加载中、无图、失败时显示defaultRes
	 */
	protected void displayImage(ImageView imageView, String url, int defaultRes) {
		// Builds fresh options on each call: defaultRes covers the loading, empty and failed
		// states, and the image is cached on disk but not in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(false).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(MainApp.getImagePath(url), imageView, options);
	}

	protected int getScreenWidthPixels(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
