/*
 * Holds point figures, namely the amount spent, the current points and a daily maximum as strings
 * and a total as an int, together with a list of point rules and a list of today's entries.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class PointStatus {
	/**
	 * These three values are strings, so they must be parsed before any arithmetic; only total is
	 * numeric.
	 */
	private String current_spent;
	private String current_point;
	private String day_max;
	private int total;


	private List<PointRule> rules;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getCurrent_spent() {
		return current_spent;
	}

	public void setCurrent_spent(String current_spent) {
		this.current_spent = current_spent;
	}

	public String getCurrent_point() {
		return current_point;
	}

	public void setCurrent_point(String current_point) {
		this.current_point = current_point;
	}

	public String getDay_max() {
		return day_max;
	}

	public void setDay_max(String day_max) {
		this.day_max = day_max;
	}

	public List<PointRule> getRules() {
		return rules;
	}

	public void setRules(List<PointRule> rules) {
		this.rules = rules;
	}

	public List<PointToday> getToday() {
		return today;
	}

	public void setToday(List<PointToday> today) {
		this.today = today;
	}

	/**
	 * Declared after its accessors, which does not change how they work.
	 */
	private List<PointToday> today;


}
