/*
 * Pairs a Station with its ElementValue readings in a TreeMap keyed by string, so iteration
 * follows key order.
 */
package com.tornetia.um.travel.domain;

import com.tornetia.um.travel.domain.element.ElementValue;

import java.util.TreeMap;

public class StationValues {

    public Station station;

    public TreeMap<String, ElementValue> values;

    public StationValues(Station station, TreeMap<String, ElementValue> values) {
        this.station = station;
        this.values = values;
    }
}
