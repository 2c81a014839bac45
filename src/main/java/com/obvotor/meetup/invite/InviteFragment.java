/*
 * Shows a pull-to-refresh list of invites near the user, with a banner that reports whether
 * locating worked. onCreateView builds the views and reads the last saved position from the
 * "location" preferences. onStart asks LocationManager1 for a fresh fix, and the result comes back
 * to locationHandler. A successful fix is saved to the same preferences and builds the first
 * InviteGridViewAdapter, which fetches invites and attaches itself to listView. Refresh and
 * load-more are both delayed through handler and both end in finishRefresh.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import me.maxwin.view.XListView;

public class InviteFragment extends Fragment implements XListView.IXListViewListener{
	private static String TAG = "InviteFragment";
	private Context context;
	private XListView listView;
	private InviteGridViewAdapter adapter;
	private Fragment fragment;
	private Loading loading;
	private Location location;
	
	private LinearLayout locationLayout;
	private TextView locationText;
	
	private Handler handler;
	/**
	 * Set when locationHandler builds its adapter, so later fixes keep the current list. onRefresh
	 * builds adapters without reading or setting it.
	 */
	private boolean adapterCreated = false;
	
	/**
	 * Stops both the refresh and load-more indicators, whichever is active, and shows the current
	 * time as two-digit month and day with 24-hour time.
	 */
	private void finishRefresh(){
		listView.stopRefresh();  
        listView.stopLoadMore();  
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");  
        listView.setRefreshTime(format.format(new Date()) ); 
	}
	
	@Override
	public void onRefresh() {
		// After 500 ms a new adapter replaces the old one and reloads page 0 at the current
		// location. finishRefresh runs at once, before that data arrives, and the old rows stay
		// shown until the new adapter attaches itself.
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
		// After 2000 ms asks the current adapter for the next page. By then an adapter must exist,
		// built either by locationHandler or by onRefresh.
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
		// Kept so the anonymous Runnables can pass the fragment on, since inside them "this" is
		// the Runnable.
		fragment = this;
		// Must come before loadLocation, which reads preferences through context.
		context = getActivity();
		location = loadLocation();
		View view = inflater.inflate(R.layout.invite_grid, container, false);
		listView = (XListView)view.findViewById(R.id.invite_grid_view);
		listView.setPullLoadEnable(true);
		locationLayout = (LinearLayout) view.findViewById(R.id.invite_fragment_location_linearlayout);
		locationText = (TextView) view.findViewById(R.id.invite_fragment_location_tv);
		listView.setXListViewListener(this);
		loading = new Loading(context);
		// The loading view replaces the list while no adapter is attached or the adapter has no
		// rows.
		listView.setEmptyView(loading.getLoadingView(view));
		// Created on the UI thread, so the delayed refresh and load-more Runnables run there.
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
		// locationHandler gets the result of this request as a Message.
		LocationManager1 locationManager =LocationManager1.getLocationManager(context.getApplicationContext(), locationHandler);
		locationManager.startLocation();
		// a stored latitude means an earlier location is available
		if(sp.getFloat("latitude", 0)!= 0){
			// Shows the stored position straight away. The new fix still arrives later through
			// locationHandler.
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
				// Later refreshes query around this position.
				location = (Location) msg.obj;
				// Saved so that the next onCreateView and onStart can start from it.
				saveLocation(location);
				if(!adapterCreated){
					adapter = new InviteGridViewAdapter(listView, fragment, location, loading);
					adapterCreated = true;
				}
			}
		}
	};

	/**
	 * Writes each field under the key that loadLocation reads. commit writes synchronously on the
	 * calling thread.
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
	 * Missing keys give 0 for the coordinates and empty strings for the text fields, and onStart
	 * reads a latitude of 0 as no saved position.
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
