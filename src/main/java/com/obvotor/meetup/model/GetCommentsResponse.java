package com.obvotor.meetup.model;

import java.util.ArrayList;
import java.util.List;

public class GetCommentsResponse {

    private int count;
    private ArrayList<Comment> comments;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
