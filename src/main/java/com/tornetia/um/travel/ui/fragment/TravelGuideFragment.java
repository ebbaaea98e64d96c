/*
 * Shows a server-paged list of travel guides in a RecyclerView driven by the Paginate library.
 * Paginate calls the adapter's onLoadMore near the end of the list while isLoading is false and
 * hasLoadedAllItems is false. onLoadMore requests the next ten-item range via Range and X-Range
 * headers. The handler parses each reply, derives the page count from Content-Range and appends
 * the guides; a failure sets the page count to 0 so paging stops. Tapping a row opens the guide's
 * web page in WebFragment.
 */
package com.tornetia.um.travel.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.paginate.Paginate;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.domain.TravelGuide;
import com.tornetia.um.travel.request.JSONArrayRequest;
import com.tornetia.um.travel.request.RequestTask;
import com.tornetia.um.travel.request.ResponseEntry;
import com.tornetia.um.travel.ui.FragmentContainer;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelGuideFragment extends BaseFragment {
    /**
     * Used both to build the requested item range and to turn the total item count into a page
     * count.
     */
    final int PAGE_SIZE = 10;

    private RecyclerView recyclerView;

    private Paginate paginate;
    private TravelGuideAdapter adapter;
    /**
     * Only messages with arg1 == 0 are handled; what == 1 is treated as success and any other what
     * value as an error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    try {
                        if (msg.what == 1) {
                            ResponseEntry<JSONArray> response = (ResponseEntry<JSONArray>) msg.obj;
                            // Content-Range is expected, e.g. ending "/23": ceil(23 / 10) = 3
                            // pages. An exception here skips adding the page and ends paging.
                            String contentRange = response.getHeaders().get("Content-Range");

                            // page count from the total after "/" in Content-Range
                            int total = (int) Math.ceil(Float.valueOf(contentRange.substring(contentRange.indexOf("/") + 1, contentRange.length())) / PAGE_SIZE);
                            JSONArray data = response.getResponseBody();

                            List<TravelGuide> guides = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                TravelGuide guide = new TravelGuide();
                                // The id arrives as a string and is parsed; a non-numeric id
                                // throws and ends paging through whenError.
                                guide.setId(Integer.valueOf(item.getString("id")));
                                guide.setName(item.getString("name"));
                                guide.setDescription(item.getString("description"));
                                guides.add(guide);
                            }

                            // The total passed here is a page count, not an item count.
                            adapter.add(guides, total);
                        } else {
                            adapter.whenError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed page ends paging as a failed request does.
                        adapter.whenError();
                    }
                    break;
            }
        }
    };

    public TravelGuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title.setText("旅游攻略");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        setupPagination();
    }

    protected void setupPagination() {

        // Unbinds the previous Paginate so a rebuilt list is not driven by two instances.
        if (paginate != null) {
            paginate.unbind();
        }

        // A fresh adapter resets page, total and the initial flag, so paging restarts from the
        // first page.
        adapter = new TravelGuideAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new SlideInUpAnimator());
        recyclerView.setAdapter(adapter);

        // Loading starts when 5 or fewer items remain below the visible ones, and a loading row is
        // shown while isLoading is true.
        paginate = Paginate.with(recyclerView, adapter)
                .setLoadingTriggerThreshold(5)
                .addLoadingListItem(true)
                .build();
    }

    public class TravelGuideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View content;
        TextView name;
        TextView description;

        public TravelGuideViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.list_item_travelguide_content);
            // Clicks go to the content view, whose tag is set to the bound guide in bindModel.
            content.setOnClickListener(this);
            name = (TextView) view.findViewById(R.id.list_item_travelguide_name);
            description = (TextView) view.findViewById(R.id.list_item_travelguide_description);
        }

        public void bindModel(TravelGuide guide) {
            content.setTag(guide);
            name.setText(guide.getName());
            description.setText(guide.getDescription());
        }

        @Override
        public void onClick(View v) {
            TravelGuide guide = (TravelGuide) v.getTag();

            Bundle args = new Bundle();
            args.putString("title", guide.getName());
            // For guide id 7 the page is "<base>/service/travguid/7".
            args.putString("url", Servers.get(Servers.SERVICE) + "/service/travguid/" + guide.getId());
            FragmentContainer.startActivity(getActivity(), WebFragment.class, args);
        }

    }

    public class TravelGuideAdapter extends RecyclerView.Adapter<TravelGuideViewHolder> implements Paginate.Callbacks {

        /**
         * Grows across pages and is never cleared, since each rebuild creates a new adapter.
         */
        private final List<TravelGuide> travelGuides = new ArrayList<>();

        private boolean loading = false;
        /**
         * Total number of pages as derived from Content-Range; 0 until the first reply or after an
         * error.
         */
        int total = 0;
        private int page = 0;
        /**
         * The first hasLoadedAllItems call returns false so the first page is requested before any
         * total is known.
         */
        boolean initial = true;

        @Override
        public TravelGuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_travelguide, parent, false);
            return new TravelGuideViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TravelGuideViewHolder viewHolder, int position) {
            viewHolder.bindModel(travelGuides.get(position));
        }

        @Override
        public int getItemCount() {
            return travelGuides.size();
        }

        /**
         * The parameter shadows the field; start is taken before addAll, e.g. 10 existing plus 10
         * new inserts positions 10 to 19.
         */
        public void add(List<TravelGuide> travelGuides, int total) {
            this.total = total;
            int start = this.travelGuides.size();
            this.travelGuides.addAll(travelGuides);
            notifyItemRangeInserted(start, travelGuides.size());
            setLoading(false);
        }

        /**
         * With total 0, page >= total holds, so hasLoadedAllItems turns true and no further page,
         * including a retry, is requested.
         */
        public void whenError() {
            total = 0;
            notifyDataSetChanged();
            setLoading(false);
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        synchronized public void onLoadMore() {
            setLoading(true);

            // The page number advances before the request is sent, so a failed page is not
            // requested again.
            page++;
            // Page 1 asks for "items=0-9" and page 2 for "items=10-19".
            String range = String.format("items=%d-%d", (page - 1) * PAGE_SIZE, page * PAGE_SIZE - 1);

            // Results are requested newest first via the "desc@id" sort parameter.
            JSONArrayRequest arrayRequest = new JSONArrayRequest(
                    HttpUrl.parse(Servers.get(Servers.SERVICE) + "/travguid").newBuilder()
                            .addQueryParameter("sort", "desc@id")
                            .build()
            ).addHeader("Range", range)
                    .addHeader("X-Range", range);

            RequestTask requestTask = new RequestTask(handler, arrayRequest);
            requestTask.start();
        }

        /**
         * Synchronized with onLoadMore so Paginate reads the flag under the same lock that sets
         * it.
         */
        @Override
        synchronized public boolean isLoading() {
            return loading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            if (initial) {
                initial = false;
                return false;
            }

            // Example: with total 3, after the third page is requested page is 3, so all items
            // count as loaded.
            return page >= total;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like back, and the event still goes on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
