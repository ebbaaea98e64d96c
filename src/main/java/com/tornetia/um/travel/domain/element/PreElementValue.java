/*
 * A precipitation-style reading in mm whose type decides how reserved codes in the raw value are
 * read.
 */
package com.tornetia.um.travel.domain.element;

import java.util.Arrays;

public class PreElementValue extends ElementValue {
    public PreType type = PreType.DEFAULT;

    public PreElementValue(String value) {
        super(value, "mm");
    }

    public PreElementValue(String value, PreType type) {
        super(value, "mm");
        this.type = type;
    }

    /**
     * The base class maps its own codes first. For the four period types, a value such as
     * "99971.5" has its fourth character checked: 6, 7 or 8 sets one of three text prefixes, and
     * the rest remains, here "1.5". For PRE1H, 999997 shows as "--". For PRE1H and PRE24H, any
     * other leading 999 is cut off, so "999012.3" becomes "012.3".
     */
    @Override
    public String getFeatureValue() {
        String featureValue = super.getFeatureValue();
        switch (type) {
            case PRE2020:
            case PRE0820:
            case PRE2008:
            case PRE0808:
                String t = featureValue.length() > 3 ? featureValue.substring(3, 4) : "";
                if (featureValue.startsWith("999") && Arrays.asList(new String[]{"6", "7", "8"}).contains(t)) {
                    if (t.equals("8")) {
                        this.prefix = "雾露霜";
                    } else if (t.equals("7")) {
                        this.prefix = "降雪";
                    } else {
                        this.prefix = "雨夹雪";
                    }
                    featureValue = featureValue.substring(4);
                }
                break;
            case PRE1H:
            case PRE24H:
                if (type == PreType.PRE1H && featureValue.equals("999997")) {
                    featureValue = "--";
                } else if (featureValue.startsWith("999")) {
                    featureValue = featureValue.substring(3);
                }
                break;
            default:
                break;
        }
        return featureValue;
    }

    public enum PreType {
        DEFAULT, PRE, PRE2020, PRE0808, PRE0820, PRE2008, PRE24H, PRE1H
    }
}
