package com.mivilia.library.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application base class that opens the default
 * SharedPreferences for its subclass.
 */
public class BaseApplication extends Application {

	protected SharedPreferences mPref;

	@Override
	public void onCreate() {
		super.onCreate();
		// mPref stays null until this runs, so subclasses must call super.onCreate before using
		// it.
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
	}
}
