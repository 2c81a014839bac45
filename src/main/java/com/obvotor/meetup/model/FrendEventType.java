/*
 * Two constants naming friend events: FriendRequest and FriendReply.
 */
package com.obvotor.meetup.model;

public enum FrendEventType {
	FriendRequest,
	FriendReply

}
