/*
 * Holds a count next to a list of UserPointDetail entries; nothing here ties count to the list's
 * size, and history stays null until set.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class UserPointResponse {

    private int count;

    private List<UserPointDetail> history;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<UserPointDetail> getHistory() {
        return history;
    }

    public void setHistory(List<UserPointDetail> history) {
        this.history = history;
    }
}
