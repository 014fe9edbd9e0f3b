// Stands in for Baidu's location SDK (com.baidu.location.LocationClient): takes its fixes from
// Android's LocationManager. start() hands the latest known fix to the listeners at once and then
// each new fix on the main thread until stop(). Coordinates are passed on as the providers give them.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final LocationManager mManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted || mManager == null) {
			return;
		}
		mStarted = true;
		Location latest = null;
		for (String provider : providers()) {
			Location last = mManager.getLastKnownLocation(provider);
			if (last != null && (latest == null || last.getTime() > latest.getTime())) {
				latest = last;
			}
			mManager.requestLocationUpdates(provider, 1000, 0, mUpdates, Looper.getMainLooper());
		}
		if (latest != null) {
			deliver(latest);
		}
	}

	public void stop() {
		if (mStarted) {
			mStarted = false;
			mManager.removeUpdates(mUpdates);
		}
	}

	private boolean granted(String permission) {
		return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private List<String> providers() {
		boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
		List<String> wanted = new ArrayList<String>();
		if (mOption.getLocationMode() != LocationClientOption.LocationMode.Battery_Saving && fine) {
			wanted.add(LocationManager.GPS_PROVIDER);
		}
		if (mOption.getLocationMode() != LocationClientOption.LocationMode.Device_Sensors
				&& (fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
			wanted.add(LocationManager.NETWORK_PROVIDER);
		}
		List<String> providers = new ArrayList<String>();
		for (String provider : wanted) {
			if (mManager.getAllProviders().contains(provider) && mManager.isProviderEnabled(provider)) {
				providers.add(provider);
			}
		}
		return providers;
	}

	private void deliver(Location location) {
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(fix);
		}
	}
}
