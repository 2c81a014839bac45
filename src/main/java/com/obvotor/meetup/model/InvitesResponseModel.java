/*
 * Holds a count and a list of invite objects; the count is stored as given and is not derived from
 * the list.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class InvitesResponseModel {
	private int count;
	private List<invite> invites;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<invite> getInvites() {
		return invites;
	}

	public void setInvites(List<invite> invites) {
		this.invites = invites;
	}
}
