/*
 * Weather station record holding identity, level, region, position and altitude, plus a map of
 * element values keyed by element ID. It can be passed between Android components as a Parcelable:
 * writeToParcel flattens it, the Parcel constructor reads it back, and Android rebuilds instances
 * and arrays through CREATOR.
 */
package com.tornetia.um.travel.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.domain.element.ElementValue;

import java.util.HashMap;

public class Station implements Parcelable {
    /**
     * Android finds this field by name to unparcel Station objects; newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
    public static final String[] COLUMN_NAMES = {"_id","name","code","level","lat","lon"};

    protected String staCode;
    protected String staName;
    protected String alti;
    protected String regionCode;
    protected String staLevel;
    protected double lat;
    protected double lng;

    /**
     * Declared with Object keys, though addElement and getElement pass Integer IDs. It is never
     * null, because it is created here and only ever filled, never replaced.
     */
    protected HashMap<Object, ElementValue> elements = new HashMap<>();

    /**
     * Fields must be read in exactly the order writeToParcel writes them: code, name, region,
     * level, lat, lng, altitude, then the element map.
     */
    public Station(Parcel in) {
        this.staCode = in.readString();
        this.staName = in.readString();
        this.regionCode = in.readString();
        this.staLevel = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.alti = in.readString();
        // ElementValue's class loader lets the map's values be rebuilt; the entries are copied
        // into the map already created above rather than replacing it.
        elements.putAll(in.readHashMap(ElementValue.class.getClassLoader()));
    }

    /**
     * alti is left null by every non-Parcel constructor until setAlti is called.
     */
    public Station(String staCode, String staName, String regionCode, String staLevel, double lat, double lng) {
        this.staCode = staCode;
        this.staName = staName;
        this.regionCode = regionCode;
        this.staLevel = staLevel;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Region and level stay null here; the five-argument form below leaves only the region null.
     */
    public Station(String staCode, String staName, double lat, double lng) {
        this(staCode,staName,null, null, lat, lng);
    }

    public Station(String staCode, String staName, String staLevel, double lat, double lng) {
        this(staCode,staName,null, staLevel, lat, lng);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(staCode);
        dest.writeString(staName);
        dest.writeString(regionCode);
        dest.writeString(staLevel);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(alti);
        dest.writeMap(elements);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no flagged special contents such as file descriptors.
        return 0;
    }

    public String getStaName() {
        return staName;
    }

    public void setStaName(String staName) {
        this.staName = staName;
    }

    public String getStaCode() {
        return staCode;
    }

    public void setStaCode(String staCode) {
        this.staCode = staCode;
    }

    /**
     * Builds a new LatLng from the two stored doubles on each call; the point itself is not kept
     * as an object.
     */
    public LatLng getCoords() {
        return new LatLng(lat, lng);
    }

    public void setCoords(LatLng coords) {
        // Copies both values out of coords, so a null argument throws.
        lat = coords.latitude;
        lng = coords.longitude;
    }

    public String getAlti() {
        return alti;
    }

    public void setAlti(String alti) {
        this.alti = alti;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getStaLevel() {
        return staLevel;
    }

    public void setStaLevel(String staLevel) {
        this.staLevel = staLevel;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void addElement(Integer elementId,ElementValue elementValue){
        elements.put(elementId, elementValue);
    }

    public ElementValue getElement(Integer elementId){
        return elements.get(elementId);
    }

    /**
     * Returns the live map, so changes made through it show up in later lookups and in what
     * writeToParcel writes.
     */
    public HashMap<Object, ElementValue> getElements() {
        return elements;
    }
}
