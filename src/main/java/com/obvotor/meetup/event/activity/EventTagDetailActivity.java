/*
 * Shows a pull-to-refresh staggered grid of events for one tag, with the tag's name as the header.
 * onCreate reads tagId and name from the intent and binds views with ButterKnife. It then enables
 * pulling at both ends and installs a PublicGridViewTagEventAdapter, using a loading view as the
 * grid's empty view. A pull-down builds a fresh adapter, and a pull-up asks the current adapter
 * for more unless its isdomore flag is already set.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvotor.meetup.R;
import com.obvotor.meetup.event.adapter.PublicGridViewTagEventAdapter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class EventTagDetailActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{
	private PublicGridViewTagEventAdapter adapter;
	private int tagId;
	private String tagName;
	private Loading loading;
	private Activity activity;
	@BindView(R.id.public_grid_view)
	public PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
	private StaggeredGridView gridView;
	@BindView(R.id.head)TextView head;
	@BindView(R.id.bottom_line)View bottom_line;
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// Replaces the adapter field with a new instance built from the same grid, tag and loading
		// helper; later pull-ups consult this instance's isdomore flag.
		adapter = new PublicGridViewTagEventAdapter(gridView,tagId,mPullToRefreshStaggerdGridView,loading);
	}
	
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// While isdomore is set, a pull-up only ends the refresh animation. Otherwise the flag is
		// set before load(), so a repeated pull-up won't call load again until something clears
		// it.
		if (adapter.isdomore) {
			mPullToRefreshStaggerdGridView.onRefreshComplete();
		}else{
			adapter.isdomore = true;
			adapter.load();
		}
	}

	@OnClick({
		R.id.back
		})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
			break;
			 
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_event_grid);
		// Binding must follow setContentView, because head, bottom_line and the grid are used
		// right after.
		ButterKnife.bind(this);
		activity = this;
		// A missing tagId extra gives 0.
		tagId = getIntent().getIntExtra("tagId", 0);
		tagName = getIntent().getStringExtra("name");
		head.setText(tagName);
		bottom_line.setVisibility(View.GONE);
		mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
		gridView = mPullToRefreshStaggerdGridView.getRefreshableView();
		loading = new Loading(activity);
		// The loading view stands in for the grid while the adapter has no items.
		gridView.setEmptyView(loading.getLoadingView(this));
		adapter = new PublicGridViewTagEventAdapter(gridView,tagId,mPullToRefreshStaggerdGridView,loading);
		gridView.setAdapter(adapter);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
