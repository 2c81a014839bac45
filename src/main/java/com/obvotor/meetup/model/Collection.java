package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Collection implements Serializable {

    private CollectionBasic basic_info;
    private ArrayList<CollectionPhoto> images;
    private User upload_user;
    private List<UserEventDetail> events;
    private int like_count;
    private int comment_count;
    private BlogReviewModel review;

    public CollectionBasic getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(CollectionBasic basic_info) {
        this.basic_info = basic_info;
    }

    public ArrayList<CollectionPhoto> getImages() {
        return images;
    }

    public void setImages(ArrayList<CollectionPhoto> images) {
        this.images = images;
    }

    public User getUpload_user() {
        return upload_user;
    }

    public void setUpload_user(User upload_user) {
        this.upload_user = upload_user;
    }

    public List<UserEventDetail> getEvents() {
        return events;
    }

    public void setEvents(List<UserEventDetail> events) {
        this.events = events;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public BlogReviewModel getReview() {
        return review;
    }

    public void setReview(BlogReviewModel review) {
        this.review = review;
    }
}
