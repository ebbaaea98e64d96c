package com.tornetia.um.travel.util;

import android.util.Log;

/**
 * Log tags and debug logging.
 */
public class LogUtils {

    private static final int MAX_TAG_LENGTH = 23;

    /**
     * The simple class name of the given class, or of the given object's class, cut to the
     * 23-character tag limit.
     */
    public static String makeLogTag(Object o) {
        String name = (o instanceof Class ? (Class<?>) o : o.getClass()).getSimpleName();
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }
}
