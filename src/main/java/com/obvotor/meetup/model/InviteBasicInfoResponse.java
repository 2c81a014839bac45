package com.obvotor.meetup.model;

/** The basic_info of an InviteResponse: the user's record of the invite, as in UserInvite. */
public class InviteBasicInfoResponse extends UserInvite {
}
