// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Describes a {@link Marker}.
 */
public class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private boolean flat;
    private Bundle extraInfo;
    private int zIndex;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    Overlay createOverlay() {
        // Unlike the SDK, which rejects a marker added without an icon or position, this stub
        // copies the fields without any check; MapView then skips drawing markers whose icon is
        // null.
        Marker marker = new Marker();
        marker.position = position;
        marker.icon = icon;
        marker.flat = flat;
        marker.extraInfo = extraInfo;
        marker.zIndex = zIndex;
        marker.visible = visible;
        return marker;
    }
}
