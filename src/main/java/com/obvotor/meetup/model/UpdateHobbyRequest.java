package com.obvotor.meetup.model;

import java.util.Set;

/**
 * Sent to v1/user/updateHobby, whose URL carries no access_token: the token goes in the body.
 */
public class UpdateHobbyRequest {

    private String access_token;
    private Set<Integer> hobby_ids;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setHobby_ids(Set<Integer> hobby_ids) {
        this.hobby_ids = hobby_ids;
    }
}
