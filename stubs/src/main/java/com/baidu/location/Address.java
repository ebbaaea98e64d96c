// Stand-in for the location SDK, written for this project.
package com.baidu.location;

/**
 * The address parts of a location; any part may be null.
 */
public class Address {

    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;

    public Address(String province, String city, String district, String street, String streetNumber) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }
}
