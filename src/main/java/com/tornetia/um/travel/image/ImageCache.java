package com.tornetia.um.travel.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps by URL, bounded by the bitmaps' size in KB. A cache lives in a
 * retained headless fragment of the activity, so it survives configuration changes.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * The cache named by params in this fragment manager, created (and its retained fragment
     * added) the first time.
     */
    static ImageCache findOrCreateCache(FragmentManager fm, ImageCacheParams params) {
        String tag = TAG + ":" + params.name;
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        if (fragment.cache == null) {
            fragment.cache = new ImageCache(params);
        }
        return fragment.cache;
    }

    public Bitmap get(String key) {
        return memoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public void clear() {
        memoryCache.evictAll();
    }

    /**
     * Name and memory size of a cache. The size defaults to 5 MB.
     */
    public static class ImageCacheParams {
        final String name;
        int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String name) {
            this.name = name;
        }

        /**
         * Sizes the memory cache as percent (0.01 to 0.8) of the memory class of the app.
         */
        public void setMemCacheSizePercent(Context context, float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            memCacheSize = Math.round(percent * manager.getMemoryClass() * 1024);
        }
    }

    /**
     * Headless fragment kept across configuration changes, holding one cache.
     */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
