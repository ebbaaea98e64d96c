// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * A plain map view: draws a light background, the polylines, the markers' icons, the user's
 * position as a dot and an optional scale bar, and turns taps into marker, position or map
 * clicks of its {@link BaiduMap}. There is no base map and no pan or pinch gesture.
 */
public class MapView extends View {

    private static final int BACKGROUND = 0xFFF2EFE9;
    private static final float TAP_RADIUS_DP = 24;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean scaleControl = true;
    private boolean zoomControls = true;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
        invalidate();
    }

    /**
     * Only stores the flag, unlike the SDK's map view, which shows or hides its zoom buttons; this
     * stub never draws zoom buttons.
     */
    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    /**
     * Empty here and in onResume, whereas the SDK's onPause and onResume pause and resume the
     * map's rendering.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /** Drops the map's pending callbacks. */
    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            map.onViewSized();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Overlay overlay : map.visibleOverlays()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    Point p = projection.toScreenLocation(line.points.get(i));
                    if (i == 0) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                canvas.drawPath(path, paint);
            }
        }
        for (Overlay overlay : map.visibleOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).icon != null) {
                Marker marker = (Marker) overlay;
                Bitmap bitmap = marker.icon.getBitmap();
                if (!bitmap.isRecycled()) {
                    Point p = projection.toScreenLocation(marker.position);
                    canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
                }
            }
        }
        LatLng me = map.myLocation();
        if (me != null) {
            Point p = projection.toScreenLocation(me);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
            paint.setColor(0xFF2196F3);
            canvas.drawCircle(p.x, p.y, 5 * density, paint);
        }
        if (scaleControl) {
            drawScale(canvas, projection);
        }
    }

    /** A bar of a round length (1, 2 or 5 times a power of ten metres) at the bottom left. */
    private void drawScale(Canvas canvas, Projection projection) {
        float x = 16 * density;
        float y = getHeight() - 16 * density;
        float maxLength = 80 * density;
        double metres = DistanceUtil.getDistance(projection.fromScreen(x, y), projection.fromScreen(x + maxLength, y));
        if (metres < 1) {
            return;
        }
        double step = Math.pow(10, Math.floor(Math.log10(metres)));
        double length = metres >= 5 * step ? 5 * step : metres >= 2 * step ? 2 * step : step;
        float barLength = (float) (maxLength * length / metres);
        paint.setColor(0xFF333333);
        paint.setStrokeWidth(2 * density);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x, y, x + barLength, y, paint);
        canvas.drawLine(x, y - 4 * density, x, y, paint);
        canvas.drawLine(x + barLength, y - 4 * density, x + barLength, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        canvas.drawText(Math.round(length) + "米", x, y - 6 * density, paint);
    }

    /** Takes every touch; a DOWN followed by an UP within the touch slop is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            performClick();
            map.onTap(event.getX(), event.getY(), TAP_RADIUS_DP * density);
        }
        return true;
    }
}
