/*
 * Holds one observation as a raw string plus display settings (unit, prefix, precision, scale) and
 * a coordinate, and turns the raw string into text or a number. getFeatureValue maps reserved
 * codes, getFloatFeatureValue parses and scales that result, and getFormattedValue builds the
 * display text from both, so subclasses that override the first two change all formatting. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.tornetia.um.travel.domain.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.util.StringUtils;

public class ElementValue implements Parcelable {
    protected String value;
    protected String unit;
    protected String prefix;
    /**
     * Decimal places used by getFormattedValue. Every constructor chain sets it to 0 unless told
     * otherwise, except the (value, unit, suffix) form, which uses 1.
     */
    protected int precision;
    protected double lat;
    protected double lng;
    protected float scale = 1.0f;

    /**
     * Reads value, unit, lat, lng, scale, precision and prefix in that order; changing one side of
     * the parcel without the other shifts every later field.
     */
    public ElementValue(Parcel in) {
        this.value = in.readString();
        this.unit = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.scale = in.readFloat();
        this.precision = in.readInt();
        this.prefix = in.readString();
    }

    public ElementValue(String value, String unit, String suffix, int precision, LatLng coords) {
        this.value = value;
        this.unit = unit;
        // Without coordinates, lat and lng stay 0, so getCoords then returns (0, 0).
        if (coords != null) {
            this.lat = coords.latitude;
            this.lng = coords.longitude;
        }
        this.precision = precision;
    }

    public ElementValue(String value) {
        this(value, null, null, 0, null);
    }

    public ElementValue(String value, int precision) {
        this(value, null, null, precision, null);
    }

    public ElementValue(String value, String unit) {
        this(value, unit, null, 0, null);
    }

    public ElementValue(String value, String unit, int precision) {
        this(value, unit, null, precision, null);
    }

    public ElementValue(String value, String unit, String suffix) {
        this(value, unit, suffix, 1, null);
    }

    public ElementValue(String value, String unit, String suffix, int precision) {
        this(value, unit, suffix, precision, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.unit);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeFloat(this.scale);
        dest.writeInt(this.precision);
        dest.writeString(prefix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values starting with 999999 or 999998 show as "--", values starting with 999990 show as "0",
     * and anything else passes through unchanged.
     */
    public String getFeatureValue() {
        String featureValue;
        if (value.startsWith("999999")) {
            featureValue = "--";
        } else if (value.startsWith("999998")) {
            featureValue = "--";
        } else if (value.startsWith("999990")) {
            featureValue = "0";
        } else {
            featureValue = value;
        }
        return featureValue;
    }

    /**
     * Parses the feature value and multiplies it by scale; for example, "12.5" with scale 0.1
     * gives 1.25, while a non-numeric result such as "--" yields null.
     */
    public Float getFloatFeatureValue() {
        String featureValue = getFeatureValue();
        Float result = null;
        try {
            result = Float.parseFloat(featureValue) * scale;
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public String getFormattedValue() {
        return this.getFormattedValue(true, true);
    }

    /**
     * Falls back to the feature text when it is not numeric; otherwise it prints prefix, number
     * and unit, so prefix "NE", precision 0, value 3.4 and unit m/s give "NE-3m/s".
     * getFloatFeatureValue runs before prefix is read, so a subclass that sets prefix while
     * computing the feature value sees that prefix used here.
     */
    public String getFormattedValue(boolean united, boolean prefixed) {
        Float val = getFloatFeatureValue();
        if (val == null) {
            return getFeatureValue();
        }
        String pre = prefixed ? this.fixValue(prefix, Position.RIGHT) : "";
        String unit = united && this.unit != null ? this.unit : "";
        return String.format("%s%." + this.precision + "f%s", pre, val, unit);
    }

    /**
     * Attaches the "-" delimiter on the side given by position; when StringUtils.isEmpty reports
     * the input empty, the result is an empty string, so no stray dash appears.
     */
    protected String fixValue(String str, Position position) {
        String result;
        String delimiter = "-";
        if (StringUtils.isEmpty(str)) {
            result = "";
        } else if (position == Position.RIGHT) {
            result = str + delimiter;
        } else {
            result = delimiter + str;
        }
        return result;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * True when the feature value parses as a float; scale is not applied, and any exception from
     * parsing means false.
     */
    public boolean isNumber() {
        boolean result = false;
        try {
            Float.valueOf(getFeatureValue());
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public void setCoords(LatLng coords) {
        this.lat = coords.latitude;
        this.lng = coords.longitude;
    }

    public LatLng getCoords() {
        return new LatLng(this.lat, this.lng);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


    enum Position {
        LEFT, RIGHT
    }

    public static final Parcelable.Creator<ElementValue> CREATOR = new Parcelable.Creator<ElementValue>() {
        public ElementValue createFromParcel(Parcel source) {
            return new ElementValue(source);
        }

        public ElementValue[] newArray(int size) {
            return new ElementValue[size];
        }
    };

    /**
     * Two instances match only when they share the same runtime class and have equal raw values;
     * unit, scale, prefix and coordinates are ignored, in line with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ElementValue that = (ElementValue) o;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
