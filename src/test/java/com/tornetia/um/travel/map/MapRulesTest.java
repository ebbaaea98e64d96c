package com.tornetia.um.travel.map;

import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.tornetia.um.travel.map.model.PoiMarker;

import org.junit.Test;

/**
 * The map's rules: the box the stations are queried in around a point, and markers ordered by
 * distance.
 */
public class MapRulesTest {

    @Test
    public void regionRangeIsTheMinAndMaxCornerOfABoxHoldingTheRadius() {
        LatLng centre = new LatLng(47.0, 88.0);
        LatLng east = new LatLng(47.0, 88.26);
        assertTrue(DistanceUtil.getDistance(centre, east) < 20000);

        LatLng[] box = MapUtils.regionRange(centre, 20);
        assertTrue(box[0].latitude < centre.latitude && centre.latitude < box[1].latitude);
        assertTrue(box[0].longitude < centre.longitude && east.longitude < box[1].longitude);
    }

    @Test
    public void markersCompareByDistanceBelowOneUnit() {
        PoiMarker near = marker(0.3), far = marker(0.8);
        assertTrue(near.compareTo(far) < 0);
        assertTrue(far.compareTo(near) > 0);
    }

    private static PoiMarker marker(double distance) {
        PoiMarker marker = new PoiMarker(1, "红山公园", "", "", "", 43.8, 87.6, 1, "51463", 3, "");
        marker.setDistance(distance);
        return marker;
    }
}
