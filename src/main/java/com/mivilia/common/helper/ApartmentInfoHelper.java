package com.mivilia.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;

/**
 * The community the resident has chosen, kept in the
 * default SharedPreferences so that it survives a restart.
 */
public class ApartmentInfoHelper {

	private static final String KEY_APARTMENT = "apartment_info";

	private static ApartmentInfoHelper instance;

	private Context mContext;
	private SharedPreferences mPref;
	private ApartmentInfoTo mApartmentInfoTo;

	private ApartmentInfoHelper() {
	}

	/**
	 * One helper per process; it is bound again when it meets another application context.
	 */
	public static synchronized ApartmentInfoHelper getInstance(Context context) {
		// Only the application context is kept, so no Activity is held by the singleton.
		Context app = context.getApplicationContext();
		if (instance == null) {
			instance = new ApartmentInfoHelper();
		}
		// A new context drops the cached community, so the next read parses again from that
		// context's preferences.
		if (instance.mContext != app) {
			instance.mContext = app;
			instance.mPref = PreferenceManager.getDefaultSharedPreferences(app);
			instance.mApartmentInfoTo = null;
		}
		return instance;
	}

	/**
	 * The chosen community (the same object until updateApartment), or null when none is chosen.
	 */
	public ApartmentInfoTo getApartmentInfoTo() {
		if (mApartmentInfoTo == null) {
			// An empty default means nothing is stored, and the getter then returns null.
			String json = mPref.getString(KEY_APARTMENT, "");
			if (!TextUtils.isEmpty(json)) {
				// The parsed object is cached, and later calls return it without parsing again.
				mApartmentInfoTo = JSON.parseObject(json, ApartmentInfoTo.class);
			}
		}
		return mApartmentInfoTo;
	}

	public void updateApartment(ApartmentInfoTo apartmentInfoTo) {
		// The cache is set before the write. apply() saves in the background, and reads meanwhile
		// come from memory.
		mApartmentInfoTo = apartmentInfoTo;
		mPref.edit().putString(KEY_APARTMENT, JSON.toJSONString(apartmentInfoTo)).apply();
	}

	public String getSid() {
		ApartmentInfoTo apartment = getApartmentInfoTo();
		// Null when no community is chosen, so callers must check before using it as a path value.
		return apartment == null ? null : apartment.getApartmentSid();
	}

	public String getApartmentName() {
		ApartmentInfoTo apartment = getApartmentInfoTo();
		return apartment == null ? null : apartment.getApartmentName();
	}
}
