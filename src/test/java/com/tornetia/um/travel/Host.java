package com.tornetia.um.travel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.stub.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests and the start: the stand-in server, the app's server settings
 * pointed at it, the permissions granted, the device's position, and waiting for the app's
 * background work on the main looper.
 */
public class Host {
    /** A point in Urumqi, near the stand-in's places. */
    public static final double LAT = 43.8200, LON = 87.6000;

    public static StandInServer startServer() throws IOException {
        return StandInServer.start(0, new File("stubs/server/data"));
    }

    public static void setUp(StandInServer server, double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.port();
        app.getSharedPreferences(Servers.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Servers.SERVICE, base).putString(Servers.SUN, base)
                .putString(Servers.WEATHER, base).putString(Servers.DOWNLOAD, base)
                .putString(Servers.CIMISS, base + "/cimiss-web/api").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        setPosition(lat, lon);
        // one external storage for the whole run, as a device has (FileProvider keeps its root)
        ShadowEnvironment.setExternalStorageDirectory(new File("target/external-storage").getAbsoluteFile().toPath());
    }

    /** The GPS fix the platform gives; null gives none. */
    public static void setPosition(Double lat, double lon) {
        Location fix = null;
        if (lat != null) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(30);
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds (background work included), at most 10 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** The platform's reverse geocoding, as a device gives it: an address in Urumqi for any point. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("新疆维吾尔自治区");
            address.setLocality("乌鲁木齐市");
            address.setSubLocality("天山区");
            address.setThoroughfare("解放南路");
            address.setLatitude(lat);
            address.setLongitude(lon);
            return Collections.singletonList(address);
        }
    }
}
