package com.obvotor.meetup.model;

public class GetInvitsResponse {

    private boolean success;
    private InvitesResponseModel response;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public InvitesResponseModel getResponse() {
        return response;
    }

    public void setResponse(InvitesResponseModel response) {
        this.response = response;
    }
}
