package com.obvotor.meetup.model;

import java.io.Serializable;

public class Info implements Serializable {

    private String code;
    private String name;
    private String img;
    private String gender;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getGender() {
        return gender;
    }
}
