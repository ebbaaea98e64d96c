/*
 * Checks how element values turn raw reading strings into display text; Robolectric is needed for
 * the Parcel round trips. Each test builds values from literal strings and compares
 * getFormattedValue, getFeatureValue, getFloatFeatureValue and the wind direction getters with
 * fixed expectations. The two-flag getFormattedValue appears with three settings. With (true,
 * false) the prefix or direction part is left out, and with (false, true) the unit is. On
 * visibility, (true, true) leaves the level code untranslated and shows it as a number.
 */
package com.tornetia.um.travel.domain.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.domain.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The reading formats: sentinels, units and precision, precipitation prefixes, visibility levels,
 * wind speed and direction, and the parcel round trip of a value and of a station.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementValueTest {

    @Test
    public void sentinelsReadAsMissingOrZero() {
        // 999999 and 999998 both read as missing: -- as text and null as a float. 999990 reads as
        // zero and still counts as a number, while 999998, plain text and null do not.
        assertEquals("--", new TemElementValue("999999").getFormattedValue());
        assertEquals("--", new TemElementValue("999998").getFormattedValue());
        assertEquals("--", new ComElementValue("9999991").getFeatureValue());
        assertNull(new TemElementValue("999999").getFloatFeatureValue());
        assertEquals("0°C", new TemElementValue("999990").getFormattedValue());
        assertTrue(new ComElementValue("999990").isNumber());
        assertTrue(new ComElementValue("-3.5").isNumber());
        assertFalse(new ComElementValue("999998").isNumber());
        assertFalse(new ComElementValue("abc").isNumber());
        assertFalse(new ComElementValue((String) null).isNumber());
    }

    @Test
    public void unitsAndPrecisionPerElement() {
        // Default precision rounds to whole units, 12.46 to 12. The avg kind keeps one decimal for
        // temperature, 12.5, but humidity stays whole either way.
        assertEquals("12°C", new TemElementValue("12.46").getFormattedValue());
        assertEquals("12.5°C", new TemElementValue("12.46", "avg").getFormattedValue());
        assertEquals("57%", new RhuElementValue("56.7").getFormattedValue());
        assertEquals("57%", new RhuElementValue("56.7", "avg").getFormattedValue());
        assertEquals("1014hPa", new PrsElementValue("1013.6").getFormattedValue());
        assertEquals("8hPa", new VapElementValue("8.2").getFormattedValue());
        assertEquals("4cm", new SnowDepthElementValue("3.5").getFormattedValue());
        assertEquals("2mm", new PreElementValue("2.4").getFormattedValue());
        assertEquals("12", new TemElementValue("12.46").getFormattedValue(false, true));
        assertEquals("7", new ComElementValue("7").getFormattedValue());
        // Raw 12.5 times scale 2 gives 25, which shows with one decimal as 25.0. The prefix N
        // joins it with a hyphen: N-25.0mm.
        ElementValue scaled = new ElementValue("12.5", "mm", 1);
        scaled.setScale(2);
        scaled.setPrefix("N");
        assertEquals(25f, scaled.getFloatFeatureValue(), 0f);
        assertEquals("N-25.0mm", scaled.getFormattedValue());
        assertEquals("25.0mm", scaled.getFormattedValue(true, false));
    }

    @Test
    public void precipitationPrefixesPerPeriodType() {
        // For these period types the leading four digits pick a prefix and the rest is the amount.
        // 99971.2 splits into the snow prefix and 1.2, which formats rounded to 1.
        PreElementValue snow = new PreElementValue("99971.2", PreElementValue.PreType.PRE2020);
        assertEquals("1.2", snow.getFeatureValue());
        assertEquals("降雪-1mm", snow.getFormattedValue());
        assertEquals("雨夹雪-8mm", new PreElementValue("99968", PreElementValue.PreType.PRE0808).getFormattedValue());
        assertEquals("雾露霜-3mm", new PreElementValue("99983", PreElementValue.PreType.PRE0820).getFormattedValue());
        assertEquals("5mm", new PreElementValue("99975", PreElementValue.PreType.PRE2008).getFormattedValue(true, false));
        // 9995 is no prefix code: the value stays whole
        assertEquals("99953mm", new PreElementValue("99953", PreElementValue.PreType.PRE2008).getFormattedValue());
        assertEquals("--", new PreElementValue("999999", PreElementValue.PreType.PRE2020).getFormattedValue());
        assertEquals("0mm", new PreElementValue("999990", PreElementValue.PreType.PRE0808).getFormattedValue());

        // The hourly and daily types take three leading nines instead: 9995.0 gives 5, and 9992.6
        // gives 2.6, which rounds to 3. 999997 is missing for the hourly type but 997 for the
        // daily one, and the default type keeps 9995.0 whole.
        assertEquals("--", new PreElementValue("999997", PreElementValue.PreType.PRE1H).getFormattedValue());
        assertEquals("997mm", new PreElementValue("999997", PreElementValue.PreType.PRE24H).getFormattedValue());
        assertEquals("5mm", new PreElementValue("9995.0", PreElementValue.PreType.PRE1H).getFormattedValue());
        assertEquals("3mm", new PreElementValue("9992.6", PreElementValue.PreType.PRE24H).getFormattedValue());
        assertEquals("9995mm", new PreElementValue("9995.0").getFormattedValue());
    }

    @Test
    public void visibilityLevelsOrMetres() {
        // Codes from this range become range text. 999990 and 999999 still follow the shared zero
        // and missing rules.
        assertEquals("500m≤VIS＜1000m", new VisElementValue("999903").getFormattedValue());
        assertEquals("VIS＜50m", new VisElementValue("999900").getFormattedValue());
        assertEquals("VIS≥50000m", new VisElementValue("999909").getFormattedValue());
        assertEquals("1500m", new VisElementValue("1500").getFormattedValue());
        assertEquals("0m", new VisElementValue("999990").getFormattedValue());
        assertEquals("--", new VisElementValue("999999").getFormattedValue());
        assertEquals("999903m", new VisElementValue("999903").getFormattedValue(true, true));
    }

    @Test
    public void windSpeedAndCalm() {
        // A 998 lead is dropped from the speed, 998012 giving 12, in the float and in the text
        // alike.
        assertEquals(12f, new WinElementValue("998012").getFloatFeatureValue(), 0f);
        assertEquals(3.4f, new WinElementValue("3.4").getFloatFeatureValue(), 0f);
        assertNull(new WinElementValue("999999").getFloatFeatureValue());
        assertEquals("E-3m/s", new WinElementValue("90", "3.4").getFormattedValue());
        assertEquals("E-12m/s", new WinElementValue("90", "998012").getFormattedValue());
        assertEquals("3m/s", new WinElementValue("90", "3.4").getFormattedValue(true, false));
        // Calm is chosen by speed: 0.2 gives C while 0.3 keeps the E of 90 degrees, although both
        // round to 0. A value built with speed only has no direction part at all.
        assertEquals("C-0m/s", new WinElementValue("90", "0.2").getFormattedValue());
        assertEquals("E-0m/s", new WinElementValue("90", "0.3").getFormattedValue());
        assertEquals("0m/s", new WinElementValue("0.1").getFormattedValue());
        assertEquals("W-5m/s", new WinElementValue("999013", "5.0").getFormattedValue());
        // A 999997 direction yields an empty direction and so no prefix, leaving only the speed.
        assertEquals("3m/s", new WinElementValue("999997", "3.0").getFormattedValue());
        assertEquals("--", new WinElementValue("90", "999999").getFormattedValue());
    }

    @Test
    public void windDirectionFromDegreesAndCodes() {
        // Direction codes with the 999 lead become compass names or C. An unknown code like 999030
        // gives null, and 999997 gives an empty string.
        assertEquals("NE", dir("999003"));
        assertEquals("C", dir("999017"));
        assertEquals("SW", dir("999056"));
        assertEquals("C", dir("999059"));
        assertNull(dir("999030"));
        assertEquals("", dir("999997"));
        // As a float, code 999002 gives 22.5 degrees and the calm code 999059 gives -1, while
        // plain degrees pass through unchanged. Unknown codes, 999997, and values built with speed
        // only give null.
        assertEquals(22.5f, new WinElementValue("999002", "1").getWinDirFloat(), 0f);
        assertEquals(-1f, new WinElementValue("999059", "1").getWinDirFloat(), 0f);
        assertEquals(200f, new WinElementValue("200", "1").getWinDirFloat(), 0f);
        assertNull(new WinElementValue("999030", "1").getWinDirFloat());
        assertNull(new WinElementValue("999997", "1").getWinDirFloat());
        assertNull(new WinElementValue("1").getWinDirFloat());

        // In degrees, N covers 348.76 through 360 and 0 through 11.25, and also -5, but 361 gives
        // an empty string.
        assertEquals("N", dir("0"));
        assertEquals("N", dir("11.25"));
        assertEquals("N", dir("348.76"));
        assertEquals("N", dir("360"));
        assertEquals("N", dir("-5"));
        assertEquals("", dir("361"));
        assertEquals("SSW", dir("200"));
        // each sector from its lower to its upper bound, both inclusive
        String[] points = {"NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        // Misses are collected rather than asserted one at a time, so a single failure lists every
        // wrong boundary as degrees→result.
        StringBuilder wrong = new StringBuilder();
        for (int i = 0; i < points.length; i++) {
            // Sector i runs from 11.26 + 22.5·i to 33.75 + 22.5·i; for example, i = 8 gives 191.26
            // to 213.75 for SSW. Locale.ROOT keeps the decimal separator a dot, so the strings
            // parse the same on any machine.
            String low = String.format(Locale.ROOT, "%.2f", 11.26 + 22.5 * i);
            String high = String.format(Locale.ROOT, "%.2f", 33.75 + 22.5 * i);
            for (String degrees : new String[]{low, high}) {
                if (!points[i].equals(dir(degrees))) {
                    wrong.append(degrees).append("°→").append(dir(degrees)).append(' ');
                }
            }
        }
        assertEquals("", wrong.toString());
    }

    @Test
    public void parcelKeepsTheFields() {
        // The five-argument form adds coordinates. The same N-25.0mm after reading back shows that
        // scale, prefix and precision all came through the parcel.
        ElementValue value = new ElementValue("12.5", "mm", null, 1, new LatLng(43.82, 87.6));
        value.setScale(2);
        value.setPrefix("N");
        ElementValue back = ElementValue.CREATOR.createFromParcel(parcel(value));
        assertEquals("N-25.0mm", back.getFormattedValue());
        assertEquals(43.82, back.getCoords().latitude, 0);
        assertEquals(87.6, back.getCoords().longitude, 0);

        // The subclass CREATOR gives back a ComElementValue, not a plain ElementValue, and the
        // unit 级 survives.
        ComElementValue com = ComElementValue.CREATOR.createFromParcel(parcel(new ComElementValue("7", "级")));
        assertEquals(ComElementValue.class, com.getClass());
        assertEquals("7级", com.getFormattedValue());

        Station station = new Station("51463", "乌鲁木齐", "11", 43.78, 87.65);
        station.setAlti("935");
        station.addElement(1, new TemElementValue("12.46"));
        Parcel parcel = Parcel.obtain();
        station.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading, since writing leaves the position at the end.
        parcel.setDataPosition(0);
        Station stationBack = Station.CREATOR.createFromParcel(parcel);
        assertEquals("51463", stationBack.getStaCode());
        assertEquals("乌鲁木齐", stationBack.getStaName());
        assertEquals("935", stationBack.getAlti());
        // Element 1 comes back inside the station and still formats by the temperature rules.
        assertEquals("12°C", stationBack.getElement(1).getFormattedValue());
    }

    /**
     * Speed is fixed at 1, so only the direction string varies.
     */
    private static String dir(String degrees) {
        return new WinElementValue(degrees, "1").getWinDir();
    }

    /**
     * Writes the value and rewinds to position 0 so the CREATOR reads from the start.
     */
    private static Parcel parcel(ElementValue value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
