// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.baidu.mapapi.BMapManager;

/**
 * Creates {@link BitmapDescriptor}s from the app's drawables (PNG or XML), using the context
 * given to SDKInitializer.initialize.
 */
public class BitmapDescriptorFactory {

    /** Size used for drawables without an intrinsic size. */
    private static final int DEFAULT_SIZE_DP = 32;

    public static BitmapDescriptor fromResource(int resId) {
        Context context = BMapManager.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int defaultSize = Math.round(DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
