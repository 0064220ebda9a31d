/*
 * Stand-in for the Tencent location SDK's TencentLocationManager (a device service that is not
 * served). It answers a request with the newest fix that the host's android.location
 * LocationManager reports for its enabled providers, and the address the host's Geocoder gives
 * for it; with no fix it answers with ERROR_NO_LOCATION. The answer arrives on the main looper,
 * unless the listener has been removed by then.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The request argument is ignored, and each requestLocationUpdates call gives at most one answer.
 * The Tencent SDK instead keeps sending fixes at the request's interval until removeUpdates is
 * called.
 */
public class TencentLocationManager {

    private static final int ERROR_NO_LOCATION = 1;

    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<TencentLocationListener> mListeners = new HashSet<>();

    private TencentLocationManager(Context context) {
        mContext = context.getApplicationContext();
        mGeocoder = new Geocoder(mContext, Locale.getDefault());
    }

    /**
     * One manager for the context's application.
     */
    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TencentLocationManager(context);
        }
        return sInstance;
    }

    /**
     * Returns 0: the answer comes later through the listener.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Location location = lastFix();
                final String address = location == null ? null : address(location);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mListeners) {
                            if (!mListeners.contains(listener)) {
                                return;
                            }
                        }
                        if (location == null) {
                            listener.onLocationChanged(null, ERROR_NO_LOCATION, "no location");
                        } else {
                            listener.onLocationChanged(new Fix(location, address), TencentLocation.ERROR_OK, "OK");
                        }
                    }
                });
            }
        }).start();
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private Location lastFix() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private String address(Location location) {
        try {
            List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                text.append(a.getAddressLine(i));
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static class Fix implements TencentLocation {
        private final Location mLocation;
        private final String mAddress;

        Fix(Location location, String address) {
            mLocation = location;
            mAddress = address;
        }

        @Override
        public String getAddress() {
            return mAddress;
        }

        @Override
        public double getLongitude() {
            return mLocation.getLongitude();
        }

        @Override
        public double getLatitude() {
            return mLocation.getLatitude();
        }
    }
}
