// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * The map's camera: centre, zoom level and the area the view shows. A status built by the
 * Builder without a target has a null target and without a zoom a NaN zoom; applied through
 * BaiduMap.animateMapStatus such a part keeps the map's current value. Its bound is null.
 */
public class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
    }

    /**
     * Builds a status from the parts that should change.
     */
    public static class Builder {

        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
