package com.obvotor.meetup.model;

import java.io.Serializable;

public class PointToday implements Serializable {

    private String name;
    private int point;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
