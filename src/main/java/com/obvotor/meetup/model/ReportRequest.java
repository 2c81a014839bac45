package com.obvotor.meetup.model;

public class ReportRequest {

    private int object_id;
    private String object_type;
    private String reason;
    private int user_id;

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
