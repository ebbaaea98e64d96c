/*
 * Holds one timed item: year, month, day and hour, an integer validtime, string fields wep,
 * preWep, temMin, temMax, wind and wins, a reverse flag, and a link to another WPItem. Apart from
 * plain getters and setters, the only logic is getTime, which turns the four date fields into a
 * Calendar.
 */
package com.tornetia.um.travel.domain;

import java.util.Calendar;

public class WPItem {

    private Integer year;
    private Integer month;
    private Integer day;
    private Integer hour;
    private String temMin;
    private String temMax;
    private String wind;
    private String wins;
    private String wep;
    private Integer validtime;
    private String preWep;
    private boolean reverse;
    /**
     * Link to another item, set only through setPreWP; both field-setting constructors leave it
     * null.
     */
    private WPItem preWP;

    /**
     * Leaves every object field null and reverse false, so year, month, day and hour must be set
     * before getTime is called, because unboxing a null Integer there throws.
     */
    public WPItem() {

    }

    public WPItem(int year, int month, int day, int hour, Integer validtime, String wepValue, String preWep, String temMin, String temMax,
                  String wind, String wins, boolean reverse) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.validtime = validtime;
        this.wep = wepValue;
        this.preWep = preWep;
        this.temMin = temMin;
        this.temMax = temMax;
        this.wind = wind;
        this.wins = wins;
        this.reverse = reverse;
    }

    /**
     * Same as the longer constructor except preWep and reverse are not taken; they stay null and
     * false.
     */
    public WPItem(int year, int month, int day, int hour, Integer validtime, String wepValue, String temMin, String temMax,
                  String wind, String wins) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.validtime = validtime;
        this.wep = wepValue;
        this.temMin = temMin;
        this.temMax = temMax;
        this.wind = wind;
        this.wins = wins;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public String getTemMin() {
        return temMin;
    }

    public void setTemMin(String temMin) {
        this.temMin = temMin;
    }

    public String getTemMax() {
        return temMax;
    }

    public void setTemMax(String temMax) {
        this.temMax = temMax;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getWins() {
        return wins;
    }

    public void setWins(String wins) {
        this.wins = wins;
    }

    public String getWep() {
        return wep;
    }

    public void setWep(String wep) {
        this.wep = wep;
    }

    public Integer getValidtime() {
        return validtime;
    }

    public void setValidtime(Integer validtime) {
        this.validtime = validtime;
    }

    public String getPreWep() {
        return preWep;
    }

    public void setPreWep(String preWep) {
        this.preWep = preWep;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public WPItem getPreWP() {
        return preWP;
    }

    public void setPreWP(WPItem preWP) {
        this.preWP = preWP;
    }

    /**
     * Builds a Calendar at the stored date with minutes set to 0. Calendar.set counts months from
     * 0 and reads the hour as hour of day, so month must already follow that convention; for
     * example, month 0, day 5 and hour 8 mean 5 January at 08:00.
     */
    public Calendar getTime() {
        Calendar time = Calendar.getInstance();
        time.set(year,month,day,hour,0);
        return time;
    }
}
