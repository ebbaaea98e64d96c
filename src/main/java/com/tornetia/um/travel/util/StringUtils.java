package com.tornetia.um.travel.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null or an empty sequence.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * The last n characters of s, e.g. right("999017", 2) gives "17"; a shorter string comes back
     * whole.
     */
    public static String right(String s, int n) {
        return s.length() <= n ? s : s.substring(s.length() - n);
    }
}
