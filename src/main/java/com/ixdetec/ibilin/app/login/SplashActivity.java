/*
 * Decides where the app opens at startup. On first run it broadcasts a request to add a
 * home-screen shortcut and records that in preferences. If a stored "loading" JSON config is valid
 * and now lies between its dates, a local HTML page is shown instead. Otherwise, after three
 * seconds, it routes to MainActivity, LoginUserActivity or GuidePageActivity based on
 * checkNetworkState(), login state and a stored telephone flag.
 */
package com.ixdetec.ibilin.app.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.UserApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.owner.UserInfoTo;
import com.mivilia.library.utils.ConfigUtil;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.htmlViewer.HTMLViewerActivity;
import com.ixdetec.ibilin.app.util.AndTools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends BaseActivity {
	private static final String TAG = "SplashActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getLoading();
		hasShortcut(this);
	}
	private void getLoading(){
		// The key "SHORTCUT " is read and written with the same trailing space, so the broadcast
		// is sent only while that flag is unset.
		if(!ConfigUtil.getBoolean(sp, "SHORTCUT ")){
			createShortCut();
			ConfigUtil.saveBoolean(sp,"SHORTCUT ",true);
		}
		String mLoadInformation = ConfigUtil.getString(sp, "loading", "");
		Log.d(TAG,mLoadInformation);
		if(!TextUtils.isEmpty(mLoadInformation)){
			try {
				JSONObject object = new JSONObject(mLoadInformation);
				Date mStartDate = DateUtil.setStringToDate(object.getString("start-date"), "yyyy-MM-dd");
				Date mEndDate = DateUtil.setStringToDate(object.getString("end-date"), "yyyy-MM-dd");
				Date nowDate = new Date();
				String mContextPath=object.getString("context-path");
				// The interval is in seconds; for example, 3 gives a delay of 3000 ms, which is
				// handed to HTMLViewerActivity.
				int delayTime= object.getInt("interval")*1000;
				String baseUrl= MainApp.DefaultValue.Load_File_PATH+"/"+mContextPath;
				String mData="file://"+baseUrl+"/index.html";
				// Both comparisons are strict, so the page shows only strictly between the two
				// parsed dates. An out-of-range date, a missing key or bad JSON each fall back to
				// openLoading.
				if(mStartDate.before(nowDate)&& mEndDate.after(nowDate)){
					Uri uri=Uri.parse(mData);
					Intent intent=new Intent(getThisContext(), HTMLViewerActivity.class);
					intent.setData(uri);
					intent.putExtra("delayTime",delayTime);
					startActivity(intent);
					finish();
				}else{
					openLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				openLoading();
			}
		}else{
			openLoading();
		}
	}
	private void openLoading() {
		// The Handler is created on the calling thread, here the main thread from onCreate, so the
		// routing runs there after the 3000 ms delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!checkNetworkState()){
					//已经登陆了，刷新用户信息后进入主页面
					if (mUserHelper.isLogin()) {
						// The refresh uses the stored sid and phone. On success 0 it saves the
						// returned user and opens MainActivity. Any other value clears the login
						// flag and user and opens LoginUserActivity.
						String userSid=mUserHelper.getSid();
						String userPhone=mUserHelper.getPhone();
						UserApi api = ApiClient.create(UserApi.class);
						api.findUserInfo(userSid,userPhone,new HttpCallback<MessageTo<UserInfoTo>>(getThisContext()) {
							@Override
							public void success(MessageTo<UserInfoTo> msg, Response response) {
								if(msg.getSuccess() == 0) {
									mUserHelper.updateUser(msg.getData());
									Intent intent=new Intent(getThisContext(), MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								} else {
									startActivity(new Intent(getThisContext(), LoginUserActivity.class));
									mUserHelper.updateLogin(false);
									mUserHelper.updateUser(null);
									finish();
								}
							}
							@Override
							public void failure(RetrofitError error) {
								super.failure(error);
							}
						});
					//没有登陆过，并且没有使用过手机号登陆过，需要显示引导页面，进入登陆页面，如果使用过手机号登陆直接进入用户选择页面
					} else {
						if (ConfigUtil.getBoolean(sp, "telephone")) {
							Intent intent = new Intent(SplashActivity.this,LoginUserActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							startActivity(new Intent(getThisContext(), GuidePageActivity.class));
							finish();
						}
					}
				}else{
					// When checkNetworkState() returns true, a logged-in user goes straight to
					// MainActivity without a refresh. The toast is shown in every case, and a user
					// who is not logged in stays on the splash.
					if (mUserHelper.isLogin()) {
						Intent intent=new Intent(getThisContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					AndTools.showToast(getThisContext(), "请检查网络或稍后再试");
				}
			}
		},3000);
	}

	/**
	 * Queries the launcher favorites provider, whose authority depends on the SDK level, for a row
	 * titled with the app label, and returns true if at least one row exists. If the label lookup
	 * throws, the title stays null and the query still runs.
	 */
	public static boolean hasShortcut(Context context) {
		boolean result = false;
		String title = null;
		try {
			final PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uriStr;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = context.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { title }, null);
		if (c != null && c.moveToFirst()) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	private void createShortCut() {
		// The shortcut launches an explicit component named from the package name plus
		// ".app.login.SplashActivity". Setting "duplicate" to false asks the launcher not to add a
		// second copy.
		Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortCutIntent.putExtra("duplicate", false);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(),
				R.drawable.ic_launcher);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent appIntent = new Intent();
		appIntent.setAction(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		String appClass = getPackageName() + ".app.login.SplashActivity";
		ComponentName comp = new ComponentName(getPackageName(), appClass);
		appIntent.setComponent(comp);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);
		sendBroadcast(shortCutIntent);
	}

	/**
	 * Returns the activity itself so the anonymous Runnable and callback code can get it as a
	 * Context.
	 */
	@Override
	protected Context getThisContext() {
		return this;
	}
}
