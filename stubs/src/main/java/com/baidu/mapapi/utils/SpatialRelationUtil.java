// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Simple spatial tests built on {@link DistanceUtil}.
 */
public class SpatialRelationUtil {

    /** True when the point is at most radius metres from the centre. */
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        return DistanceUtil.getDistance(center, point) <= radius;
    }
}
