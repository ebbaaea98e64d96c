// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Something drawn on the map (a marker or a polyline), added through BaiduMap.addOverlay.
 */
public abstract class Overlay {

    BaiduMap map;
    int zIndex;
    boolean visible = true;
    Bundle extraInfo;
    boolean removed;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public int getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.invalidate();
    }

    /** Takes the overlay off its map; removing it again does nothing. */
    public void remove() {
        map.removeOverlay(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
