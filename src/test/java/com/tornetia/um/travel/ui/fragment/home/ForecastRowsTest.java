package com.tornetia.um.travel.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornetia.um.travel.Host;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.stub.StandInServer;
import com.tornetia.um.travel.ui.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The daily forecast rows: which items become rows, and each row's date, icons, text, temperature
 * and wind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.CityGeocoder.class)
public class ForecastRowsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
        // Host.setUp receives the server and the fixed coordinates before any activity is built.
        Host.setUp(server, Host.LAT, Host.LON);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rowsPerForecastDay() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LocFragment fragment = LocFragment.newInstance(Host.LAT, Host.LON, 1, "addr", "51463");
        // commitNow adds the fragment synchronously, so its views exist as soon as this call
        // returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_panel_content, fragment, "rows").commitNow();
        // The fragment's own forecast has to be in before the list is cleared; otherwise its rows
        // would land among the test's rows.
        Host.waitUntil("the panel's own forecast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.wpDProgress.getVisibility() == View.GONE;
            }
        });
        WeatherFragment.WPDAdapter adapter = fragment.wpDAdapter;
        // Clearing the backing list makes row positions count from the test's items only.
        adapter.wpList.clear();

        // The second and third items carry only wep and validtime, and the row count of 2 shows
        // that such items are not turned into rows.
        adapter.loadData(new JSONArray()
                .put(forecast(10, 20, 24, "1", "3.6", "12.4", "3", "2").put("preWep", "0").put("reverse", false)
                        .put("preWP", forecast(10, 8, 12, "0", "5", "9", "7", "1")))
                .put(new JSONObject().put("wep", "1").put("validtime", 36))
                .put(new JSONObject().put("wep", "999999").put("validtime", 48))
                .put(forecast(12, 8, 72, "3", "-2.6", "0.4", "8", "0").put("preWep", "3").put("reverse", true)
                        .put("preWP", forecast(11, 20, 60, "3", "1", "2", "1", "5"))));
        // loadData rewrites the hint for this batch as well as adding rows.
        assertEquals("1-2天预报", fragment.poiWPDHint.getText().toString());
        assertEquals(2, adapter.getItemCount());

        // 20:00: night icon of wep at the item time, day icon of preWep at 08:00; wind from preWP
        View day = row(adapter, fragment.wpDList, 0);
        // June 10, 2024 was a Monday. The month comes from Calendar.JUNE, which is zero-based, and
        // still appears as 06.
        assertEquals("2024-06-10 星期一", text(day, R.id.list_item_wpd_week));
        assertEquals(R.drawable.ic_wep_01_n, icon(day, R.id.list_item_wpd_icon_night));
        assertEquals(R.drawable.ic_wep_00_d, icon(day, R.id.list_item_wpd_icon_day));
        // The text joins preWep "0" and wep "1" in that order. Temperature 3.6 rounds to 4 and
        // 12.4 rounds to 12. The expected wind comes from preWP's wind "7" and wins "1".
        assertEquals("晴转多云", text(day, R.id.list_item_wpd_wep));
        assertEquals("4～12°C", text(day, R.id.list_item_wpd_tem));
        assertEquals("西北风3～4级", text(day, R.id.list_item_wpd_win));

        // reverse swaps the pictures (08:00 and 20:00 the day before) and takes the item's own wind
        View reversed = row(adapter, fragment.wpDList, 1);
        // June 12, 2024 was a Wednesday. Here preWep and wep are both "3", so the text names a
        // single weather type without a second part.
        assertEquals("2024-06-12 星期三", text(reversed, R.id.list_item_wpd_week));
        assertEquals(R.drawable.ic_wep_03_n, icon(reversed, R.id.list_item_wpd_icon_night));
        assertEquals(R.drawable.ic_wep_03_d, icon(reversed, R.id.list_item_wpd_icon_day));
        assertEquals("阵雨", text(reversed, R.id.list_item_wpd_wep));
        // Rounding gives -2.6 to -3 and 0.4 to 0. The wind uses this item's own wind "8" and wins
        // "0", not the wind in preWP.
        assertEquals("-3～0°C", text(reversed, R.id.list_item_wpd_tem));
        assertEquals("北风≤3级", text(reversed, R.id.list_item_wpd_win));

        // a day without preWP takes its own wind
        adapter.loadData(new JSONArray().put(forecast(13, 20, 96, "1", "5", "15", "2", "1")
                .put("preWep", "1").put("reverse", false)));
        // Position 2 exists because loadData appends to the two rows already present, and this
        // item's wind "2" with wins "1" is expected to read as shown.
        assertEquals("东风3～4级", text(row(adapter, fragment.wpDList, 2), R.id.list_item_wpd_win));
    }

    /**
     * Builds one forecast item. The month is a zero-based Calendar constant, and the numeric
     * fields are passed as strings just as the adapter receives them.
     */
    private static JSONObject forecast(int day, int hour, int validtime, String wep, String temMin, String temMax,
                                       String wind, String wins) throws JSONException {
        return new JSONObject().put("year", 2024).put("month", Calendar.JUNE).put("day", day).put("hour", hour)
                .put("validtime", validtime).put("wep", wep).put("temMin", temMin).put("temMax", temMax)
                .put("wind", wind).put("wins", wins);
    }

    /**
     * Creates and binds a holder of view type 0 directly, so any position can be read without the
     * RecyclerView laying it out.
     */
    private static View row(WeatherFragment.WPDAdapter adapter, RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow reports the resource id that the drawable was created from, which works
     * only for drawables loaded from a resource.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
