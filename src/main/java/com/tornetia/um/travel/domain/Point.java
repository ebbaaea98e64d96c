package com.tornetia.um.travel.domain;

import com.baidu.mapapi.model.LatLng;

/**
 * A place id with its coordinate, as kept in the local point store.
 */
public class Point {

    private final String id;
    private final LatLng latLng;

    public Point(String id, LatLng latLng) {
        this.id = id;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
