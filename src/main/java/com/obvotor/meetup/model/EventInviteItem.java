/*
 * One row of a merged list that holds either an event detail or an invite; isEvent tells readers
 * which of the two to use, and nothing here keeps the flag and the filled field consistent.
 */
package com.obvotor.meetup.model;

public class EventInviteItem {

private UserEventDetail detail;

private InviteResponse invite;

private boolean isEvent;


public UserEventDetail getDetail() {
        return detail;
        }

public void setDetail(UserEventDetail detail) {
        this.detail = detail;
        }

public InviteResponse getInvite() {
        return invite;
        }

public void setInvite(InviteResponse invite) {
        this.invite = invite;
        }

public boolean isEvent() {
        return isEvent;
        }

public void setIsEvent(boolean isEvent) {
        this.isEvent = isEvent;
        }
}
