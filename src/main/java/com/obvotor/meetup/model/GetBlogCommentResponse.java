package com.obvotor.meetup.model;

import java.util.List;

public class GetBlogCommentResponse {

    private int count;
    private List<BlogComment> comments;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<BlogComment> getComments() {
        return comments;
    }

    public void setComments(List<BlogComment> comments) {
        this.comments = comments;
    }
}
