/*
 * A mutable holder of a guide's id, name and description, filled through its setters; until then
 * the id reads 0 and both strings read null.
 */
package com.tornetia.um.travel.domain;

/**
 * A travel guide entry of the guide list.
 */
public class TravelGuide {

    private int id;
    private String name;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
