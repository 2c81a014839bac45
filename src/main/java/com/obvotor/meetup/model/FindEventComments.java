/*
 * Wraps a single list of FindEventTwitter entries, held in a capitalized field named Twitter.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class FindEventComments {
	private List<FindEventTwitter> Twitter;

	public List<FindEventTwitter> getTwitter() {
		return Twitter;
	}

	public void setTwitter(List<FindEventTwitter> twitter) {
		Twitter = twitter;
	}
}
