// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Initialises the stand-in map SDK: keeps the context and the chosen coordinate type.
 */
public class SDKInitializer {

    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        BMapManager.context = context;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
