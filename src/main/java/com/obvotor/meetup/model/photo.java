package com.obvotor.meetup.model;

import java.io.Serializable;

public class photo implements Serializable {

    private int id;
    private String path;
    private String description;
    private String upload_user_id;
    private User upload_user;
    private int like_count;
    private int unlike_count;
    private int comment_count;
    private ResourceReview review;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpload_user_id() {
        return upload_user_id;
    }

    public void setUpload_user_id(String upload_user_id) {
        this.upload_user_id = upload_user_id;
    }

    public User getUpload_user() {
        return upload_user;
    }

    public void setUpload_user(User upload_user) {
        this.upload_user = upload_user;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getUnlike_count() {
        return unlike_count;
    }

    public void setUnlike_count(int unlike_count) {
        this.unlike_count = unlike_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public ResourceReview getReview() {
        return review;
    }

    public void setReview(ResourceReview review) {
        this.review = review;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
