/*
 * An ElementValue subclass that adds no behaviour. Its own CREATOR makes a parcelled instance come
 * back as ComElementValue rather than as the base type, and only the base fields travel through
 * the parcel.
 */
package com.tornetia.um.travel.domain.element;

import android.os.Parcel;
import android.os.Parcelable;

public class ComElementValue extends ElementValue {

    public ComElementValue(String value) {
        super(value);
    }

    public ComElementValue(String value, String unit) {
        super(value, unit);
    }

    public ComElementValue(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ComElementValue> CREATOR = new Parcelable.Creator<ComElementValue>() {
        public ComElementValue createFromParcel(Parcel source) {
            return new ComElementValue(source);
        }

        public ComElementValue[] newArray(int size) {
            return new ComElementValue[size];
        }
    };
}
