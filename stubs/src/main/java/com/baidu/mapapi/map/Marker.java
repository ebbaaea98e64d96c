// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A point overlay drawn as its icon centred on its position.
 */
public class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    boolean flat;

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
