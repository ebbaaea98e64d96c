/*
 * Abstract base fragment that fills a weather panel from JSON responses that have already been
 * parsed. processLive takes sunrise and sunset from the first response entry and station
 * observations from the second. It keeps only stations within 20 km of a base location and, for
 * each element key, uses the nearest station that has a non-null float value. processWp fills a
 * one-line forecast summary. WPDAdapter and WPDViewHolder render a daily forecast list whose
 * container height is set to fit every row. Views are looked up in onViewCreated, so processLive,
 * processWp and loadData depend on it having run first.
 */
package com.tornetia.um.travel.ui.fragment.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.domain.Phenomena;
import com.tornetia.um.travel.domain.Station;
import com.tornetia.um.travel.domain.StationValues;
import com.tornetia.um.travel.domain.WPItem;
import com.tornetia.um.travel.domain.element.ComElementValue;
import com.tornetia.um.travel.domain.element.ElementValue;
import com.tornetia.um.travel.domain.element.PreElementValue;
import com.tornetia.um.travel.domain.element.PrsElementValue;
import com.tornetia.um.travel.domain.element.RhuElementValue;
import com.tornetia.um.travel.domain.element.TemElementValue;
import com.tornetia.um.travel.domain.element.VisElementValue;
import com.tornetia.um.travel.domain.element.WinElementValue;
import com.tornetia.um.travel.request.ResponseEntry;
import com.tornetia.um.travel.util.DateUtils;
import com.tornetia.um.travel.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must supply a layout containing every id looked up below. The hosting activity must
 * implement View.OnTouchListener, because the forecast list casts getActivity() to it.
 */
