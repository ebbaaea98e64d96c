// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * An icon for markers, backed by a Bitmap.
 */
public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Frees the bitmap; markers using it are then drawn without an icon. */
    public void recycle() {
        bitmap.recycle();
    }
}
