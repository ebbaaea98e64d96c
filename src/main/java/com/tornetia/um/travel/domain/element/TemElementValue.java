/*
 * Wraps a reading in °C; the one-argument form shows no decimals, and the suffix form shows one.
 */
package com.tornetia.um.travel.domain.element;

public class TemElementValue extends ElementValue {
    public TemElementValue(String value) {
        super(value, "°C");
    }

    public TemElementValue(String value, String suffix) {
        super(value, "°C", suffix);
    }
}
