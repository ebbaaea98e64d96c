/*
 * Wraps a reading with unit hPa and precision 0.
 */
package com.tornetia.um.travel.domain.element;

public class PrsElementValue extends ElementValue {
    public PrsElementValue(String value) {
        super(value, "hPa");
    }
}
