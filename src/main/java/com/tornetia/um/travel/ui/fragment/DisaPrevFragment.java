/*
 * Shows a fixed grid of nine weather-hazard entries, each as an icon and title, and opens a web
 * page for the tapped entry's id in WebFragment. The grid's column count, spacing and square cell
 * size are worked out once, on the first global layout pass after the grid has a real width. Those
 * values are then handed to GridAdapter, which applies the size to every cell it binds. The
 * adapter's column count starts at zero and doubles as the "layout done" flag that stops the setup
 * from running again.
 */
package com.tornetia.um.travel.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.ui.FragmentContainer;
import com.tornetia.um.travel.util.Utils;

import java.util.Arrays;
import java.util.List;

public class DisaPrevFragment extends BaseFragment {
    GridView gridView;
    GridAdapter adapter;
    /**
     * The detail URL uses each Item's id, not its list position, so the last entry (position 8)
     * requests ".../service/disp/10". The note text is held here but getView binds only the icon
     * and the title.
     */
    List<Item> items = Arrays.asList(
            new Item(R.drawable.ic_disp_win, 1, "大风", "大风-近地面层风力达8级（平均风速17.2米/秒）或以上的风。"),
            new Item(R.drawable.ic_disp_rain, 2, "暴雨", "暴雨-24小时降水量为≥50毫米的强降雨称为“暴雨”。"),
            new Item(R.drawable.ic_disp_fog, 3, "大雾", "大雾-由于近地层空气中悬浮的无数小水滴或小冰晶造成水平能见度不足500米的一种天气现象。"),
            new Item(R.drawable.ic_disp_thunder, 4, "雷电", "雷电-伴有闪电和雷鸣的一种云层放电现象。"),
            new Item(R.drawable.ic_disp_snow, 5, "暴雪", "暴雪-日降雪量（融化成水）≥10毫米的天气现象。"),
            new Item(R.drawable.ic_disp_cold, 6, "寒潮", "寒潮-在冷空气入境后，当地气温须在24小时以内下降10°C或10°C以上，且最低温度要在5°C以下的才能称为寒潮。"),
            new Item(R.drawable.ic_disp_road, 7, "道路结冰", "道路结冰-地面温度低于0°C，道路上会出现积雪或结冰现象。"),
            new Item(R.drawable.ic_disp_hot, 8, "高温", "高温-空气温度达到或超过35°C以上时称为高温。"),
            new Item(R.drawable.ic_disp_sandstorm, 10, "沙尘暴", "沙尘暴-强风从地面卷起大量沙尘，使水平能见度小于1千米，具有突发性和持续时间较短特点的概率小危害大的灾害性天气现象。")
    );

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // title is a view field inherited from BaseFragment, so it is only usable after
        // super.onViewCreated has run.
        title.setText("灾害防御");

        gridView = (GridView) view.findViewById(R.id.grid);
        // Only the top padding is replaced, with 48dp; the left, right and bottom padding keep
        // their layout values.
        gridView.setPadding(gridView.getPaddingLeft(), Utils.dpToPx(48), gridView.getPaddingRight(), gridView.getPaddingBottom());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag set in getView carries the bound Item, so a click resolves to the cell's
                // own entry.
                Item item = (Item) view.getTag();
                Bundle args = new Bundle();
                args.putString("title", item.title);
                // The service base URL plus the entry id, e.g. id 3 gives "<base>/service/disp/3".
                args.putString("url", Servers.get(Servers.SERVICE) + "/service/disp/" + item.id);
                FragmentContainer.startActivity(getActivity(), WebFragment.class, args);
            }
        });
        gridView.setAdapter(adapter = new GridAdapter());

        // The listener stays registered and fires on every layout pass; the zero-column check
        // limits the setup to the first pass.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (adapter.getNumColumns() == 0) {
                    int int_numColumns = 3;
                    // Used as the gap between columns; three columns have two gaps, which is why
                    // it is subtracted twice below.
                    int int_spacingH = (int) getResources().getDimension(R.dimen.size_medium); // 中间间距；
                    int int_spacingV = (int) getResources().getDimension(R.dimen.size_large);
                    // Example: a 1080px-wide grid with a 24px spacing gives (1080 - 48) / 3 =
                    // 344px per column; integer division drops any remainder.
                    int int_columnWidth = (gridView.getWidth() - int_spacingH * 2) / int_numColumns;
                    // Cells are square: the row height equals the column width.
                    int int_rowHeight = int_columnWidth;
                    gridView.setNumColumns(int_numColumns);
                    gridView.setHorizontalSpacing(int_spacingH);
                    gridView.setVerticalSpacing(int_spacingV);

                    // Setting a non-zero column count here is what keeps later layout passes from
                    // repeating the setup.
                    adapter.setNumColumns(int_numColumns);
                    // setSize only triggers notifyDataSetChanged when the size actually changes,
                    // and the rebind resizes the cells already shown.
                    adapter.setSize(int_columnWidth, int_rowHeight);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button behaves like the back button; the event is still passed on to
            // super.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a drawable resource id, the server id used in the URL, the display title and a note.
     */
    class Item {
        int icon;
        int id;
        String title;
        String note;

        public Item(int icon, int id, String title, String note) {
            this.icon = icon;
            this.id = id;
            this.title = title;
            this.note = note;
        }
    }

    class GridAdapter extends BaseAdapter {
        /**
         * Width and height stay 0 until setSize is called, so cells bound before the first layout
         * get 0x0 layout params.
         */
        private int mItemWidth = 0;
        private int mItemHeight = 0;
        /**
         * Stays 0 until onGlobalLayout sets it, and the fragment reads it to tell whether the grid
         * setup has run.
         */
        private int mNumColumns = 0;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The size is applied on every bind, so views inflated before setSize are resized when
            // they are reused.
            if (convertView == null) {
                LayoutInflater inflator = LayoutInflater.from(getContext());
                // Inflated without a parent because the grid's own LayoutParams are assigned right
                // after.
                convertView = inflator.inflate(R.layout.grid_item_disa, null);
            }
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    mItemWidth, mItemHeight);
            convertView.setLayoutParams(param);
            Item item = (Item) getItem(position);
            // The tag is read back by the item click listener in onViewCreated.
            convertView.setTag(item);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_disa_icon);
            imageView.setImageResource(item.icon);
            TextView textView = (TextView) convertView.findViewById(R.id.grid_item_disa_title);
            textView.setText(item.title);
            return convertView;
        }

        public void setSize(int width, int height) {
            if (width != mItemWidth || height != mItemHeight) {
                mItemWidth = width;
                mItemHeight = height;
                notifyDataSetChanged();
            }
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }


        public int getNumColumns() {
            return mNumColumns;
        }
    }
}
