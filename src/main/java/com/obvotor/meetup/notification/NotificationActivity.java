/*
 * Shows notifications in a pull-to-refresh XListView fed by NotificationsViewAdapter, with a
 * Loading view standing in while the list is empty. The activity is the list's refresh and
 * load-more listener; each gesture is answered later on a Handler created on the main thread, and
 * both paths end in finishListLoading to hide the list's progress indicators.
 */
package com.obvotor.meetup.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.model.Loading;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class NotificationActivity extends Activity implements XListView.IXListViewListener{

    private ArrayList<String> items = new ArrayList<String>();
    private XListView listView;
    private Handler handler;
    private NotificationsViewAdapter adapter;
    private Loading loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        initHeader();
        listView = (XListView) findViewById(R.id.notification_view);
        listView.setPullLoadEnable(true);
        loading = new Loading(this);
        // The loading view is the list's empty view, so it shows only while the adapter reports no
        // rows.
        listView.setEmptyView(loading.getLoadingView(this));
        listView.setXListViewListener(this);
        // Created in onCreate on the main thread, so posted runnables run there and may touch the
        // list view.
        handler = new Handler();
        adapter = new NotificationsViewAdapter(listView,true,loading);
        listView.setAdapter(adapter);
        Log.i("main id is", ""+Thread.currentThread().getId());
    }

    private void initHeader(){
        ImageView back = (ImageView)findViewById(R.id.back);
        TextView head = (TextView)findViewById(R.id.head);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationActivity.this.finish();
            }
        });
        head.setText("通知");
    }

    /**
     * Stops both indicators whichever gesture started, and stamps a fixed label as the last
     * refresh time.
     */
    private void finishListLoading(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter = new NotificationsViewAdapter(listView, false,loading);
                finishListLoading();
            }
        },200);
    }

    @Override
    public void onLoadMore(){
        // After 2000 ms the adapter appends rows, notifyDataSetChanged makes the list redraw, then
        // the footer spinner stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.loadMore();
                adapter.notifyDataSetChanged();
                finishListLoading();
            }
        },2000);

    }
}
