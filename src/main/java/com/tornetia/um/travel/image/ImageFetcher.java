package com.tornetia.um.travel.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.tornetia.um.travel.request.RequestTask;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from URLs into ImageViews: downloads run on a small shared thread pool, the result
 * is scaled down to about the requested size, kept in the memory cache and set on the main thread,
 * unless the view has been given another URL in the meantime.
 */
public class ImageFetcher {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final int imageWidth;
    private final int imageHeight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view should show last; only touched on the main thread. */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<>();
    private final Object pauseLock = new Object();
    private boolean pauseWork;
    private int loadingImage;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int size) {
        this(context, size, size);
    }

    public ImageFetcher(Context context, int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Drawable shown while an image is loading, and left in place when the download fails.
     */
    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
        imageCache = ImageCache.findOrCreateCache(fm, params);
    }

    /**
     * Shows a cached image at once; otherwise shows the loading image and downloads the URL in
     * the background. Call on the main thread.
     */
    public void loadImage(final String url, ImageView imageView) {
        viewUrls.put(imageView, url);
        Bitmap cached = imageCache == null ? null : imageCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (pauseWork) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                if (imageCache != null) {
                    imageCache.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = viewRef.get();
                        if (view != null && url.equals(viewUrls.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * While true, loads that have not started downloading yet wait (e.g. during a fling).
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    private Bitmap download(String url) {
        try {
            Response response = RequestTask.CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                return ImageResizer.decodeBytes(response.body().bytes(), imageWidth, imageHeight);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
