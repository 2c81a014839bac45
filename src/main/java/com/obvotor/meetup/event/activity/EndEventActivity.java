/*
 * Shows two lists of ended items, one from RestApiManager.getEndEvent and one from getEndInvite,
 * each bound to an XListView with pull-to-refresh and load-more turned off. Two text tabs swap
 * which layout is visible and which tab is highlighted. Field names are crossed with view ids:
 * eventTab, eventLayout and the event list use the invite_* ids, and the invite side uses the
 * event_* ids. Both fetches are started at the end of onCreate on AsyncTasks.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.EndEventAdapter;
import com.obvotor.meetup.invite.EndInviteAdapter;
import com.obvotor.meetup.model.GetEventsNotificationResponse;

import me.maxwin.view.XListView;

public class EndEventActivity extends Activity {

	private XListView inviteListView;
	private XListView eventListView;
	private TextView eventTab;
	private TextView inviteTab;
	private LinearLayout eventLayout;
	private LinearLayout inviteLayout;
	private TextView noInviteView;
	private TextView noEventView;

	private EndInviteAdapter inviteAdapter;
	private EndEventAdapter eventAdapter;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_event);

		context = this;

		eventTab = (TextView) findViewById(R.id.invite_title_tv);
		inviteTab = (TextView) findViewById(R.id.event_titile_tv);

		eventLayout = (LinearLayout) findViewById(R.id.invite_ll);
		inviteLayout = (LinearLayout) findViewById(R.id.event_ll);

		// The tab bound to invite_title_tv shows the event layout (invite_ll) and hides the invite
		// layout. The selected tab gets gray_1 and the other gets bg_gray.
		eventTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				eventLayout.setVisibility(View.VISIBLE);
				inviteLayout.setVisibility(View.GONE);
				eventTab.setBackgroundColor(getResources().getColor(R.color.gray_1));
				inviteTab.setBackgroundColor(getResources().getColor(R.color.bg_gray));
			}
		});

		// Mirror of the handler above: the invite layout (event_ll) is shown and the highlight swaps.
		inviteTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				inviteLayout.setVisibility(View.VISIBLE);
				eventLayout.setVisibility(View.GONE);
				eventTab.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				inviteTab.setBackgroundColor(getResources().getColor(R.color.gray_1));
			}
		});

		ImageView back_btn = (ImageView) findViewById(R.id.back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Each loader looks up its own list view, so these calls must come after setContentView.
		loadEndEvents();
		loadEndInvites();
	}

	private void loadEndEvents() {

		eventListView = (XListView) findViewById(R.id.invite_grid_view);
		// Both pull gestures are off, so the list is filled once per activity creation.
		eventListView.setPullLoadEnable(false);
		eventListView.setPullRefreshEnable(false);

		noEventView = (TextView) findViewById(R.id.no_event);

		// The no_event text is shown while the list has no items.
		eventListView.setEmptyView(noEventView);

		AsyncTask<Void, Void, GetEventsNotificationResponse> task = new AsyncTask<Void, Void, GetEventsNotificationResponse>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected GetEventsNotificationResponse doInBackground(Void... params) {
				// Runs off the main thread; a null result is passed on and handled in
				// onPostExecute.
				return RestApiManager.getEndEvent();
			}

			@Override
			protected void onPostExecute(GetEventsNotificationResponse result) {

				showEndEvents(result);
			}

			protected void showEndEvents(GetEventsNotificationResponse result) {

				super.onPostExecute(result);
				// A null result still produces an adapter, built with a null list.
				eventAdapter = new EndEventAdapter(context, result == null ? null : result.getUser_events());
				eventListView.setAdapter(eventAdapter);
				// Called right after setAdapter, on the main thread where onPostExecute runs.
				eventAdapter.notifyDataSetChanged();
			}
		};

		// execute() queues on AsyncTask's default serial executor, so the invite fetch started
		// next waits until this one finishes.
		task.execute();
	}

	private void loadEndInvites() {

		inviteListView = (XListView) findViewById(R.id.event_grid_view);
		inviteListView.setPullLoadEnable(false);
		inviteListView.setPullRefreshEnable(false);

		noInviteView = (TextView) findViewById(R.id.no_invite);

		inviteListView.setEmptyView(noInviteView);

		AsyncTask<Void, Void, GetEventsNotificationResponse> task = new AsyncTask<Void, Void, GetEventsNotificationResponse>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected GetEventsNotificationResponse doInBackground(Void... params) {
				return RestApiManager.getEndInvite();
			}

			@Override
			protected void onPostExecute(GetEventsNotificationResponse result) {

				showEndInvites(result);
			}

			protected void showEndInvites(GetEventsNotificationResponse result) {

				// Unlike the event side, a null result leaves this list with no adapter, so only
				// the empty view shows.
				if (result == null) {
					return;
				}
				super.onPostExecute(result);
				inviteAdapter = new EndInviteAdapter(context, result.getUser_invites());
				inviteListView.setAdapter(inviteAdapter);
			}
		};

		task.execute();
	}
}
