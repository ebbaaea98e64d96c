// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

/**
 * How the user's position is shown; the stand-in keeps it and always draws a plain dot.
 */
public class MyLocationConfiguration {

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    /**
     * Whether the map follows the position.
     */
    public enum LocationMode {
        NORMAL,
        FOLLOWING,
        COMPASS
    }
}
