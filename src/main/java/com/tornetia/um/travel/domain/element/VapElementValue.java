/*
 * Wraps a reading with unit hPa and precision 0.
 */
package com.tornetia.um.travel.domain.element;

public class VapElementValue extends ElementValue {
    public VapElementValue(String value) {
        super(value, "hPa");
    }
}
