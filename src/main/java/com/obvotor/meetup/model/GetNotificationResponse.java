package com.obvotor.meetup.model;

import java.util.List;

public class GetNotificationResponse {

    private int count;
    private List<MsgData> notifications;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<MsgData> getNotifications() {
        return notifications;
    }
}
