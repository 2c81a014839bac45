package com.obvotor.meetup.model;

import java.util.ArrayList;
import java.util.List;

public class CreateEventInfo {

    private EventBasicInfo basic_info = new EventBasicInfo();
    private String image;
    private Location location;
    private List<Integer> categories = new ArrayList<Integer>();
    private List<Integer> invited_friends = new ArrayList<Integer>();

    public EventBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(EventBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    public List<Integer> getInvited_friends() {
        return invited_friends;
    }

    public void setInvited_friends(List<Integer> invited_friends) {
        this.invited_friends = invited_friends;
    }
}
