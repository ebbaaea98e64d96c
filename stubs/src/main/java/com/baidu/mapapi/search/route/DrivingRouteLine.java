// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A driving route through its way points (start to end). The distance is the sum of the
 * great-circle legs; the duration assumes an average speed of 40 km/h.
 */
public class DrivingRouteLine {

    /** Average driving speed in metres per second (40 km/h). */
    static final double SPEED = 40000 / 3600.0;

    private final List<LatLng> wayPoints;
    private final int distance;
    private final int duration;

    public DrivingRouteLine(List<LatLng> wayPoints) {
        this.wayPoints = Collections.unmodifiableList(new ArrayList<LatLng>(wayPoints));
        double metres = 0;
        for (int i = 1; i < wayPoints.size(); i++) {
            metres += DistanceUtil.getDistance(wayPoints.get(i - 1), wayPoints.get(i));
        }
        this.distance = (int) Math.round(metres);
        this.duration = (int) Math.round(metres / SPEED);
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }

    /** Driving time in seconds. */
    public int getDuration() {
        return duration;
    }

    public RouteNode getStarting() {
        return new RouteNode(wayPoints.get(0));
    }

    public RouteNode getTerminal() {
        return new RouteNode(wayPoints.get(wayPoints.size() - 1));
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
