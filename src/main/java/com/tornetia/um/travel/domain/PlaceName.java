/*
 * Carries one place's eleven fields between Android components: the constructor fills them once,
 * writeToParcel flattens them, and CREATOR rebuilds them through the Parcel constructor, so both
 * sides must keep one field order. Numbers use boxed types with writeValue and readValue, so a
 * null number crosses as null rather than 0. Strings go through writeString and readString, which
 * also carry null.
 */
package com.tornetia.um.travel.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named place of interest (scenic spot and the like) with its area and nearest station,
 * passed between components as a Parcelable. Every field may be null.
 */
public class PlaceName implements Parcelable {

    /**
     * Android looks this public static field up by name to rebuild PlaceName objects from a
     * Parcel; newArray serves typed array creation.
     */
    public static final Creator<PlaceName> CREATOR = new Creator<PlaceName>() {
        @Override
        public PlaceName createFromParcel(Parcel source) {
            return new PlaceName(source);
        }

        @Override
        public PlaceName[] newArray(int size) {
            return new PlaceName[size];
        }
    };

    private final Integer id;
    private final String name;
    private final String address;
    private final String phone;
    private final String detail;
    private final Double lat;
    private final Double lon;
    private final Integer areaId;
    private final String staId;
    private final Integer type;
    private final String tag;

    public PlaceName(Integer id, String name, String address, String phone, String detail, Double lat, Double lon,
                     Integer areaId, String staId, Integer type, String tag) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.detail = detail;
        this.lat = lat;
        this.lon = lon;
        this.areaId = areaId;
        this.staId = staId;
        this.type = type;
        this.tag = tag;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PlaceName(Parcel in) {
        ClassLoader loader = PlaceName.class.getClassLoader();
        // readValue returns Object, so each boxed field is cast back to its type.
        this.id = (Integer) in.readValue(loader);
        this.name = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.detail = in.readString();
        this.lat = (Double) in.readValue(loader);
        this.lon = (Double) in.readValue(loader);
        this.areaId = (Integer) in.readValue(loader);
        this.staId = in.readString();
        this.type = (Integer) in.readValue(loader);
        this.tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change in the order or kind of these writes must be made in PlaceName(Parcel) too.
        // Otherwise every field after the change is read at the wrong position and comes back
        // wrong, or the read fails.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(detail);
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeValue(areaId);
        dest.writeString(staId);
        dest.writeValue(type);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so there are no special contents to flag.
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getDetail() {
        return detail;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public String getStaId() {
        return staId;
    }

    public Integer getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }
}
