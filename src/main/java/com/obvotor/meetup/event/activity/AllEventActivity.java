/*
 * Shows two tabs on one screen: an invite list in an XListView that depends on the user's
 * location, and an event grid inside a pull-to-refresh staggered grid. onCreate finds the views
 * and wires listeners. The event grid gets its adapter the first time the event tab is clicked,
 * guarded by eventListPending. onStart starts a location lookup whose result arrives in
 * locationHandler, which stores the fix in the "location" preferences and builds the invite
 * adapter. Refresh and load-more callbacks of both lists rebuild or extend their adapters and then
 * stop the list's indicators.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.appointment.LocationManager1;
import com.obvotor.meetup.event.adapter.AllEventAdapter;
import com.obvotor.meetup.invite.InviteGridViewAdapter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.Location;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

public class AllEventActivity extends Activity implements OnClickListener,
		OnRefreshListener2<StaggeredGridView>, IXListViewListener {

	private PullToRefreshStaggeredGridView pullToRefreshGridView;
	private StaggeredGridView gridView;
	private AllEventAdapter eventAdapter;
	private Loading eventLoading;

	private InviteGridViewAdapter inviteAdapter;
	private Loading inviteLoading;
	private XListView inviteListView;

	private LinearLayout locationLayout;
	private TextView locationTextView;
	private Location location;
	/**
	 * Runs the delayed invite-list callbacks on the main thread; initInviteViews assigns a fresh
	 * Handler to it during onCreate.
	 */
	private Handler uiHandler = new Handler();

	private TextView inviteTitleView;
	private TextView eventTitleView;

	private RelativeLayout inviteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_event);

		// onStart writes to locationTextView and locationLayout, so these views must be found here
		// in onCreate, which always runs before onStart.
		initInviteViews();
		initPullToRefresh();

		inviteTitleView = (TextView) findViewById(R.id.invite_title_tv);
		eventTitleView = (TextView) findViewById(R.id.event_titile_tv);
		inviteTitleView.setOnClickListener(this);
		eventTitleView.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		SharedPreferences prefs = getSharedPreferences("location", MODE_PRIVATE);
		LocationManager1.getLocationManager(getApplicationContext(),
				locationHandler).startLocation();
		// A latitude of exactly 0 is read as "nothing saved", since 0 is the default returned when
		// the key is absent; a stored fix is shown at once while the new lookup runs.
		if (prefs.getFloat("latitude", 0) != 0) {
			location = loadSavedLocation();
			locationTextView.setText("成功定位");
			locationLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initPullToRefresh() {
		pullToRefreshGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.public_grid_view);
		pullToRefreshGridView.setMode(Mode.BOTH);
		pullToRefreshGridView.setOnRefreshListener(this);

		gridView = pullToRefreshGridView.getRefreshableView();
	}

	private void initEventList() {

		// The loading view is the grid's empty view, so it is visible until the adapter supplies
		// items.
		eventLoading = new Loading(this);
		View emptyView = eventLoading.getLoadingView(this, R.id.event_loading);
		gridView.setEmptyView(emptyView);

		// The adapter receives the refresh container and the loading helper along with the grid.
		eventAdapter = new AllEventAdapter(gridView, "", pullToRefreshGridView,
				eventLoading);
		gridView.setAdapter(eventAdapter);
	}

	private void initInviteViews() {

		inviteLayout = (RelativeLayout) findViewById(R.id.invite_rl);

		// Reads the last saved fix so onRefresh has a location before locationHandler reports;
		// with nothing saved, latitude and longitude are 0 and every text field is "".
		location = loadSavedLocation();

		inviteListView = (XListView) findViewById(R.id.invite_grid_view);
		// Enables the footer so pulling up at the end of the list calls onLoadMore.
		inviteListView.setPullLoadEnable(true);
		locationLayout = (LinearLayout) findViewById(R.id.invite_fragment_location_linearlayout);
		locationTextView = (TextView) findViewById(R.id.invite_fragment_location_tv);
		inviteListView.setXListViewListener(this);
		inviteLoading = new Loading(this);
		View emptyView = inviteLoading.getLoadingView(this);
		inviteListView.setEmptyView(emptyView);
		uiHandler = new Handler();
	}

	/**
	 * Both invite callbacks end here, because either the header refresh or the footer load may be
	 * active, and both must be stopped.
	 */
	private void stopListRefreshing() {
		inviteListView.stopRefresh();
		inviteListView.stopLoadMore();
		inviteListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 500 ms a new adapter is built for the current location, replacing the previous
		// one.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inviteAdapter = new InviteGridViewAdapter(inviteListView, null,
						location, inviteLoading);
				stopListRefreshing();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// No adapter exists until a location result or a refresh has built one, so
				// load-more before that only clears the indicators.
				if (inviteAdapter != null) {
					inviteAdapter.loadMore();
				}
				stopListRefreshing();
			}
		}, 2000);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// A pull-down discards the old event adapter and builds a new one over the same grid.
		eventAdapter = new AllEventAdapter(gridView, "", pullToRefreshGridView,
				eventLoading);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// A true isdomore means a load is already marked as running, so this pull just ends the
		// refresh; otherwise the flag is set before load() so a second pull cannot start another
		// load.
		if (eventAdapter.isdomore) {
			pullToRefreshGridView.onRefreshComplete();
		} else {
			eventAdapter.isdomore = true;
			eventAdapter.load();
		}

	}

	/**
	 * Writes the same keys that loadSavedLocation reads; commit() writes synchronously, so the
	 * next onStart sees the new latitude.
	 */
	private void saveLocation(Location location) {

		SharedPreferences prefs = getSharedPreferences("location", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putFloat("latitude", location.getLatitude());
		editor.putFloat("longitude", location.getLongitude());
		editor.putString("province", location.getProvince());
		editor.putString("city", location.getCity());
		editor.putString("district", location.getDistrict());
		editor.putString("street", location.getStreet());
		editor.putString("adcode", location.getAdcode());
		editor.putString("formatted_address", location.getFormatted_address());
		editor.commit();
	}

	private Location loadSavedLocation() {

		Location location = new Location();
		SharedPreferences prefs = getSharedPreferences("location", MODE_PRIVATE);
		location.setLatitude(prefs.getFloat("latitude", 0));

		location.setLongitude(prefs.getFloat("longitude", 0));
		location.setProvince(prefs.getString("province", ""));

		location.setCity(prefs.getString("city", ""));
		location.setDistrict(prefs.getString("district", ""));
		location.setStreet(prefs.getString("street", ""));
		location.setAdcode(prefs.getString("adcode", ""));
		location.setFormatted_address(prefs.getString("formatted_address", ""));

		return location;
	}

	@Override
	public void onClick(View v) {
		// The two title views act as tabs: the clicked one gets the "click" color and the other
		// gets the "unclick" color, and only the invite tab makes inviteLayout visible.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.invite_title_tv:
			inviteTitleView.setBackgroundColor(getResources().getColor(
					R.color.all_event_click));
			eventTitleView.setBackgroundColor(getResources().getColor(
					R.color.all_event_unclick));
			inviteLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.event_titile_tv:
			inviteTitleView.setBackgroundColor(getResources().getColor(
					R.color.all_event_unclick));
			eventTitleView.setBackgroundColor(getResources().getColor(
					R.color.all_event_click));
			inviteLayout.setVisibility(View.GONE);
			if (eventListPending) {
				// Cleared before initEventList so later clicks on the event tab do not build the
				// grid adapter again.
				eventListPending = false;
				initEventList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stays true until the event tab is opened for the first time.
	 */
	boolean eventListPending = true;

	/**
	 * A what of 0 means no fix: the prompt text is shown. Any other what carries a Location in
	 * obj; it is saved, and a new invite adapter is built for it.
	 */
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				locationLayout.setVisibility(View.VISIBLE);
				locationTextView.setText("看看你和体育大神的距离有多远？");

			} else {
				locationLayout.setVisibility(View.INVISIBLE);
				locationTextView.setText("成功定位");
				location = (Location) msg.obj;
				saveLocation(location);
				inviteAdapter = new InviteGridViewAdapter(inviteListView, null,
						location, inviteLoading);

			}
		}
	};
}
