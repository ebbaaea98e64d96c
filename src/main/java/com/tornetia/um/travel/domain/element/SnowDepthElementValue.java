/*
 * Wraps a reading with unit cm and precision 0.
 */
package com.tornetia.um.travel.domain.element;

public class SnowDepthElementValue extends ElementValue {
    public SnowDepthElementValue(String value) {
        super(value, "cm");
    }
}
