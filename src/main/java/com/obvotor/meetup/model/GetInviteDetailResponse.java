package com.obvotor.meetup.model;

public class GetInviteDetailResponse {

    private boolean success;
    private invite response;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public invite getResponse() {
        return response;
    }

    public void setResponse(invite response) {
        this.response = response;
    }
}
