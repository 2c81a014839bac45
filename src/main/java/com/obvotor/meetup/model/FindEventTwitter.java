package com.obvotor.meetup.model;

import java.io.Serializable;

public class FindEventTwitter implements Serializable {

    private int id;
    private String type;
    private String title;
    private String description;
    private String image_url;
    private String url;
    private String follow;
    private User user;
    private EventDetail event;
    private InviteBasicInfo invite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public EventDetail getEvent() {
        return event;
    }

    public void setEvent(EventDetail event) {
        this.event = event;
    }

    public InviteBasicInfo getInvite() {
        return invite;
    }

    public void setInvite(InviteBasicInfo invite) {
        this.invite = invite;
    }
}
