package com.obvotor.meetup.model;

import java.util.List;

public class GetContactsResponse {

    private int count;
    private List<UserProfile> contacts;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<UserProfile> getContacts() {
        return contacts;
    }

    public void setContacts(List<UserProfile> contacts) {
        this.contacts = contacts;
    }
}
