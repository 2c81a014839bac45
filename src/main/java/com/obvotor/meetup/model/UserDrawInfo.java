package com.obvotor.meetup.model;

import java.io.Serializable;

public class UserDrawInfo implements Serializable {

    private int id;
    private int result;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
