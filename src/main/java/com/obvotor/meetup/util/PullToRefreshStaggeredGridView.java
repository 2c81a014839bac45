package com.obvotor.meetup.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull-to-refresh frame around a StaggeredGridView: pulling down at its top refreshes, pulling
 * up at its end loads more. The grid takes the attributes of this view's layout tag (column
 * counts etc.), except its id, which stays on this frame.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		StaggeredGridView gridView = new StaggeredGridView(context, attrs);
		gridView.setId(View.generateViewId());
		return gridView;
	}
}
