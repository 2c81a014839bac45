/*
 * Serializable profile bean combining a UserProfileBasicInfo, a list of UserHobbyDetail entries, a
 * location string and several counters and flags, all set and read through plain accessors without
 * validation.
 */
package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.List;

public class UserProfile implements Serializable {

    private UserProfileBasicInfo basic_info;

    /**
     * Primitive fields default to 0 and false, so a profile filled without these values reports
     * zero events, not a friend and unchecked.
     */
    private int participated_event_count;

    private boolean is_friend;

    private List<UserHobbyDetail> hobbies;

    private String location;

    private boolean checked;

    public UserProfileBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(UserProfileBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public int getParticipated_event_count() {
        return participated_event_count;
    }

    public void setParticipated_event_count(int participated_event_count) {
        this.participated_event_count = participated_event_count;
    }

    /**
     * The field name is_friend yields the getter name isIs_friend; field-based mappers read the
     * field itself, not this method.
     */
    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public List<UserHobbyDetail> getHobbies() {
        return hobbies;
    }

    public void setHobbies(List<UserHobbyDetail> hobbies) {
        this.hobbies = hobbies;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
