package com.obvotor.meetup.model;

import java.util.ArrayList;
import java.util.List;

public class GetPhotoCommentsResponse {

    private int count;
    private ArrayList<PhotoComment> comments;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<PhotoComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<PhotoComment> comments) {
        this.comments = comments;
    }
}
