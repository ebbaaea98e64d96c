package com.tornetia.um.travel.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures scaled down to about a requested size: a first pass reads only the bounds, the
 * second decodes with the power-of-two sample size that still keeps both sides at least that big.
 */
public class ImageResizer {

    /**
     * The photo at a content:// or file:// URI, read through the content resolver and scaled down
     * to about width x height. Returns null when the URI can't be read or decoded.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int width, int height) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(resolver, uri, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return decodeStream(resolver, uri, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloaded image bytes scaled down to about width x height; null when they are no image.
     */
    static Bitmap decodeBytes(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The largest power of two that, dividing the bounds read into options, leaves both sides at
     * least width x height (1 when the picture is already that small or unreadable).
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= Math.max(width, 1)
                && options.outHeight / (sample * 2) >= Math.max(height, 1)) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decodeStream(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
