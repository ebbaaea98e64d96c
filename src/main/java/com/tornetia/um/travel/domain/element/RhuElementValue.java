/*
 * Wraps a reading with unit % and precision 0, so 65.4 prints as 65 before the unit.
 */
package com.tornetia.um.travel.domain.element;

public class RhuElementValue extends ElementValue {
    public RhuElementValue(String value) {
        super(value, "%", 0);
    }

    public RhuElementValue(String value, String suffix) {
        super(value, "%", suffix, 0);
    }
}
