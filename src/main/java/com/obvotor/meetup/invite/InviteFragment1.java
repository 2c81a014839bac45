/*
 * Shows a location-aware, pull-to-refresh invite list with a banner that tells the user whether
 * positioning succeeded. onCreateView loads any saved position and wires the list. onStart
 * requests a new fix from LocationManager1, and the answer arrives at locationHandler. Each
 * successful fix is written to the "location" preferences and builds a fresh
 * InviteGridViewAdapter, which loads page 0 and sets itself on the list. Refresh and load-more run
 * through handler after a delay and both finish in finishRefresh.
 */
package com.obvotor.meetup.invite;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.appointment.LocationManager1;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.Location;

import me.maxwin.view.XListView;

public class InviteFragment1 extends Fragment implements XListView.IXListViewListener {
	private static String TAG = "InviteFragment";
	private Context context;
	private XListView listView;
	private InviteGridViewAdapter adapter;
	private Fragment fragment;
	private Loading loading;
	private Location location;
	
	private LinearLayout locationLayout;
	private TextView locationText;
	
	/**
	 * Handler bound to the UI thread's looper. The delayed refresh and load-more Runnables are
	 * posted to it.
	 */
	private Handler handler;
	
	/**
	 * Ends whichever indicator is active and labels the last refresh with a fixed text rather than
	 * a clock time.
	 */
	private void finishRefresh(){
		listView.stopRefresh();  
        listView.stopLoadMore();  
        listView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Waits 500 ms, then builds a new adapter for page 0. The indicators stop right away,
		// while the old rows stay until the new adapter attaches.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adapter = new InviteGridViewAdapter(listView, fragment, location, loading);
				finishRefresh();
			}
		}, 500);
     
	}
	
	@Override
	public void onLoadMore() {
		// Waits 2000 ms before asking the adapter for the next page. The adapter must already have
		// been built, by a location fix or a refresh.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adapter.loadMore();
				finishRefresh();
			}
		}, 2000);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Lets the Runnables hand the fragment to the adapter, because "this" there is the
		// Runnable.
		fragment = this;
		// context has to be set before loadLocation reads preferences through it.
		context = getActivity();
		location = loadLocation();
		View view = inflater.inflate(R.layout.invite_grid, container, false);
		listView = (XListView)view.findViewById(R.id.invite_grid_view);
		listView.setPullLoadEnable(true);
		locationLayout = (LinearLayout) view.findViewById(R.id.invite_fragment_location_linearlayout);
		locationText = (TextView) view.findViewById(R.id.invite_fragment_location_tv);
		listView.setXListViewListener(this);
		loading = new Loading(context);
		// While the list has no adapter, or the adapter has no rows, this loading view shows in
		// its place.
		listView.setEmptyView(loading.getLoadingView(view));
		handler = new Handler();
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences sp = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
		// Passes locationHandler, which gets what == 0 on failure and a Location otherwise.
		LocationManager1 locationManager = LocationManager1.getLocationManager(context.getApplicationContext(), locationHandler);
		locationManager.startLocation();
	
		// a stored latitude means an earlier location is available
		if(sp.getFloat("latitude", 0)!= 0){
			// Reloads the saved position and hides the banner before the new fix comes in.
			location = loadLocation();
			locationText.setText("成功定位");
			locationLayout.setVisibility(LinearLayout.INVISIBLE);
		}
	}
	
	// what == 0: locating failed, otherwise obj carries the new Location
	private Handler locationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				locationLayout.setVisibility(LinearLayout.VISIBLE);
				locationText.setText("看看你和体育大神的距离有多远？");
			}else{
				locationLayout.setVisibility(LinearLayout.INVISIBLE);
				locationText.setText("成功定位");
				// The fix becomes the position that later refreshes use.
				location = (Location) msg.obj;
				// Persisted so the next onStart and onCreateView can begin from this fix.
				saveLocation(location);
				// Every successful fix replaces the adapter, so the list reloads from page 0 each
				// time.
				adapter = new InviteGridViewAdapter(listView, fragment, location, loading);
			}
		}
	};

	/**
	 * Uses the same keys that loadLocation reads. commit writes synchronously before it returns.
	 */
	private void saveLocation(Location location){
		SharedPreferences sp = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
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
	
	/**
	 * Defaults are 0 for the coordinates and "" for the text fields. A latitude of 0 is what
	 * onStart treats as nothing saved.
	 */
	private Location loadLocation(){
		Location location = new Location();
		SharedPreferences sp = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		location.setLatitude(sp.getFloat("latitude", 0));
		location.setLongitude(sp.getFloat("longitude", 0));
		location.setProvince(sp.getString("province", ""));
		location.setCity(sp.getString("city", ""));
		location.setDistrict(sp.getString("district", ""));
		location.setStreet(sp.getString("street", ""));
		location.setAdcode(sp.getString("adcode", ""));
		location.setFormatted_address(sp.getString("formatted_address", ""));
		return location;
	}

	
}
