/*
 * Full-screen image browser. onCreate sets up one image fetcher with a memory cache, reads the URL
 * array from the intent and gives the pager an adapter that makes a zoomable PhotoView for each
 * page. A page's image loads through the shared fetcher when the pager asks for that page. The
 * view is removed when the pager drops it, so the layout holds only the pages the pager keeps.
 */
package com.tornetia.um.travel.ui.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Application;
import com.tornetia.um.travel.image.ImageCache;
import com.tornetia.um.travel.image.ImageFetcher;

/**
 * Full-screen pager of zoomable images. The "urls" extra (String[]) lists the images and
 * "extra_image" (int) is the position shown first.
 */
public class ImageDetailActivity extends AppCompatActivity {
    ViewPager pager;
    ImageFetcher fetcher;
    String[] urls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the images can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_detail);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Half the longer screen side, e.g. 960 on a 1920x1080 screen.
        int longest = Math.max(metrics.heightPixels, metrics.widthPixels) / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Application.IMAGE_CACHE_DIR);
        // The memory cache may take 0.25 of the app's memory, given as a fraction.
        cacheParams.setMemCacheSizePercent(this, 0.25f);
        fetcher = new ImageFetcher(this, longest);
        fetcher.setLoadingImage(R.drawable.empty_photo);
        fetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        // urls must be read before setAdapter, because the adapter's getCount reads it. A missing
        // extra leaves it null, and the pager then fails.
        urls = getIntent().getStringArrayExtra("urls");
        pager = (ViewPager) findViewById(R.id.image_detail_pager);
        pager.setAdapter(new ImageAdapter());
        // This is called after setAdapter so the start position falls within the adapter's pages;
        // without the extra, the first image is shown.
        pager.setCurrentItem(getIntent().getIntExtra("extra_image", 0));
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            PhotoView imageView = new PhotoView(ImageDetailActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fetcher.loadImage(urls[position], imageView);
            collection.addView(imageView);
            // The view itself is the page key: isViewFromObject matches it by identity and
            // destroyItem removes it.
            return imageView;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }
}
