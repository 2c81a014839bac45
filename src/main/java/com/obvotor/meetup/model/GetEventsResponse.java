package com.obvotor.meetup.model;

import java.util.List;

public class GetEventsResponse {

    private int count;
    private List<EventDetail> events;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<EventDetail> getEvents() {
        return events;
    }

    public void setEvents(List<EventDetail> events) {
        this.events = events;
    }
}
