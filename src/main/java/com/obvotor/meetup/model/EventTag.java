package com.obvotor.meetup.model;

import java.io.Serializable;

public class EventTag implements Serializable {

    private int id;
    private String name;
    private String type;

    public EventTag() {
    }

    public EventTag(String name) {
        this.name = name;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
