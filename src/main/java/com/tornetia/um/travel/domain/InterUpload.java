/*
 * A mutable holder of one upload's id, address, time and note, each filled through its own setter;
 * until a setter runs, the id reads 0 and the text fields read null.
 */
package com.tornetia.um.travel.domain;

/**
 * An interactive upload (photo report) made from this device.
 */
public class InterUpload {

    private int id;
    private String address;
    private String time;
    private String note;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
