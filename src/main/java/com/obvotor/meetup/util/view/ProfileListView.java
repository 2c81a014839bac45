package com.obvotor.meetup.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import me.maxwin.view.XListView;

/**
 * The collections list of a profile page: an XListView that folds the page's TopLinearLayout
 * away on a swipe up and unfolds it on a swipe down while the list shows its top.
 */
public class ProfileListView extends XListView {

	private TopLinearLayout topLinearLayout;
	private float downY;
	private final int touchSlop;

	public ProfileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTop_linearLayout(TopLinearLayout topLinearLayout) {
		this.topLinearLayout = topLinearLayout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (topLinearLayout != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - downY;
				if (dy < -touchSlop) {
					topLinearLayout.fold();
				} else if (dy > touchSlop && isAtTop()) {
					topLinearLayout.unfold();
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