public abstract class WeatherFragment extends Fragment implements SlidingUpPanelLayout.PanelSlideListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field references set here are what processLive, processWp and the adapter write into
        // later; before this method runs they are all null.
        panelIndicator = (ImageView) view.findViewById(R.id.panel_indicator);
        liveProgress = (ProgressBar) view.findViewById(R.id.weather_live_progress);
        phenIcon = (ImageView) view.findViewById(R.id.weather_live_icon);
        phenomena = (TextView) view.findViewById(R.id.weather_live_phenomena);

        sunrise = (TextView) view.findViewById(R.id.weather_live_sunrise);
        sunset = (TextView) view.findViewById(R.id.weather_live_sunset);
        tem = (TextView) view.findViewById(R.id.weather_live_tem);
        temInst = (TextView) view.findViewById(R.id.weather_live_inst);
        rhu = (TextView) view.findViewById(R.id.weather_live_rhu);
        win = (TextView) view.findViewById(R.id.weather_live_win);
        pre = (TextView) view.findViewById(R.id.weather_live_pre);
        vis = (TextView) view.findViewById(R.id.weather_live_vis);

        wpProgress = (ProgressBar) view.findViewById(R.id.wp_progress);
        wpTime = (TextView) view.findViewById(R.id.wp_time);
        wpPhen = (TextView) view.findViewById(R.id.wp_phen);
        wpTem = (TextView) view.findViewById(R.id.wp_tem);
        wpWin = (TextView) view.findViewById(R.id.wp_win);

        poiWPDHint = (TextView) view.findViewById(R.id.poi_wpd_hint);
        wpdListContainer = (FrameLayout) view.findViewById(R.id.poi_wpd_list_container);
        wpDList = (RecyclerView) view.findViewById(R.id.poi_wpd_list);
        // The forecast list is vertical, with R.drawable.divider drawn between rows. loadData
        // reads the same drawable's intrinsic height when it sizes the container.
        wpDList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        wpDList.addItemDecoration(decoration);
        // This throws ClassCastException if the host activity is not a View.OnTouchListener.
        wpDList.setOnTouchListener((View.OnTouchListener) getActivity());
        wpDList.setNestedScrollingEnabled(true);
        // The adapter is kept in wpDAdapter so forecast data can be passed to wpDAdapter.loadData
        // once it arrives.
        wpDList.setAdapter(wpDAdapter = new WPDAdapter());
        wpDProgress = view.findViewById(R.id.poi_wpd_progress);

    }

    DividerItemDecoration decoration;

    protected ProgressBar wpProgress;
    protected ImageView panelIndicator;

    protected TextView wpPhen;
    protected TextView wpWin;
    protected TextView wpTem;
    protected TextView wpTime;

    TextView pre;
    TextView win;
    TextView rhu;
    TextView tem;
    TextView temInst;
    TextView vis;
    TextView sunrise;
    TextView sunset;
    TextView phenomena;
    ImageView phenIcon;
    protected ProgressBar liveProgress;

    TextView poiWPDHint;
    FrameLayout wpdListContainer;
    RecyclerView wpDList;
    WPDAdapter wpDAdapter;
    View wpDProgress;

    /**
     * Requires at least two entries: index 0 has "sunrise" and "sunset" strings, and index 1 has a
     * "DS" array of station records. A missing key or a non-numeric Lat/Lon makes this throw, and
     * views already set keep their new text.
     */
    protected void processLive(List<ResponseEntry<JSONObject>> responseEntries, LatLng baseLocation) throws Exception {
        JSONObject sunTime = responseEntries.get(0).getResponseBody();
        sunrise.setText(sunTime.getString("sunrise"));
        sunset.setText(sunTime.getString("sunset"));

        JSONObject dsObj = responseEntries.get(1).getResponseBody();
        JSONArray dsArray = dsObj.getJSONArray("DS");
        // Keyed by distance to baseLocation in metres, so iteration runs nearest station first.
        // Two stations at exactly the same distance share a key, and the later record replaces the
        // earlier one.
        TreeMap<Double, StationValues> valuesMap = new TreeMap<>();

        for (int i = 0; i < dsArray.length(); i++) {
            final JSONObject item = dsArray.getJSONObject(i);

            LatLng point = new LatLng(Double.parseDouble(item.getString("Lat")), Double.parseDouble(item.getString("Lon")));
            // Only stations inside a 20000 m radius of baseLocation are kept. With none in range,
            // every element below shows "--".
            if (SpatialRelationUtil.isCircleContainsPoint(baseLocation, 20000, point)) {
                Station station = new Station(item.getString("Station_Id_C"), item.getString("Station_Name"), item.getString("Station_levl"), point.latitude, point.longitude);
                // An anonymous TreeMap subclass with an instance initializer fills the nine
                // element values, keyed "A" to "I" so they iterate in letter order.
                valuesMap.put(DistanceUtil.getDistance(point, baseLocation), new StationValues(station, new TreeMap<String, ElementValue>() {
                    {
                        put("A", new ComElementValue(item.getString("WEP_Now")));
                        put("B", new TemElementValue(item.getString("TEM")));
                        put("C", new TemElementValue(item.getString("TEM_Min")));
                        put("D", new TemElementValue(item.getString("TEM_Max")));
                        put("E", new PrsElementValue(item.getString("PRS")));
                        put("F", new RhuElementValue(item.getString("RHU")));
                        put("G", new PreElementValue(item.getString("PRE_1h")));
                        put("H", new WinElementValue(item.getString("WIN_S_Avg_10mi")));
                        put("I", new VisElementValue(item.getString("VIS")));
                    }
                }));
            }
        }

        // Maps each element key to the station and value it was taken from.
        TreeMap<String, Pair<Station, ElementValue>> values = new TreeMap<>();
        Iterator<Map.Entry<Double, StationValues>> iterator = valuesMap.entrySet().iterator();
        Integer weq = null;
        while (iterator.hasNext()) {
            Map.Entry<Double, StationValues> pair = iterator.next();
            Iterator<Map.Entry<String, ElementValue>> it = pair.getValue().values.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ElementValue> ev = it.next();
                ElementValue value = ev.getValue();
                // Because stations come nearest first and a key is only written once, each key
                // takes the closest station whose value has a float form. For example, TEM from a
                // station 3 km away with no float value and one 8 km away with 21.5 gives "B" the
                // 8 km reading.
                if (value.getFloatFeatureValue() != null && !values.containsKey(ev.getKey())) {
                    values.put(ev.getKey(), new Pair<Station, ElementValue>(pair.getValue().station, value));
                }
            }
        }
        if (values.keySet().contains("A")) {
            // weq stays null when no station supplied "A". The raw value must parse as an integer,
            // otherwise this throws NumberFormatException.
            weq = Integer.valueOf(values.get("A").second.getValue());
        }
        // A null or unmapped phenomenon code shows "--" and clears the icon.
        if (Phenomena.phenomenaMap.keySet().contains(weq)) {
            Phenomena phenomena = Phenomena.phenomenaMap.get(weq);
            this.phenomena.setText(phenomena.getName());
            phenIcon.setImageResource(phenomena.getIcon());
        } else {
            this.phenomena.setText("--");
            phenIcon.setImageDrawable(null);
        }
        tem.setText(formatValue(values.get("B")));
        // Shown as "min / max", with "--" in place of any side that no station supplied.
        temInst.setText(String.format("%s / %s", formatValue(values.get("C")), formatValue(values.get("D"))));
        rhu.setText(formatValue(values.get("F")));
        pre.setText(formatValue(values.get("G")));
        win.setText(formatValue(values.get("H")));
        vis.setText(formatValue(values.get("I")));
    }

    /**
     * Only result == 1 updates the views; any other result leaves the previous text in place. "°C"
     * is appended to the raw tem string.
     */
    protected void processWp(JSONObject wpObj) throws Exception {
        if (wpObj.getInt("result") == 1) {
            wpTime.setText(wpObj.getString("time"));
            wpPhen.setText(wpObj.getString("phen"));
            wpTem.setText(wpObj.getString("tem") + "°C");
            wpWin.setText(wpObj.getString("win"));
        }
    }

    /**
     * A null pair means no station in range supplied that element.
     */
    protected String formatValue(Pair<Station, ElementValue> value) {
        return null == value ? "--" : value.second.getFormattedValue();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The indicator is shown only while the slide offset is 0 or below, and hidden as soon as
        // the panel moves up.
        panelIndicator.setVisibility(slideOffset > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }

    /**
     * Maps wind direction codes "0"–"9" to Chinese labels: light breeze, the eight compass
     * directions, and whirlwind.
     */
    private HashMap<String, String> windMap = new HashMap<String, String>() {
        {
            put("0", "微风");
            put("1", "东北风");
            put("2", "东风");
            put("3", "东南风");
            put("4", "南风");
            put("5", "西南风");
            put("6", "西风");
            put("7", "西北风");
            put("8", "北风");
            put("9", "旋风");

        }
    };

    /**
     * Maps wind force codes "0"–"9" to Beaufort-style grade ranges, from "≤3" up to "11～12".
     * bindModel appends "级" (grade).
     */
    private HashMap<String, String> winsMap = new HashMap<String, String>() {
        {
            put("0", "≤3");
            put("1", "3～4");
            put("2", "4～5");
            put("3", "5～6");
            put("4", "6～7");
            put("5", "7～8");
            put("6", "8～9");
            put("7", "9～10");
            put("8", "10～11");
            put("9", "11～12");
        }
    };

    public class WPDAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<WPItem> wpList = new ArrayList<>();
        /**
         * Row height in dp. onCreateViewHolder applies it to each row, and loadData uses it to
         * size the container, so the two must agree.
         */
        int itemHeight = 48;

        /**
         * Adds rows to wpList, refreshes the list, updates the hint and resizes the container to
         * fit every row.
         */
        public void loadData(JSONArray jsonArray) throws Exception {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jItem = jsonArray.getJSONObject(i);
                // Skips entries whose wep is "999999" and keeps only validtime values divisible by
                // 24. For example, 24 and 48 are kept while 12 and 36 are dropped.
                if (!jItem.getString("wep").equals("999999") && jItem.getInt("validtime") % 24 == 0) {
                    WPItem jWpItem = new WPItem(
                            jItem.getInt("year"), jItem.getInt("month"), jItem.getInt("day"), jItem.getInt("hour"), jItem.getInt("validtime"),
                            jItem.getString("wep"), jItem.getString("preWep"),
                            jItem.getString("temMin"), jItem.getString("temMax"),
                            jItem.getString("wind"), jItem.getString("wins"),
                            jItem.getBoolean("reverse"));
                    // preWP is optional. It uses the shorter WPItem constructor, which has no
                    // preWep or reverse argument.
                    if (jItem.has("preWP")) {
                        JSONObject jPreWP = jItem.getJSONObject("preWP");
                        jWpItem.setPreWP(new WPItem(jPreWP.getInt("year"), jPreWP.getInt("month"), jPreWP.getInt("day"), jPreWP.getInt("hour"), jPreWP.getInt("validtime"),
                                jPreWP.getString("wep"), jPreWP.getString("temMin"), jPreWP.getString("temMax"), jPreWP.getString("wind"), jPreWP.getString("wins")));
                    }
                    wpList.add(jWpItem);
                }
            }
            notifyDataSetChanged();
            // The hint reads "1-N天预报" (day 1 to N forecast); for example, 7 kept entries give
            // "1-7天预报".
            poiWPDHint.setText(String.format("1-%d天预报", wpList.size()));
            Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
            // Height is (divider px + itemHeight in px) × row count. For example, a 1 px divider,
            // 48 dp at 3x density (144 px) and 7 rows give 1015 px.
            int height = (divider.getIntrinsicHeight() + Utils.dpToPx(itemHeight)) * wpList.size();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            wpdListContainer.setLayoutParams(params);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_wpd, parent, false);
            // Every row gets the fixed itemHeight so the container height computed in loadData
            // matches the rows laid out.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Utils.dpToPx(itemHeight));
            itemView.setLayoutParams(params);
            return new WPDViewHolder(itemView);
        }

        /**
         * onCreateViewHolder only ever returns WPDViewHolder, so the cast holds.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((WPDViewHolder) holder).bindModel(wpList.get(position));
        }

        @Override
        public int getItemCount() {
            return wpList.size();
        }
    }

    public class WPDViewHolder extends RecyclerView.ViewHolder {
        TextView week, wep, tem, win;
        ImageView iconDay, iconNight;

        public WPDViewHolder(View itemView) {
            super(itemView);
            week = (TextView) itemView.findViewById(R.id.list_item_wpd_week);
            iconDay = (ImageView) itemView.findViewById(R.id.list_item_wpd_icon_day);
            iconNight = (ImageView) itemView.findViewById(R.id.list_item_wpd_icon_night);
            wep = (TextView) itemView.findViewById(R.id.list_item_wpd_wep);
            tem = (TextView) itemView.findViewById(R.id.list_item_wpd_tem);
            win = (TextView) itemView.findViewById(R.id.list_item_wpd_win);
        }

        /**
         * Fills one forecast row: the date with its weekday, the day and night icons, the weather
         * text, the temperature range and the wind.
         */
        public void bindModel(WPItem wpItem) {
            Calendar time = wpItem.getTime();
            // The date is formatted as yyyy-mm-dd and passed to Utils.genRichTextLR together with
            // the Chinese weekday name.
            week.setText(Utils.genRichTextLR(String.format("%1$tY-%1$tm-%1$td", time.getTime()), DateUtils.getWeekdayZh(time)));
            // Both wep codes must be numeric strings, or Integer.valueOf throws. A code absent
            // from wepMap clears its icon, and the text when it is needed.
            Phenomena phenomena = Phenomena.wepMap.get(Integer.valueOf(wpItem.getWep()));
            // Holders are recycled, so text and icons are cleared first. Without this, a row whose
            // codes are unmapped would keep the previous row's icon or text.
            wep.setText(null);
            iconNight.setImageDrawable(null);
            iconDay.setImageDrawable(null);
            if (phenomena != null)
                iconNight.setImageResource(phenomena.getIcon(time, wpItem.isReverse()));
            Calendar cc = (Calendar) time.clone();
            // The earlier period's icon is looked up with a time 12 hours before the item's time.
            // For example, 08:00 on the 5th becomes 20:00 on the 4th.
            cc.add(Calendar.HOUR_OF_DAY, -12);
            Phenomena prePhenomena = Phenomena.wepMap.get(Integer.valueOf(wpItem.getPreWep()));
            if (prePhenomena != null)
                iconDay.setImageResource(prePhenomena.getIcon(cc, wpItem.isReverse()));
            // Equal codes give a single name. Different codes give "X转Y" (X turning to Y), but
            // only when both are mapped; otherwise the text stays empty.
            if (wpItem.getWep().equals(wpItem.getPreWep())) {
                if (prePhenomena != null) {
                    wep.setText(prePhenomena.getName());
                }
            } else if (prePhenomena != null && phenomena != null) {
                wep.setText(String.format("%s转%s", prePhenomena.getName(), phenomena.getName()));
            }
            // Min and max are parsed as floats and printed with no decimals. For example, "12.6"
            // and "21.4" give "13～21°C". A non-numeric string throws NumberFormatException.
            tem.setText(String.format("%.0f～%.0f°C", Float.valueOf(wpItem.getTemMin()), Float.valueOf(wpItem.getTemMax())));
            // The wind is read from the item itself when reverse is set or it has no preWP, and
            // from its preWP otherwise.
            WPItem windItem = wpItem.isReverse() || wpItem.getPreWP() == null ? wpItem : wpItem.getPreWP();
            // For example, wind "1" and wins "1" give "东北风3～4级". A code missing from either map
            // prints as "null".
            win.setText(String.format("%s%s级", windMap.get(windItem.getWind()), winsMap.get(windItem.getWins())));
        }
    }
}
