/*
 * Shows the user's favorite events in a staggered grid that can be pulled down to refresh and
 * pulled up to load more. ButterKnife injects the views in onCreate, and the adapter gets the
 * grid, the pull view and the loading view, then handles fetching and paging. A pull down calls
 * adapter.pullToRefresh. A pull up starts adapter.load only when the adapter's isdomore flag is
 * false; otherwise it just ends the refresh animation.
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
import com.obvotor.meetup.event.adapter.PublicGridViewFavoriteEventAdapter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class EventFavoriteActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {

	@BindView(R.id.public_grid_view)
	public PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
	private StaggeredGridView gridView;
	private Activity activity;
	private PublicGridViewFavoriteEventAdapter adapter;
	private Loading loading;

	@BindView(R.id.head)
	TextView head;
	@BindView(R.id.bottom_line)
	View bottom_line;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		adapter.pullToRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// isdomore works as a busy flag. While it is true, a pull up only stops the spinner.
		// Otherwise it is set before load, so a repeat pull does not start a second load until the
		// flag is cleared.
		if(adapter.isdomore){
			mPullToRefreshStaggerdGridView.onRefreshComplete();
		}else{
			adapter.isdomore = true;
			adapter.load();
		}
	}
	@OnClick({R.id.back})
	public void onClick(View view){
		if(view.getId() == R.id.back){
			finish();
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
		// Must run before the lines below, which use head, bottom_line and the grid view injected
		// here.
		ButterKnife.bind(this);
		activity = this;
		head.setText(getResources().getText(R.string.favorite));
		bottom_line.setVisibility(View.GONE);

		// BOTH turns on pull down and pull up, so both callbacks above can fire.
		mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
		gridView = mPullToRefreshStaggerdGridView.getRefreshableView();

		loading = new Loading(activity);
		// The loading view shows whenever the adapter has no items, including before the first
		// load returns.
		gridView.setEmptyView(loading.getLoadingView(this));

		adapter = new PublicGridViewFavoriteEventAdapter(gridView,mPullToRefreshStaggerdGridView,loading);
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
