package com.obvotor.meetup.model;

import java.io.Serializable;

public class CollectionBasic implements Serializable {

    private int id;
    private String additional_url;
    private String comment;
    private String role;
    private String type;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdditional_url() {
        return additional_url;
    }

    public void setAdditional_url(String additional_url) {
        this.additional_url = additional_url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
