/*
 * Visibility in metres, shown with no decimals, except that coded values are shown as a range
 * label instead of a number.
 */
package com.tornetia.um.travel.domain.element;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisElementValue extends ElementValue {
    public VisElementValue(String value) {
        super(value, "m", 0);
    }

    private HashMap<String, String> visLevel = new HashMap<String, String>() {
        {
            put("00", "VIS＜50m");
            put("01", "50m≤VIS＜200m");
            put("02", "200m≤VIS＜500m");
            put("03", "500m≤VIS＜1000m");
            put("04", "1000m≤VIS＜2000m");
            put("05", "2000m≤VIS＜4000m");
            put("06", "4000m≤VIS＜10000m");
            put("07", "10000m≤VIS＜20000m");
            put("08", "20000m≤VIS＜50000m");
            put("09", "VIS≥50000m");
        }
    };

    /**
     * Works on the string form of the scaled float. For example, "999903" becomes "999903.0", the
     * pattern finds code 03, and the matching range label is returned. Anything without such a
     * code is formatted by the base class.
     */
    public String getFormattedValue() {
        Float val = getFloatFeatureValue();
        if (val != null) {
            Pattern pattern = Pattern.compile("9999(0[0-9])");
            Matcher matcher = pattern.matcher(String.valueOf(val));
            if (matcher.find()) {
                return visLevel.get(matcher.group(1));
            }
        }
        return super.getFormattedValue();
    }
}
