package com.tornetia.um.travel.core;

import android.content.Context;

import java.util.HashMap;

/**
 * Base addresses of the app's servers. Each is a setting in the app's SharedPreferences file
 * "servers", read at every request, and defaults to the address the app was built with.
 */
public class Servers {
    public static final String PREFERENCES = "servers";

    /** places, version, usage, warnings, disaster pages, guides and uploads */
    public static final String SERVICE = "service";
    /** sunrise and sunset */
    public static final String SUN = "sun";
    /** forecasts, place images and notes */
    public static final String WEATHER = "weather";
    /** the update package */
    public static final String DOWNLOAD = "download";
    /** the CIMISS observation API */
    public static final String CIMISS = "cimiss";

    static final HashMap<String, String> DEFAULTS = new HashMap<String, String>() {
        {
            put(SERVICE, "http://203.0.113.10:8086");
            put(SUN, "http://203.0.113.10:9080");
            put(WEATHER, "http://203.0.113.20:8086");
            put(DOWNLOAD, "http://203.0.113.73:8086");
            put(CIMISS, "http://10.185.89.55/cimiss-web/api");
        }
    };

    public static String get(String key) {
        return Application.INSTANCE.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(key, DEFAULTS.get(key));
    }
}
