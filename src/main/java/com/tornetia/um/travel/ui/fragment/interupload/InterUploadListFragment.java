/*
 * Shows this device's past uploads as a paged list and opens the add screen or a single-item
 * viewer from it. Paginate calls the adapter's onLoadMore as the user nears the end. onLoadMore
 * asks for the next PAGE_SIZE items with a Range header and hands the request to a RequestTask
 * that reports back through handler. handler turns the JSON array into InterUpload objects,
 * derives the page count from Content-Range and passes both to the adapter, which appends rows and
 * clears its loading flag. A RESULT_OK from the add screen clears the adapter and loads again from
 * the first page.
 */
package com.tornetia.um.travel.ui.fragment.interupload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paginate.Paginate;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Application;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.domain.InterUpload;
import com.tornetia.um.travel.image.ImageCache;
import com.tornetia.um.travel.image.ImageFetcher;
import com.tornetia.um.travel.request.JSONArrayRequest;
import com.tornetia.um.travel.request.RequestBase;
import com.tornetia.um.travel.request.RequestTask;
import com.tornetia.um.travel.request.ResponseEntry;
import com.tornetia.um.travel.ui.FragmentContainer;
import com.tornetia.um.travel.ui.fragment.BaseFragment;
import com.tornetia.um.travel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterUploadListFragment extends BaseFragment {

    /**
     * Request code for the add screen, matched again in onActivityResult.
     */
    final int REQUEST_CODE = 1;
    /**
     * Sets both the width of each requested range and the divisor that turns the total item count
     * into pages.
     */
    final int PAGE_SIZE = 10;
    ImageFetcher fetcher;
    private InteruploadAdapter adapter;
    private RecyclerView recyclerView;
    private Paginate paginate;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only messages with arg1 equal to 0 are handled, and within that case what equal to 1
            // marks a successful response.
            switch (msg.arg1) {
                case 0: {
                    try {
                        if (msg.what == 1) {
                            ResponseEntry<JSONArray> entry = (ResponseEntry<JSONArray>) msg.obj;
                            // Content-Range ends with "/<total item count>"; convert it to a page count
                            String range = entry.getHeaders().get("Content-Range");
                            // For a header ending in "/23", 23 / 10 = 2.3 rounds up to 3 pages.
                            int total = (int) Math.ceil(Float.valueOf(range.substring(range.indexOf("/") + 1, range.length())) / PAGE_SIZE);

                            JSONArray jsonArray = entry.getResponseBody();
                            List<InterUpload> uploads = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                InterUpload upload = new InterUpload();
                                // The id arrives as a string; a non-numeric value throws and ends
                                // paging through the catch below.
                                upload.setId(Integer.valueOf(jsonObject.getString("id")));
                                upload.setAddress(jsonObject.getString("address"));
                                upload.setTime(jsonObject.getString("time"));
                                upload.setNote(jsonObject.getString("note"));
                                uploads.add(upload);
                            }

                            // The adapter gets the rows and the page count together, so
                            // hasLoadedAllItems compares against the newest total.
                            adapter.add(uploads, total);
                        } else {
                            // Setting total to 0 makes hasLoadedAllItems report true, so paging
                            // stops after a failed request.
                            adapter.whenError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed page ends paging as a failed request does.
                        adapter.whenError();
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), Application.IMAGE_CACHE_DIR);
        // The memory cache is limited to a quarter of the available memory.
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
        // Thumbnails are fetched at a square size taken from the photo_thumb_size dimension.
        int size = getResources().getDimensionPixelSize(R.dimen.photo_thumb_size);
        fetcher = new ImageFetcher(getActivity(), size, size);
        fetcher.setLoadingImage(R.drawable.empty_photo);
        fetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title.setText("互动上传");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        setupPagination();
    }

    protected void setupPagination() {
        if (paginate != null) {
            // Any earlier Paginate binding is removed before a new adapter and binding are made.
            paginate.unbind();
        }
        adapter = new InteruploadAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new SlideInUpAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pause image loading while the list is settling after a fling
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    fetcher.setPauseWork(true);
                } else {
                    fetcher.setPauseWork(false);
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        recyclerView.setAdapter(adapter);
        // Loading starts when five or fewer items remain below the visible ones, and a loading row
        // is shown meanwhile.
        paginate = Paginate.with(recyclerView, adapter).setLoadingTriggerThreshold(5).addLoadingListItem(true).build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, "新增");

        item.setIcon(R.drawable.ic_action_add);

        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case 0:
                // Started for a result so a successful upload can trigger a reload here.
                FragmentContainer.startActivityForResult(getActivity(), InterUploadAddFragment.class, REQUEST_CODE);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The list is rebuilt only when the add screen reported success.
            adapter.reload();
        }
    }

    @Override
    public void onDestroy() {
        // Thumbnail caches are cleared when the fragment is destroyed.
        fetcher.clearCache();

        super.onDestroy();
    }

    /**
     * Holds the rows and paging state, and answers Paginate's callbacks about when to load and
     * when to stop.
     */
    public class InteruploadAdapter extends RecyclerView.Adapter<InteruploadViewHolder> implements Paginate.Callbacks {
        private final List<InterUpload> uploads = new ArrayList<>();
        private boolean loading = false;
        /**
         * Number of pages requested so far; it is raised before each request, not after its
         * response.
         */
        private int page = 0;
        /**
         * Page count derived from the last response; 0 until the first page arrives or after an
         * error.
         */
        private int total = 0;

        @Override
        public InteruploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InteruploadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_interupload, parent, false));
        }

        @Override
        public void onBindViewHolder(InteruploadViewHolder holder, int position) {
            InterUpload upload = uploads.get(position);
            holder.bindModel(upload);
        }

        @Override
        public int getItemCount() {
            return uploads.size();
        }

        public void add(List<InterUpload> items, int total) {
            this.total = total;
            uploads.addAll(items);
            // With 10 rows already shown and 10 new ones, this reports an insert of 10 items
            // starting at position 10.
            notifyItemRangeInserted(uploads.size() - items.size(), items.size());
            setLoading(false);
        }

        public void whenError() {
            total = 0;
            notifyDataSetChanged();
            setLoading(false);
        }

        public void reload() {
            // Resets every paging field and then asks for the first page directly, without waiting
            // for Paginate.
            initial = true;
            total = 0;
            page = 0;
            uploads.clear();
            notifyDataSetChanged();
            onLoadMore();
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public synchronized void onLoadMore() {
            setLoading(true);
            page++;
            // Page 1 asks for items 0-9, and page 3 for items 20-29.
            String range = String.format("items=%d-%d", (page - 1) * PAGE_SIZE, page * PAGE_SIZE - 1);
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Servers.get(Servers.SERVICE) + "/service/inteupd").newBuilder()
                    .addQueryParameter("sort", "desc@time")
                    .addQueryParameter("sn", Utils.getIMEI(getContext()));
            RequestBase requestBase = new JSONArrayRequest(urlBuilder.build())
                    .addHeader("Range", range)
                    .addHeader("X-Range", range);
            RequestTask requestTask = new RequestTask(handler, requestBase);
            requestTask.start();
        }

        @Override
        public synchronized boolean isLoading() {
            return loading;
        }

        /**
         * Lets the very first check answer false even though page and total are both 0 and 0 >= 0
         * would stop paging before anything loads.
         */
        boolean initial = true;

        @Override
        public boolean hasLoadedAllItems() {
            if (initial) {
                initial = false;
                return false;
            } else {
                // With total 3, loading stops once the third page has been requested.
                return page >= total;
            }
        }
    }

    public class InteruploadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        View content;
        TextView address;
        TextView time;
        TextView note;

        public InteruploadViewHolder(View itemView) {
            super(itemView);

            content = itemView.findViewById(R.id.list_item_interupload_content);
            content.setOnClickListener(this);
            photo = (ImageView) itemView.findViewById(R.id.list_item_interupload_photo);
            address = (TextView) itemView.findViewById(R.id.list_item_interupload_address);
            time = (TextView) itemView.findViewById(R.id.list_item_interupload_time);
            note = (TextView) itemView.findViewById(R.id.list_item_interupload_note);
        }

        public void bindModel(InterUpload interUpload) {
            // The tag lets the shared click listener find the item currently bound to this row.
            content.setTag(interUpload);
            address.setText(interUpload.getAddress());
            address.setSelected(true);
            time.setText(interUpload.getTime());
            note.setText(interUpload.getNote());
            // Clears the recycled row's old image before the new thumbnail arrives.
            photo.setImageBitmap(null);
            // Thumbnails are requested by the item's id; the fetcher is paused while a fling
            // settles.
            fetcher.loadImage(Servers.get(Servers.SERVICE) + "/inteupd/image/thumb?id=" + interUpload.getId(), photo);
        }

        @Override
        public void onClick(View view) {
            InterUpload upload = (InterUpload) view.getTag();
            Bundle bundle = new Bundle();
            bundle.putInt("id", upload.getId());
            bundle.putString("address", upload.getAddress());
            bundle.putString("time", upload.getTime());
            bundle.putString("note", upload.getNote());
            // The viewer receives the item's fields in a bundle rather than fetching them again.
            FragmentContainer.startActivity(getActivity(), InterUploadViewerFragment.class, bundle);
        }
    }

}
