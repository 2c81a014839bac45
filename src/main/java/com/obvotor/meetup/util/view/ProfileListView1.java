package com.obvotor.meetup.util.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The events list of a profile page: like ProfileListView, but its rows are loaded at once, so it
 * offers neither pull-to-refresh nor load-more.
 */
public class ProfileListView1 extends ProfileListView {

	public ProfileListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}
}
