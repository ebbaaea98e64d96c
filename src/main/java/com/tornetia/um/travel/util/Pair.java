package com.tornetia.um.travel.util;

/**
 * Two values held together, e.g. the opposite corners of the visible map area; the support
 * library's Pair does the work (public final first and second).
 */
public class Pair<F, S> extends android.support.v4.util.Pair<F, S> {

    public Pair(F first, S second) {
        super(first, second);
    }
}
