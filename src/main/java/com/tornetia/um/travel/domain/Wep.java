/*
 * Holds a name plus separate day and night icon strings, all set through the constructor.
 */
package com.tornetia.um.travel.domain;

public class Wep {
    private String name;
    private String iconDay;
    private String iconNight;

    public Wep(String name, String iconDay, String iconNight) {
        this.name = name;
        this.iconDay = iconDay;
        this.iconNight = iconNight;
    }
}
