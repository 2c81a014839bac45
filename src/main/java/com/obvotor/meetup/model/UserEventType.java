/*
 * Lists seven event actions, each holding a lowercase wire string. @SerializedName makes Gson read
 * and write that string rather than the constant name, and toString returns it, so
 * USER_EVENT_ACTION_JOIN prints as "join".
 */
package com.obvotor.meetup.model;

import com.google.gson.annotations.SerializedName;

public enum UserEventType {

    @SerializedName("join")
    USER_EVENT_ACTION_JOIN("join"),
    @SerializedName("quit")
    USER_EVENT_ACTION_QUIT("quit"),
    @SerializedName("reject")
    USER_EVENT_ACTION_REJECT("reject"),
    @SerializedName("cancel")
    USER_EVENT_ACTION_CANCEL("cancel"),
    @SerializedName("invite")
    USER_EVENT_ACTION_INVITE("invite"),
    @SerializedName("organize")
    USER_EVENT_ACTION_ORGANIZE("organize"),
    @SerializedName("promotion")
    USER_EVENT_ACTION_PROMOTION("promotion");

    private String value;

    private UserEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
