package com.mivilia.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivilia.ihome.module.owner.UserInfoTo;

/**
 * The signed-in resident and the login flag, kept in the
 * default SharedPreferences so that they survive a restart.
 */
public class UserInfoHelper {

	private static final String KEY_USER = "user_info";
	private static final String KEY_LOGIN = "is_login";

	private static UserInfoHelper instance;

	private Context mContext;
	private SharedPreferences mPref;
	private UserInfoTo mUserInfoTo;

	private UserInfoHelper() {
	}

	/**
	 * One helper per process; it is bound again when it meets another application context.
	 */
	public static synchronized UserInfoHelper getInstance(Context context) {
		// Application contexts are stored and compared, so an activity is never held and callers
		// from different activities do not rebind.
		Context app = context.getApplicationContext();
		if (instance == null) {
			instance = new UserInfoHelper();
		}
		if (instance.mContext != app) {
			instance.mContext = app;
			instance.mPref = PreferenceManager.getDefaultSharedPreferences(app);
			// Dropped so the next getUserInfoTo reads from the newly bound preferences.
			instance.mUserInfoTo = null;
		}
		return instance;
	}

	public boolean isLogin() {
		return mPref.getBoolean(KEY_LOGIN, false);
	}

	public void updateLogin(boolean login) {
		// apply updates the in-memory preferences at once and writes to disk later, so isLogin
		// sees the change immediately.
		mPref.edit().putBoolean(KEY_LOGIN, login).apply();
	}

	/**
	 * The stored resident, or an empty one; the same object is returned until updateUser.
	 */
	public UserInfoTo getUserInfoTo() {
		if (mUserInfoTo == null) {
			String json = mPref.getString(KEY_USER, "");
			mUserInfoTo = TextUtils.isEmpty(json) ? new UserInfoTo() : JSON.parseObject(json, UserInfoTo.class);
		}
		return mUserInfoTo;
	}

	/**
	 * Stores the resident; null clears it.
	 */
	public void updateUser(UserInfoTo userInfoTo) {
		if (userInfoTo == null) {
			mUserInfoTo = new UserInfoTo();
			mPref.edit().remove(KEY_USER).apply();
		} else {
			mUserInfoTo = userInfoTo;
			// The caller's object is cached as is, so later edits to it show in getUserInfoTo but
			// reach storage only through another updateUser.
			mPref.edit().putString(KEY_USER, JSON.toJSONString(userInfoTo)).apply();
		}
	}

	public String getSid() {
		return getUserInfoTo().getSid();
	}

	public String getPhone() {
		return getUserInfoTo().getPhone();
	}
}
