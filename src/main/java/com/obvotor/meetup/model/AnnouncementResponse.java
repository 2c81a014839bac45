package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.List;

public class AnnouncementResponse implements Serializable {

    private int count;
    private List<EventAnnouncement> announcements;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<EventAnnouncement> getAnnouncements() {
        return announcements;
    }
}
