/*
 * Shows a read-only list of attendees passed in through the Intent extra attendees_list, using
 * AttendeeListAdapter in an XListView with pull-to-refresh and load-more turned off.
 */
package com.obvotor.meetup.invite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.model.User;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import unnamed.AttendeeListAdapter;

public class InviteAttendeesListActivity extends Activity implements
		XListView.IXListViewListener {
	private static String TAG = InviteAttendeesListActivity.class
			.getSimpleName();
	private XListView listView;
	private AttendeeListAdapter adapter;
	private ArrayList<User> attendees;
	private Handler handler;

	private void initViews() {
		ImageView back_bt = (ImageView) findViewById(R.id.back);
		TextView head_tv = (TextView) findViewById(R.id.head);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InviteAttendeesListActivity.this.finish();
			}
		});
		head_tv.setText("已参加人员");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_list);
		initViews();
		listView = (XListView) findViewById(R.id.attendee_list_view);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// The extra is cast to an ArrayList of User; a value that is not an ArrayList fails here
		// with ClassCastException.
		attendees = (ArrayList<User>) getIntent().getSerializableExtra(
				"attendees_list");

		listView.setXListViewListener(this);
		handler = new Handler();
		// The adapter is built with true here and rebuilt with false on refresh, both times over
		// the same attendees list.
		adapter = new AttendeeListAdapter(this.listView.getContext(), true, attendees);
		listView.setAdapter(adapter);
	}

	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A refresh fetches nothing. After a 2000 ms delay it rebinds the same attendees, then
		// stops both pull indicators and labels the refresh time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter = new AttendeeListAdapter(listView.getContext(),
						false, attendees);
				listView.setAdapter(adapter);
				finishRefresh();

			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
	}
}
