/*
 * Holds the latest latitude and longitude from the location client in one shared object. Each
 * getInstance call builds a new client in high-accuracy mode with "bd09ll" coordinates and starts
 * it. The client's listener writes the first non-null fix into the shared instance and then stops
 * that client, so the values are updated asynchronously after getInstance returns.
 */
package com.ixdetec.ibilin.app.goldenKey.door;

import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocalPosition {

    private static LocalPosition instance = null;

    public static Vibrator mVibrator = null;

    /**
     * Mode applied to every client created in setLocationDefault.
     */
    private static LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

    private double lat;

    private double lng;

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public static LocalPosition getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalPosition.class) {
                if (instance == null) {
                    synchronized (LocalPosition.class) {
                        instance = new LocalPosition();
                    }
                }
            }
        }
        setLocationDefault(context);
        return instance;
    }

    /**
     * Creates a new client on each call, so repeated getInstance calls can leave several clients
     * running until each one gets a fix.
     */
    private static void setLocationDefault(Context context) {
        LocationClient mLocClient = new LocationClient(context);
        BDLocationListener myListener = new MyLocationListener(mLocClient);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setLocationMode(tempMode);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mLocClient.setLocOption(option);
        // The fix arrives only through the registered listener, which stops the client once it
        // has one. getLat and getLng may still return old values or zero right after getInstance.
        mLocClient.start();
    }

    public static class MyLocationListener implements BDLocationListener {
        private final LocationClient mLocClient;

        public MyLocationListener(LocationClient locClient) {
            mLocClient = locClient;
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Null callbacks are ignored, and the client keeps running until a real location
            // arrives.
            if (bdLocation != null) {
                instance.lat = bdLocation.getLatitude();
                instance.lng = bdLocation.getLongitude();
                mLocClient.stop();
            }
        }
    }

}
