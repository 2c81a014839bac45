/*
 * Pairs a count with a list of FindEventTwitter entries; the count is stored as given and never
 * checked against the list size.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class FindEvent {
	private int count;
	private List<FindEventTwitter> twitters;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<FindEventTwitter> getTwitters() {
		return twitters;
	}

	public void setTwitters(List<FindEventTwitter> twitters) {
		this.twitters = twitters;
	}
}
