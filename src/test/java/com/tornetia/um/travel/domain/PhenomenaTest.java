/*
 * Checks the two static code tables of Phenomena, phenomenaMap and wepMap, by size, gaps and
 * sample names and drawables. It then checks how getIcon picks a day or night drawable from a
 * calendar's hour and a boolean flag. Plain JUnit without Robolectric: only R ids and the static
 * tables are read.
 */
package com.tornetia.um.travel.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tornetia.um.travel.R;

import org.junit.Test;

import java.util.Calendar;

/**
 * The weather-code tables and the day/night choice of icon.
 */
public class PhenomenaTest {

    @Test
    public void tablesLookUpCodes() {
        // The table holds 100 entries, with codes 0 and 99 present and 100 absent.
        assertEquals(100, Phenomena.phenomenaMap.size());
        assertEquals("晴", Phenomena.phenomenaMap.get(0).getName());
        assertEquals(R.drawable.ic_phen_sunny, Phenomena.phenomenaMap.get(0).getIcon());
        assertEquals("中或大雪", Phenomena.phenomenaMap.get(94).getName());
        assertEquals(R.drawable.ic_phen_thunder, Phenomena.phenomenaMap.get(99).getIcon());
        assertNull(Phenomena.phenomenaMap.get(100));

        assertEquals("特大暴雨", Phenomena.wepMap.get(12).getName());
        assertEquals("阵雨", Phenomena.wepMap.get(36).getName());
        assertEquals(R.drawable.ic_wep_03_d, Phenomena.wepMap.get(36).getIcon());
        assertEquals("晴间多云", Phenomena.wepMap.get(41).getName());
        // wepMap has a gap: 41 and 53 are present but nothing from 42 to 52, and 54 and 999999 are
        // absent too.
        for (int code = 42; code <= 52; code++) {
            assertNull("code " + code, Phenomena.wepMap.get(code));
        }
        assertEquals("霾", Phenomena.wepMap.get(53).getName());
        assertNull(Phenomena.wepMap.get(54));
        assertNull(Phenomena.wepMap.get(999999));
    }

    @Test
    public void iconByHourAndReverse() {
        Phenomena clear = Phenomena.wepMap.get(0);
        // Day runs from 8:00 up to 19:59 and night from 20:00 through 7:59. Passing true swaps the
        // two, so noon gets the night icon and 20:30 the day one.
        assertEquals(R.drawable.ic_wep_00_n, clear.getIcon(at(7, 59), false));
        assertEquals(R.drawable.ic_wep_00_d, clear.getIcon(at(8, 0), false));
        assertEquals(R.drawable.ic_wep_00_d, clear.getIcon(at(19, 59), false));
        assertEquals(R.drawable.ic_wep_00_n, clear.getIcon(at(20, 0), false));
        assertEquals(R.drawable.ic_wep_00_n, clear.getIcon(at(12, 0), true));
        assertEquals(R.drawable.ic_wep_00_d, clear.getIcon(at(20, 30), true));
        // code 41 shows its day picture at night too
        assertEquals(R.drawable.ic_wep_00_d, Phenomena.wepMap.get(41).getIcon(at(23, 0), false));
        assertEquals(R.drawable.ic_wep_00_d, Phenomena.wepMap.get(41).getIcon(at(12, 0), true));
        // Code 2 has a single drawable that comes back at night as well.
        assertEquals(R.drawable.ic_wep_02, Phenomena.wepMap.get(2).getIcon(at(22, 0), false));
    }

    /**
     * Only hour and minute are set; seconds and milliseconds stay from the current time, which the
     * :59 and :00 boundary cases still fall on the right side of.
     */
    private static Calendar at(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.JANUARY, 15, hour, minute);
        return time;
    }
}
