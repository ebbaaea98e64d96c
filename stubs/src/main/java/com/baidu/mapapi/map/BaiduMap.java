// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The state of one {@link MapView}: status (centre and zoom), zoom limits, overlays, the
 * user's position and the listeners. Status changes apply at once; the status listener and the
 * loaded callback are told later on the main thread.
 */
public class BaiduMap {

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private float maxZoom = 21;
    private float minZoom = 4;
    private boolean showMapPoi = true;
    private boolean loaded;

    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;

    private OnMapStatusChangeListener mapStatusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationClickListener myLocationClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** The current status; its bound is the area the view shows at its current size. */
    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, getProjection().bounds());
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /**
     * Applies the update at once (zoom clamped to the limits; a missing target or zoom keeps the
     * current one), then posts onMapStatusChangeStart, onMapStatusChange and
     * onMapStatusChangeFinish with the new status to the main thread.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double zoomX = log2(360 * view.getWidth() / (256 * (b.northeast.longitude - b.southwest.longitude)));
            double zoomY = log2(360 * view.getHeight() / (256 * (b.northeast.latitude - b.southwest.latitude)));
            float fit = (float) Math.min(zoomX, zoomY);
            target = b.getCenter();
            zoom = Float.isNaN(fit) ? zoom : clamp(fit);
        } else {
            if (update.status.target != null) {
                target = update.status.target;
            }
            if (!Float.isNaN(update.status.zoom)) {
                zoom = clamp(update.status.zoom);
            }
        }
        invalidate();
        final MapStatus status = getMapStatus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapStatusChangeListener != null) {
                    mapStatusChangeListener.onMapStatusChangeStart(status);
                    mapStatusChangeListener.onMapStatusChange(status);
                    mapStatusChangeListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private float clamp(float value) {
        return Math.max(minZoom, Math.min(maxZoom, value));
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = clamp(zoom);
        invalidate();
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public void showMapPoi(boolean show) {
        showMapPoi = show;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Adds the overlay the options describe and returns it (a Marker or a Polyline). */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlay.removed = true;
        overlays.remove(overlay);
        invalidate();
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.removed = true;
        }
        overlays.clear();
        invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    /** Visible overlays, lowest zIndex first (equal ones in the order they were added). */
    List<Overlay> visibleOverlays() {
        List<Overlay> list = new ArrayList<Overlay>();
        for (Overlay overlay : overlays) {
            if (overlay.visible) {
                list.add(overlay);
            }
        }
        Collections.sort(list, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return list;
    }

    /** The user's position when it is enabled and known, else null. */
    LatLng myLocation() {
        return myLocationEnabled && locationData != null
                ? new LatLng(locationData.latitude, locationData.longitude) : null;
    }

    void invalidate() {
        view.invalidate();
    }

    /** Called by the view whenever it has a non-zero size; posts the loaded callback once. */
    void onViewSized() {
        if (loaded) {
            return;
        }
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedCallback != null) {
                    mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    /**
     * A tap at view pixel (x, y): the topmost visible marker within radius pixels, else the
     * user's position within radius pixels, else the map itself.
     */
    void onTap(float x, float y, float radius) {
        Projection projection = getProjection();
        List<Overlay> list = visibleOverlays();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof Marker) {
                Marker marker = (Marker) list.get(i);
                if (near(projection, marker.position, x, y, radius)) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        LatLng me = myLocation();
        if (me != null && near(projection, me, x, y, radius)) {
            if (myLocationClickListener != null) {
                myLocationClickListener.onMyLocationClick();
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    private static boolean near(Projection projection, LatLng latLng, float x, float y, float radius) {
        android.graphics.Point p = projection.toScreenLocation(latLng);
        return Math.hypot(p.x - x, p.y - y) <= radius;
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Told about status changes.
     */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /**
     * Told when a marker is tapped.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Told when the map (not a marker) is tapped.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    /**
     * Told when the user's position is tapped.
     */
    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    /**
     * Told once when the map is first laid out.
     */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
