/*
 * Loads a list of image file names for the "tag" argument and pages through them as zoomable
 * images in a ViewPager. requestData cancels any earlier request, shows a progress dialog and
 * starts a RequestTask. The handler then turns the JSONArray reply into image URLs in the adapter
 * and dismisses the dialog. An ImageFetcher with a memory cache is built in onCreate, loads each
 * page's image, and has its cache cleared in onDestroy. The "title" and "tag" arguments must be
 * present.
 */
package com.tornetia.um.travel.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Application;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.image.ImageCache;
import com.tornetia.um.travel.image.ImageFetcher;
import com.tornetia.um.travel.request.JSONArrayRequest;
import com.tornetia.um.travel.request.RequestTask;
import com.tornetia.um.travel.request.ResponseEntry;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PreAlarmFragment extends BaseFragment {
    ViewPager pager;
    ProgressDialog progress;
    ImageAdapter adapter;
    RequestTask requestTask;
    ImageFetcher fetcher;

    /**
     * Created without a looper, so it handles messages on the thread that builds the fragment. A
     * wrong payload type or a parse error is printed and swallowed, and the progress dialog is
     * dismissed in either case.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                adapter.loadData((JSONArray) ((ResponseEntry) msg.obj).getResponseBody());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (progress != null) {
                    progress.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Half of the longer screen side, e.g. 1080x1920 gives 960, passed to the fetcher as the
        // image size.
        int longest = (metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels) / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), Application.IMAGE_CACHE_DIR);
        // 0.25f is the share given to the in-memory image cache.
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

        fetcher = new ImageFetcher(getActivity(), longest);
        fetcher.setLoadingImage(R.drawable.empty_photo);
        fetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prealarm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title.setText(getArguments().getString("title"));

        // Cancelable so the user can dismiss it with back; dismissing it does not cancel
        // requestTask.
        progress = new ProgressDialog(getContext());
        progress.setMessage("加载中，请稍后...");
        progress.setCancelable(true);

        pager = (ViewPager) view.findViewById(R.id.prealarm_pager);
        pager.setAdapter(adapter = new ImageAdapter());

        requestData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Stops the outstanding request as the view goes away; a recreated view calls requestData
        // again.
        RequestTask.cancel(requestTask);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The fetcher is created in onCreate, so its cache is cleared at the matching lifecycle
        // end.
        fetcher.clearCache();
        super.onDestroy();
    }

    public void requestData() {
        // Any earlier request is cancelled before a new one replaces it in requestTask.
        RequestTask.cancel(requestTask);
        progress.show();
        // For tag "x" the list comes from "<base>/service/wp/x/list".
        requestTask = new RequestTask(
                handler,
                new JSONArrayRequest(Servers.get(Servers.SERVICE) + "/service/wp/" + getArguments().getString("tag") + "/list")
        );
        requestTask.start();
    }

    private class ImageAdapter extends PagerAdapter {
        List<String> images = new ArrayList<>();

        /**
         * Appends to the existing list without clearing it. Each file name is URL-encoded as UTF-8
         * into the query, e.g. "a b.png" becomes "a+b.png".
         */
        public void loadData(JSONArray array) throws Exception {
            for (int i = 0; i < array.length(); i++) {
                images.add(Servers.get(Servers.SERVICE) + "/service/wp/" + getArguments().getString("tag") + "/image?file=" + URLEncoder.encode(array.getString(i), "UTF-8"));
            }
            // Needed so the ViewPager picks up the new page count.
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // A new PhotoView is built for every page; pages are not reused, and destroyItem
            // removes them.
            PhotoView imageView = new PhotoView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fetcher.loadImage(images.get(position), imageView);

            collection.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }
}
