/*
 * Holds a list of user event details and an int named conut, read and written through getConut and
 * setConut; that number is kept apart from the list and never checked against it.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class GetUserEventsResponse {
	private List<UserEventDetail> user_events;
	private int conut;

	public List<UserEventDetail> getUser_events() {
		return user_events;
	}
	public void setUser_events(List<UserEventDetail> user_events) {
		this.user_events = user_events;
	}
	public int getConut() {
		return conut;
	}
	public void setConut(int conut) {
		this.conut = conut;
	}

}
