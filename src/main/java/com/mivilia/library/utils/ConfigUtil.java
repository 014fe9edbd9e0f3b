/*
 * Static wrappers that read a string or boolean from the SharedPreferences passed in, and write
 * one with apply, which returns before the value reaches disk.
 */
package com.mivilia.library.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes single preference values.
 */
public class ConfigUtil {

	public static SharedPreferences mPref;

	public static String getString(SharedPreferences sp, String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void saveString(SharedPreferences sp, String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getBoolean(SharedPreferences sp, String key) {
		return sp.getBoolean(key, false);
	}

	public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void saveBoolean(SharedPreferences sp, String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
