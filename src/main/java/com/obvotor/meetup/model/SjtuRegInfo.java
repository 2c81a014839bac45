package com.obvotor.meetup.model;

public class SjtuRegInfo {

    private String name;
    private String id;
    private String sex;
    private String image;
    private String username;
    private String token;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
