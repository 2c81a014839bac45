/*
 * Shows the current user's events and invites in two lists filled from one background fetch.
 * exeTask cancels any running load before starting a new one. The fetch calls getPersonalEvents
 * with 0 and 100, stores the reply in a static field, and onPostExecute splits it into the two
 * adapters. onDestroy cancels the task that is still pending.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.SimpleEventAdapter;
import com.obvotor.meetup.event.adapter.SimpleInviteAdapter;
import com.obvotor.meetup.model.GetEventsNotificationResponse;

public class RecommendedEventActivity extends Activity {
    /**
     * Static, so every instance shares it and the last finished fetch wins.
     */
    private static GetEventsNotificationResponse notificationResponse;
    private ListView eventList;
    private ListView inviteList;
    private SimpleEventAdapter eventAdapter;
    private SimpleInviteAdapter inviteAdapter;
    private Context context;
    /**
     * Kept so that exeTask and onDestroy can cancel it; a cancelled AsyncTask runs onCancelled
     * instead of onPostExecute, so the lists are not touched after cancel.
     */
    private AsyncTask loadTask;

    public void exeTask() {

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the UI thread; the reply goes through the field because doInBackground
                // returns nothing.
                notificationResponse = RestApiManager.getPersonalEvents(0, 100);

                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onCancelled(Void aVoid) {
                super.onCancelled(aVoid);
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                // Runs on the UI thread, so it may set adapters; context must already be set by
                // onCreate.
                eventAdapter = new SimpleEventAdapter(context, notificationResponse.getUser_events());
                eventList.setAdapter(eventAdapter);

                inviteAdapter = new SimpleInviteAdapter(context, notificationResponse.getUser_invites());
                inviteList.setAdapter(inviteAdapter);
            }

        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommended_event);
        // Set before exeTask, because the task's onPostExecute builds the adapters with it.
        context = this;

        eventList = (ListView) findViewById(R.id.event_listview);
        inviteList = (ListView) findViewById(R.id.invite_listview);


        exeTask();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

}
