/*
 * Pairs one event id with the ids of friends to invite to that event.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class InviteFriendRequestModel {
	private int event_id;
	private List<Integer> invited_friends;

	/**
	 * Stores the given list itself rather than a copy, so later changes made by the caller show
	 * through getInvited_friends.
	 */
	public InviteFriendRequestModel(int event_id, List<Integer> invited_friends) {
		super();
		this.event_id = event_id;
		this.invited_friends = invited_friends;
	}

	public int getEvent_id() {
		return event_id;
	}

	public void setEvent_id(int event_id) {
		this.event_id = event_id;
	}

	public List<Integer> getInvited_friends() {
		return invited_friends;
	}

	public void setInvited_friends(List<Integer> invited_friends) {
		this.invited_friends = invited_friends;
	}
}
