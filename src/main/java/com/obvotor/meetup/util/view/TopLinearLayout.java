package com.obvotor.meetup.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header above the tab lists of a profile page. The lists (ProfileListView,
 * ProfileListView1) fold it away when the user swipes up in them and unfold it when the user
 * swipes down while a list shows its top, so the lists get the room while being read.
 */
public class TopLinearLayout extends LinearLayout {

	public TopLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void fold() {
		setVisibility(GONE);
	}

	public void unfold() {
		setVisibility(VISIBLE);
	}
}
