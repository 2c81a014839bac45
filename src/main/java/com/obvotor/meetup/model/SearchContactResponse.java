package com.obvotor.meetup.model;

import java.util.List;

public class SearchContactResponse {

    private int count;
    private List<User> contacts;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<User> getContacts() {
        return contacts;
    }

    public void setContacts(List<User> contacts) {
        this.contacts = contacts;
    }
}
