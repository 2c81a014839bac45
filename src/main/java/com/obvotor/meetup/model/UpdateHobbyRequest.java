package com.obvotor.meetup.model;

import com.obvotor.meetup.common.Profile;
import java.util.Set;

/**
 * Sent to v1/user/updateHobby, whose URL carries no access_token: the token goes in the body.
 */
public class UpdateHobbyRequest {

    private String access_token;
    private Set<Integer> hobby_ids;

    public UpdateHobbyRequest() {
        this.access_token = Profile.getUser().getToken();
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Set<Integer> getHobby_ids() {
        return hobby_ids;
    }

    public void setHobby_ids(Set<Integer> hobby_ids) {
        this.hobby_ids = hobby_ids;
    }
}
