/*
 * Read-only view of one upload. onCreate makes an image fetcher sized to the screen. onViewCreated
 * asks that fetcher to load the picture from the SERVICE server by the "id" argument, then fills
 * in the address, time and note texts. onDestroy clears the fetcher's cache. The fetcher lives
 * from onCreate to onDestroy, so it outlasts the view when the view is rebuilt.
 */
package com.tornetia.um.travel.ui.fragment.interupload;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.image.ImageFetcher;
import com.tornetia.um.travel.ui.fragment.BaseFragment;

/**
 * One upload: its image, fetched by the "id" argument, with the "address", "time" and "note"
 * arguments below it.
 */
public class InterUploadViewerFragment extends BaseFragment {

    ImageFetcher fetcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The target size is the whole screen, for example 1080 by 1920 pixels on such a display.
        fetcher = new ImageFetcher(getActivity(), metrics.widthPixels, metrics.heightPixels);
        fetcher.setLoadingImage(R.drawable.empty_photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interupload_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title.setText("查看上传");

        Bundle args = getArguments();
        // A missing "id" reads as 0 from the Bundle, so the request then asks for id=0.
        fetcher.loadImage(Servers.get(Servers.SERVICE) + "/inteupd/image?id=" + args.getInt("id"),
                (ImageView) view.findViewById(R.id.interupload_viewer_photo));
        ((TextView) view.findViewById(R.id.interupload_viewer_address)).setText(args.getString("address"));
        ((TextView) view.findViewById(R.id.interupload_viewer_time)).setText(args.getString("time"));
        ((TextView) view.findViewById(R.id.interupload_viewer_note)).setText(args.getString("note"));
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
    public void onDestroy() {
        // Each viewer makes its own fetcher, so its cache is cleared once the fragment is
        // destroyed.
        fetcher.clearCache();
        super.onDestroy();
    }
}
