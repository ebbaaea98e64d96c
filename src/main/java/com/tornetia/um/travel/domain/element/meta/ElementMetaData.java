/*
 * Value and unit are kept as plain text and may stay null; the three constructors differ only in
 * how many of the two they fill.
 */
package com.tornetia.um.travel.domain.element.meta;

/**
 * A weather element's value with its unit.
 */
public class ElementMetaData {

    protected String value;
    protected String unit;

    public ElementMetaData() {
    }

    public ElementMetaData(String value) {
        this.value = value;
    }

    public ElementMetaData(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

}
