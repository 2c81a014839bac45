package com.obvotor.meetup.model;

import java.io.Serializable;

public class CreateInvite implements Serializable {

    private InviteBasicInfo basic_info;
    private Location location;
    private String question;
    private double price;
    private int tag_id;

    public InviteBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(InviteBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }
}
