package com.obvotor.meetup.model;

import java.io.Serializable;

public class EventReviewModel implements Serializable {

    private int event_id;
    private int user_id;
    private boolean review_result;

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean getReview_result() {
        return review_result;
    }

    public void setReview_result(boolean review_result) {
        this.review_result = review_result;
    }
}
