/*
 * Lists the attendees of the event named by the "event_id" extra through an AttendeeGridAdapter in
 * an XListView, and acts as that list's pull listener. A refresh swaps in a new adapter after two
 * seconds. Load-more keeps the adapter, calls initImageLoader and notifies it after the same
 * delay. Both paths then stop the list's loading indicators.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;

import me.maxwin.view.XListView;

import unnamed.AttendeeGridAdapter;

public class EventAttendeesListActivity extends Activity implements XListView.IXListViewListener {

	private static String TAG = "EventAttendeesListActivity";
	private XListView attendeeListView;
	private AttendeeGridAdapter attendeeAdapter;
	private Handler handler;
	private int eventId;
	
	private void initTitleBar() {
		ImageView imageBack = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.head);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title.setText("参加者列表");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_list);

		initTitleBar();

		attendeeListView = (XListView) findViewById(R.id.attendee_list_view);
		// Only load-more is enabled here; refresh is left at the XListView default.
		attendeeListView.setPullLoadEnable(true);
		
		eventId = getIntent().getIntExtra("event_id",0);
		
		attendeeListView.setXListViewListener(this);
		// Created on the main thread, so the delayed runnables below run there and may touch the
		// list view.
		handler = new Handler();

		// Built with true here and with false on refresh.
		attendeeAdapter = new AttendeeGridAdapter(attendeeListView.getContext(), true,eventId);
		attendeeListView.setAdapter(attendeeAdapter);
		Log.i("main id is", "" + Thread.currentThread().getId());
	}

	private void stopListLoading() {
		attendeeListView.stopRefresh();
		attendeeListView.stopLoadMore();
		attendeeListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Each pull posts its own runnable 2000 ms later; pulling twice swaps the adapter twice.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				attendeeAdapter = new AttendeeGridAdapter(attendeeListView.getContext(), false,eventId);
				attendeeListView.setAdapter(attendeeAdapter);
				stopListLoading();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The same adapter is kept; the reload runs inside it before the list is told to
				// redraw.
				attendeeAdapter.initImageLoader();
				attendeeAdapter.notifyDataSetChanged();
				stopListLoading();
			}
		}, 2000);
	}

}
