/*
 * Lists the user's collections in a pull-to-refresh XListView backed by
 * CollectionGridViewNewAdapter, and opens a multi-image picker from the add button. The pull-down
 * and pull-up callbacks are posted with a delay on a main-thread Handler; they then work on the
 * adapter and reset the list's indicators. Public static fields let a comment count be adjusted:
 * when needNofication is set, onStart adds addnum to the matching collection's count, refreshes
 * the list and clears all three fields. onResume asks the adapter to run its task again each time
 * the screen comes back.
 */
package com.obvotor.meetup.collection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.adapter.CollectionGridViewNewAdapter;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import me.maxwin.view.XListView;

public class MyCollectionActivity extends Activity implements XListView.IXListViewListener {
    private static String TAG = "CollectionFragment";

    private ImageLoader imageLoader;
    private XListView listView;
    private CollectionGridViewNewAdapter adapter;

    private Activity activity;
    private Loading loading;
    private LinearLayout addLayout;

    private Handler handler;
    private Handler secondHandler;
    private String displayMode = "show";

    /**
     * Stops both the header and the footer indicators, so the same call ends either kind of pull.
     */
    private void stopRefreshing() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    public void onRefresh() {
        // The work runs 200 ms later on the main thread.
        handler.postDelayed(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
                adapter = new CollectionGridViewNewAdapter(activity, listView, imageLoader,
                        "private", false, loading, 0, 2);
                stopRefreshing();
            }
        }, 200);
    }

    public void onLoadMore() {
        // Runs 500 ms later: the adapter fetches its next page and then both indicators are reset.
        handler.postDelayed(new Runnable() {
            public void run() {
                adapter.loadMore();
                stopRefreshing();
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection_grid);

        activity = this;

        initHeader();

        listView = (XListView) findViewById(R.id.my_collection_grid_view);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        handler = new Handler();

        imageLoader = BaseViewAdapter.getImageLoader();

        initList();

        addLayout = (LinearLayout) findViewById(R.id.my_collection_add);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is reached only through this action string. If no activity handles
                // the action, startActivity throws ActivityNotFoundException.
                Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");
                startActivity(i);
            }
        });
    }

    private void initHeader() {
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        TextView head = (TextView) findViewById(R.id.head);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        head.setText("我的即刻");
    }

    /**
     * Must run after listView and imageLoader are set in onCreate, because the adapter is built
     * with both.
     */
    private void initList() {
        secondHandler = new Handler();
        listView.setFastScrollEnabled(true);
        loading = new Loading(this);
        // The loading view shows while the adapter has no items.
        listView.setEmptyView(loading.getLoadingView(this));
        adapter = new CollectionGridViewNewAdapter(activity, listView, imageLoader, "private", true, loading, 0, 2);
        // Image loading pauses during both scrolling and flinging and resumes when the list
        // settles.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        listView.setOnScrollListener(listener);
        listView.setAdapter(adapter);
    }

    /**
     * Read and reset in onStart. Setting needNofication makes the next onStart add addnum to the
     * comment count of the collection whose id equals curColl.
     */
    public static boolean needNofication = false;
    public static int curColl = 0;
    public static int addnum = 0;

    @Override
    public void onStart() {
        super.onStart();
        if (needNofication) {
            Collections collectionsResponse = adapter.getCollectionsResponse();
            // Every entry with a matching id is adjusted. For example, curColl 42, addnum 2 and a
            // count of 5 give 7. The flags are then reset so the same adjustment is not applied
            // twice.
            for (int i = 0; i < collectionsResponse.getBlogs().size(); i++) {
                if (curColl == collectionsResponse.getBlogs().get(i).getBasic_info().getId()) {
                    collectionsResponse.getBlogs().get(i).setComment_count(collectionsResponse.getBlogs().get(i).getComment_count() + addnum);
                }
            }
            adapter.notifyDataSetChanged();
            needNofication = false;
            addnum = 0;
            curColl = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is set in onCreate, which always runs before onResume.
        if (adapter != null) {
            adapter.exeTask();
            adapter.notifyDataSetChanged();
        }
    }
}
