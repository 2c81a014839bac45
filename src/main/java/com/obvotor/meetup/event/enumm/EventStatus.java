package com.obvotor.meetup.event.enumm;

/**
 * How the current user stands toward an event, or that it was cancelled.
 */
public enum EventStatus {
    ORGANIZER,              //是主办方
    ATTENDEE_NOT_JOINED,    //受邀请人，未加入
    ATTENDEE_JOINED,        //受邀请人，已加入
    CANCELLED               //用户取消了活动
}
