// Stand-in for the location SDK, written for this project.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Positioning through the platform: a fix is the last known location of the GPS provider
 * (type TypeGpsLocation), else of the network provider (TypeNetWorkLocation), else an error
 * (TypeServerError, also when the location permission is missing). Coordinates are passed on
 * unconverted. Fixes reach the listeners posted on the main thread: once after start() and
 * after each requestLocation(), and every scan span (when it is at least 1000 ms) between
 * start() and stop(). With setIsNeedAddress(true) the address comes from the platform Geocoder.
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(repeat);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(repeat);
    }

    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        BDLocation location = locate();
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        Location fix;
        int type = BDLocation.TypeGpsLocation;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            return new BDLocation(BDLocation.TypeServerError, 0, 0, 0, new Address(null, null, null, null, null));
        }
        Address address = new Address(null, null, null, null, null);
        if (option.isNeedAddress()) {
            try {
                List<android.location.Address> found = new Geocoder(context)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    address = new Address(a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                            a.getThoroughfare(), a.getSubThoroughfare());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), address);
    }
}
