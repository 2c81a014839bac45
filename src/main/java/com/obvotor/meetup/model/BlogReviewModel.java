package com.obvotor.meetup.model;

import java.io.Serializable;

public class BlogReviewModel implements Serializable {

    private int blog_item_id;
    private int user_id;
    private int review_result;

    public int getBlog_item_id() {
        return blog_item_id;
    }

    public void setBlog_item_id(int blog_item_id) {
        this.blog_item_id = blog_item_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getReview_result() {
        return review_result;
    }

    public void setReview_result(int review_result) {
        this.review_result = review_result;
    }
}
