// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Great-circle distances (haversine formula on a sphere of radius 6378137 m).
 */
public class DistanceUtil {

    private static final double EARTH_RADIUS = 6378137;

    /** Distance between the two points in metres. */
    public static double getDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
