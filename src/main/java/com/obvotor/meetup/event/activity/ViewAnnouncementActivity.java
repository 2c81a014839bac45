/*
 * Shows an event's announcements in a pull-to-refresh list backed by AnnouncementViewAdapter.
 * onCreate reads event_id (0 when absent) and builds the adapter with true as its third argument.
 * A refresh replaces it with a new adapter built with false, while load-more asks the existing
 * adapter for more. Both run through the handler after a 2000 ms delay and then stop the list's
 * indicators.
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
import com.obvotor.meetup.event.adapter.AnnouncementViewAdapter;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class ViewAnnouncementActivity extends Activity implements XListView.IXListViewListener {
  private Handler handler;

  private AnnouncementViewAdapter adapter;
  private XListView listView;
  private ArrayList<String> items = new ArrayList<>();
  private int eventId;

  private void initHeader() {
    ImageView backView = (ImageView) findViewById(R.id.back);
    TextView head = (TextView) findViewById(R.id.head);

    backView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    head.setText("公告");
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notifications);

    initHeader();

    listView = (XListView) findViewById(R.id.notification_view);
    listView.setPullLoadEnable(true);
    eventId = getIntent().getIntExtra("event_id", 0);
    listView.setXListViewListener(this);
    // Created in onCreate on the main thread, so the delayed runnables run on the UI thread and
    // can touch the list.
    handler = new Handler();

    adapter = new AnnouncementViewAdapter(listView.getContext(), eventId, true);

    listView.setAdapter(adapter);

    Log.i("main id is", "" + Thread.currentThread().getId());
  }

  /**
   * Stops both indicators whichever action ran, and sets the refresh label to fixed text instead
   * of a clock time.
   */
  private void finishLoading() {
    listView.stopRefresh();
    listView.stopLoadMore();
    listView.setRefreshTime("刚刚");
  }

  @Override
  public void onRefresh() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // A fresh adapter drops everything loaded before; adapter is reassigned so that later
        // load-more calls go to it.
        adapter = new AnnouncementViewAdapter(listView.getContext(), eventId, false);
        listView.setAdapter(adapter);
        finishLoading();
      }
    }, 2000);
  }

  @Override
  public void onLoadMore() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        adapter.loadMore();
        adapter.notifyDataSetChanged();
        finishLoading();
      }
    }, 2000);

  }
}
