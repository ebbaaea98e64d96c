/*
 * Reads wind: value holds the speed in m/s, and direction holds a separate string, either a code
 * starting with 9990 or plain degrees. Speeds starting with 998 are read from the digits that
 * follow. When a prefix is wanted and a direction exists, formatting first stores a compass label
 * as the prefix, or C for speeds at or below 0.2, and then lets the base class build the text. Two
 * static tables map two-digit direction codes to labels and to degrees.
 */
package com.tornetia.um.travel.domain.element;

import com.tornetia.um.travel.util.StringUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

public class WinElementValue extends ElementValue {

    /**
     * Direction string; null means no direction label is added when formatting, and getWinDirFloat
     * returns null.
     */
    private String direction = null;

    /**
     * Codes 01 to 16 give sixteen compass points, 51 to 58 give eight, and 17 and 59 give C, the
     * same label used for low speeds.
     */
    public static HashMap<String, String> dirCodeMap = new HashMap<String, String>() {
        {
            put("01", "N");
            put("02", "NNE");
            put("03", "NE");
            put("04", "ENE");
            put("05", "E");
            put("06", "ESE");
            put("07", "SE");
            put("08", "SSE");
            put("09", "S");
            put("10", "SSW");
            put("11", "SW");
            put("12", "WSW");
            put("13", "W");
            put("14", "WNW");
            put("15", "NW");
            put("16", "NNW");
            put("17", "C");
            put("51", "N");
            put("52", "NE");
            put("53", "E");
            put("54", "SE");
            put("55", "S");
            put("56", "SW");
            put("57", "W");
            put("58", "NW");
            put("59", "C");
        }
    };

    /**
     * Degrees for the same codes as dirCodeMap, in 22.5-degree steps for 01 to 16 and 45-degree
     * steps for 51 to 58; codes 17 and 59 map to -1.
     */
    public static HashMap<String, Float> dirValueMap = new HashMap<String, Float>() {
        {
            put("01", 0f);
            put("02", 22.5f);
            put("03", 45f);
            put("04", 67.5f);
            put("05", 90f);
            put("06", 112.5f);
            put("07", 135f);
            put("08", 157.5f);
            put("09", 180f);
            put("10", 202.5f);
            put("11", 225f);
            put("12", 247.5f);
            put("13", 270f);
            put("14", 292.5f);
            put("15", 315f);
            put("16", 337.5f);
            put("17", -1f);
            put("51", 0f);
            put("52", 45f);
            put("53", 90f);
            put("54", 135f);
            put("55", 180f);
            put("56", 225f);
            put("57", 270f);
            put("58", 315f);
            put("59", -1f);
        }
    };

    public WinElementValue(String value) {
        this(null, value);
    }

    public WinElementValue(String direction, String value) {
        super(value, "m/s");
        this.direction = direction;
    }

    @Override
    public Float getFloatFeatureValue() {
        String speed = this.getFeatureValue();
        Float result;
        // A speed such as "998012" matches and gives 12 from the raw value's digits after 998,
        // without applying scale. Other speeds are parsed and scaled as in the base class, and
        // non-numeric ones give null.
        if (Pattern.matches("998(\\d{3}.*)", speed)) {
            result = Float.valueOf(this.value.substring(3));
        } else {
            result = null;
            try {
                result = Float.parseFloat(speed) * scale;
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public String getFormattedValue(boolean united, boolean prefixed) {
        // The label is written into the shared prefix field, which the base formatter reads next;
        // it is only replaced when these conditions hold again.
        Float speed = super.getFloatFeatureValue();
        if (speed != null && !StringUtils.isEmpty(this.direction) && prefixed) {
            this.prefix = Float.compare(speed, 0.2f) <= 0 ? "C" : this.getWinDir();
        }
        return super.getFormattedValue(united, prefixed);
    }

    /**
     * Returns null for a missing direction or the code 999997. A direction starting with 9990
     * gives the dirValueMap entry for the two-character code that StringUtils.right extracts; any
     * other direction is parsed as degrees.
     */
    public Float getWinDirFloat() {
        Float result;
        if (this.direction == null || this.direction.equals("999997")) {
            result = null;
        } else if (this.direction.startsWith("9990")) {
            result = dirValueMap.get(StringUtils.right(this.direction, 2));
        } else {
            result = Float.valueOf(this.direction);
        }
        return result;
    }

    /**
     * Expects a non-null direction, which getFormattedValue checks before calling. 999997 gives an
     * empty label and 9990 codes use dirCodeMap. Degree values fall into 22.5-degree sectors; for
     * example, 45 lands in 33.76 to 56.25 and gives NE, while values above 360 give an empty
     * label.
     */
    public String getWinDir() {
        String result;
        if (this.direction.equals("999997")) {
            result = "";
        } else if (this.direction.startsWith("9990")) {
            result = dirCodeMap.get(StringUtils.right(this.direction, 2));
        } else {
            double dir = Double.valueOf(this.direction);
            // Values caught by no sector, including those below 11.26 and those from 348.76
            // through 360, fall through to N.
            if (dir > 360)
                result = "";
            else if (dir >= 11.26 && dir <= 33.75)
                result = "NNE";
            else if (dir >= 33.76 && dir <= 56.25)
                result = "NE";
            else if (dir >= 56.26 && dir <= 78.75)
                result = "ENE";
            else if (dir >= 78.76 && dir <= 101.25)
                result = "E";
            else if (dir >= 101.26 && dir <= 123.75)
                result = "ESE";
            else if (dir >= 123.76 && dir <= 146.25)
                result = "SE";
            else if (dir >= 146.26 && dir <= 168.75)
                result = "SSE";
            else if (dir >= 168.76 && dir <= 191.25)
                result = "S";
            else if (dir >= 191.26 && dir <= 213.75)
                result = "SSW";
            else if (dir >= 213.76 && dir <= 236.25)
                result = "SW";
            else if (dir >= 236.26 && dir <= 258.75)
                result = "WSW";
            else if (dir >= 258.76 && dir <= 281.25)
                result = "W";
            else if (dir >= 281.26 && dir <= 303.75)
                result = "WNW";
            else if (dir >= 303.76 && dir <= 326.25)
                result = "NW";
            else if (dir >= 326.26 && dir <= 348.75)
                result = "NNW";
            else
                result = "N";
        }
        return result;
    }
}
