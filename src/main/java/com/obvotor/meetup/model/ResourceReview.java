/*
 * Records one review outcome: the id of the reviewed resource, the result as an int code and the
 * user id, all primitive ints that default to zero.
 */
package com.obvotor.meetup.model;

public class ResourceReview {
	private int resource_id ;
	private int review_result;
	private int user_id;
	public int getResource_id() {
		return resource_id;
	}
	public void setResource_id(int resource_id) {
		this.resource_id = resource_id;
	}
	public int getReview_result() {
		return review_result;
	}
	public void setReview_result(int review_result) {
		this.review_result = review_result;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
