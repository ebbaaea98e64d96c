/*
 * Turns one DrivingRouteLine into map overlay options. The caller hands it the line through
 * setData. OverlayManager's addToMap then asks getOverlayOptions for the options, clears what it
 * added before, and adds them.
 */
package com.tornetia.um.travel.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.tornetia.um.travel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a driving route: a marker at its start, one at its end and a line through its way points.
 */
public class DrivingRouteOverlay extends OverlayManager {

    private static final int ROUTE_COLOR = 0xCC3F7FE0;
    private static final int ROUTE_WIDTH = 10;

    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        // With no line set the list is empty, so addToMap only removes earlier overlays and
        // zoomToSpan finds nothing to span.
        if (mRouteLine == null) {
            return options;
        }
        // The polyline draws the route's way points in the order the line gives them.
        options.add(new PolylineOptions()
                .points(mRouteLine.getWayPoints())
                .color(ROUTE_COLOR)
                .width(ROUTE_WIDTH));
        // Both end markers use one icon and zIndex 10, so they draw above overlays of lower
        // zIndex.
        options.add(new MarkerOptions()
                .position(mRouteLine.getStarting().getLocation())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_location))
                .zIndex(10));
        options.add(new MarkerOptions()
                .position(mRouteLine.getTerminal().getLocation())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_location))
                .zIndex(10));
        return options;
    }
}
