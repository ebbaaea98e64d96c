package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A stand-in for the PhotoView library, written for this project: an ImageView whose picture a
 * double tap zooms in 2x around the tap point (through the image matrix) and the next double tap
 * zooms back out to the scale type the caller set.
 */
public class PhotoView extends AppCompatImageView {
    private static final float ZOOM = 2f;

    private final GestureDetector detector;
    /** The caller's scale type while zoomed in; null when not zoomed. */
    private ScaleType restoreType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    private void toggleZoom(float x, float y) {
        if (restoreType == null) {
            // Starts from the matrix the current scale type draws with.
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.postScale(ZOOM, ZOOM, x, y);
            restoreType = getScaleType();
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        } else {
            setScaleType(restoreType);
            restoreType = null;
        }
    }
}
