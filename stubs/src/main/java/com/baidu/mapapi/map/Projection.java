// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Converts between screen pixels of the map view and coordinates with a linear scale: both
 * axes use 360 / (256 * 2^zoom) degrees per pixel, the target sits at the view's centre and
 * screen (0,0) is the view's top-left (north-west) corner.
 */
public class Projection {

    private final LatLng target;
    private final double degreesPerPixel;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.degreesPerPixel = degreesPerPixel(zoom);
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        return new LatLng(target.latitude - (y - height / 2.0) * degreesPerPixel,
                target.longitude + (x - width / 2.0) * degreesPerPixel);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(height / 2.0 - (latLng.latitude - target.latitude) / degreesPerPixel));
    }

    /** The area the view shows. */
    LatLngBounds bounds() {
        return new LatLngBounds.Builder().include(fromScreen(0, 0)).include(fromScreen(width, height)).build();
    }
}
