package com.obvotor.meetup.model;

import java.io.Serializable;

public class Inbox implements Serializable {

    private InboxBasicInfo basic_info;
    private User from;
    private User to;

    public InboxBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(InboxBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public User getFrom() {
        return from;
    }

    public void setFrom(User from) {
        this.from = from;
    }

    public User getTo() {
        return to;
    }

    public void setTo(User to) {
        this.to = to;
    }
}
