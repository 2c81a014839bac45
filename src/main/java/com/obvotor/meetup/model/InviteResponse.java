/*
 * Joins the basic information of one invite with its detail object, of the lower-case type invite;
 * both stay null until set.
 */
package com.obvotor.meetup.model;

public class InviteResponse {

	private InviteBasicInfoResponse basic_info;
	private invite invite_detail;
	
	public InviteBasicInfoResponse getBasic_info() {
		return basic_info;
	}
	public void setBasic_info(InviteBasicInfoResponse basic_info) {
		this.basic_info = basic_info;
	}

	public invite getInvite_detail() {
		return invite_detail;
	}
	public void setInvite_detail(invite invite_detail) {
		this.invite_detail = invite_detail;
	}
}
