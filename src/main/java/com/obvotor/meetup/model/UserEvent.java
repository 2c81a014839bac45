package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.Date;

public class UserEvent implements Serializable {

    private int id;
    private int user_id;
    private int event_id;
    private UserEventType action;
    private String status;
    private int join_code;
    private Date update_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public UserEventType getAction() {
        return action;
    }

    public void setAction(UserEventType action) {
        this.action = action;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getJoin_code() {
        return join_code;
    }

    public void setJoin_code(int join_code) {
        this.join_code = join_code;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }
}
