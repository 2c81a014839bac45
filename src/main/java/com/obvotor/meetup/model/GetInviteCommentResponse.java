package com.obvotor.meetup.model;

import java.util.List;

public class GetInviteCommentResponse {

    private int count;
    private List<InviteComment> comments;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<InviteComment> getComments() {
        return comments;
    }

    public void setComments(List<InviteComment> comments) {
        this.comments = comments;
    }
}
