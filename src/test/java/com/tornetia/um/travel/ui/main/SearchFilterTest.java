/*
 * Checks how SearchView filters its markers as text is typed into its search field, by reading
 * back the rows its result list's adapter produces: a header with the count, then each matching
 * name. Matching is by substring of name or tag and is case-sensitive, and an empty query yields
 * no rows at all.
 */
package com.tornetia.um.travel.ui.main;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.tornetia.um.travel.R;
import com.tornetia.um.travel.map.model.PoiMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The place search's filter, driven by typing into the search field.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    private SearchView searchView;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        searchView = new SearchView(activity);
        activity.setContentView(searchView);
        searchView.setMarkers(Arrays.asList(place(1, "天山大峡谷", "峡谷,森林"), place(2, "南山牧场", "草原"),
                place(3, "Kanas Lake", "湖泊"), place(4, "红山公园", "Park")));
    }

    @Test
    public void matchesNameOrTagSubstringCaseSensitive() {
        // 山 is in three names, and the results keep the order given in setUp; place 1 matches 谷 in
        // both name and tag but appears once.
        assertEquals(Arrays.asList("共找到3个结果", "天山大峡谷", "南山牧场", "红山公园"), type("山"));
        assertEquals(Arrays.asList("共找到1个结果", "南山牧场"), type("草原"));
        assertEquals(Arrays.asList("共找到1个结果", "天山大峡谷"), type("谷"));
        assertEquals(Arrays.asList("共找到1个结果", "Kanas Lake"), type("Lake"));
        assertEquals(Arrays.asList("共找到1个结果", "红山公园"), type("Park"));
        // A miss gives an empty list, so no header row is shown either.
        assertEquals(Arrays.asList(), type("lake"));
        assertEquals(Arrays.asList(), type("park"));
    }

    @Test
    public void emptyQueryShowsNothing() {
        // Showing four rows first makes sure the empty query really clears a filled list.
        assertEquals(4, type("山").size());
        assertEquals(Arrays.asList(), type(""));
    }

    /** Types the query, then returns the rows: the header's text and each result's name. */
    private List<String> type(String query) {
        ((EditText) searchView.findViewById(R.id.search_text)).setText(query);
        RecyclerView list = (RecyclerView) searchView.findViewById(R.id.search_result_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by hand with its own view type, since the list is
            // never laid out; the header has no name view, so its item view is read as the text.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView name = (TextView) holder.itemView.findViewById(R.id.list_item_search_name);
            rows.add((name == null ? (TextView) holder.itemView : name).getText().toString());
        }
        return rows;
    }

    private static PoiMarker place(int id, String name, String tag) {
        return new PoiMarker(id, name, "地址" + id, "", "", 43.8, 87.6, 1, "51463", 1, tag);
    }
}
