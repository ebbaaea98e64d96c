package com.tornetia.um.travel.domain;

/**
 * An image file attached to a place: id, name, size in bytes and type.
 */
public class FileAttr {

    private final int id;
    private final String name;
    private final long size;
    private final String type;

    public FileAttr(int id, String name, long size, String type) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
