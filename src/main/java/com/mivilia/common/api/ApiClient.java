/*
 * Builds a single Retrofit RestAdapter the first time create runs, then hands out service proxies
 * from it. The adapter uses a Jackson mapper that ignores unknown JSON fields and reads any Void
 * result as null. Its endpoint comes from the application meta-data, so setmContext must have been
 * called on some instance before the first create; after that the context is never read again.
 */
package com.mivilia.common.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

/**
 * Creates the API services over one RestAdapter, built on first use. Its endpoint is the
 * application's "api_endpoint" meta-data, read through the context given to setmContext.
 */
public class ApiClient {

	/**
	 * Static though set by an instance method, so one call on any instance serves every later
	 * create.
	 */
	private static Context mContext;

	/**
	 * Null until the first create builds it, then shared by all services.
	 */
	private static RestAdapter mRestAdapter;

	public void setmContext(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized so that two threads on first use cannot both build an adapter.
	 */
	public static synchronized <T> T create(Class<T> cls) {
		if (mRestAdapter == null) {
			ObjectMapper mapper = new ObjectMapper();
			// Without this, any JSON field the target class lacks would make the whole response
			// fail to parse.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Void results (Callback<Void>, MessageTo<Void>) read as null whatever the body holds.
			SimpleModule module = new SimpleModule();
			module.addDeserializer(Void.class, new JsonDeserializer<Void>() {
				@Override
				public Void deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
					// Moves past a whole object or array body, so the stream stays aligned for
					// anything read after it.
					p.skipChildren();
					return null;
				}
			});
			mapper.registerModule(module);
			// The endpoint is read only here, so a context set after the first build has no
			// effect.
			mRestAdapter = new RestAdapter.Builder()
					.setEndpoint(getEndpoint())
					.setConverter(new JacksonConverter(mapper))
					.build();
		}
		return mRestAdapter.create(cls);
	}

	private static String getEndpoint() {
		try {
			return mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("api_endpoint");
		} catch (PackageManager.NameNotFoundException e) {
			// The app looks up its own package name, so this is not expected; it is rethrown
			// unchecked so create needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
