package com.obvotor.meetup.model;

import java.util.List;

public class GetAttendeesResponse {

    private int count;
    private List<Attendee> attendeeList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Attendee> getAttendeeList() {
        return attendeeList;
    }
}
