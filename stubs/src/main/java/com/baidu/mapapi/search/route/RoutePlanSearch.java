// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Route search without a server: a driving search answers (posted on the main thread) with
 * the direct line and, when it differs, a line that first goes along the meridian to the end's
 * latitude and then along the parallel to the end. Equal ends give RESULT_NOT_FOUND.
 */
public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Starts the search; the listener gets the result later on the main thread. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng start = option.from.location;
        LatLng end = option.to.location;
        final DrivingRouteResult result;
        if (same(start, end)) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<DrivingRouteLine>());
        } else {
            List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
            lines.add(new DrivingRouteLine(Arrays.asList(start, end)));
            LatLng corner = new LatLng(end.latitude, start.longitude);
            if (!same(corner, start) && !same(corner, end)) {
                lines.add(new DrivingRouteLine(Arrays.asList(start, corner, end)));
            }
            result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static boolean same(LatLng a, LatLng b) {
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }

    /** Drops the listener and any answer not yet delivered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
