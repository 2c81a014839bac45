/*
 * Serializable bean pairing a UserEvent (basic_info) with an EventDetail (event_detail);
 * serializing it while either field is non-null also needs that field's class to be Serializable.
 */
package com.obvotor.meetup.model;

import java.io.Serializable;

public class UserEventDetail implements Serializable {
    private UserEvent basic_info;
    private EventDetail event_detail;

    public UserEvent getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(UserEvent basic_info) {
        this.basic_info = basic_info;
    }

    public EventDetail getEvent_detail() {
        return event_detail;
    }

    public void setEvent_detail(EventDetail event_detail) {
        this.event_detail = event_detail;
    }
}
