/*
 * Holds a count and an ArrayList of basic event information; the count is stored as given and is
 * not tied to the list size.
 */
package com.obvotor.meetup.model;

import java.util.ArrayList;

public class GetProcessingEventResponse {
	private int count;
	private ArrayList<EventBasicInfo> events;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<EventBasicInfo> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<EventBasicInfo> events) {
		this.events = events;
	}
}
