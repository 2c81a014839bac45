/*
 * Shows the private-message inbox in a pull-to-refresh XListView backed by InboxListviewAdapter,
 * which gets the list and a Loading helper whose view is shown while the list is empty. Data loads
 * once in onCreate through exeTask, and a pull-to-refresh runs it again after 500 ms, while
 * load-more is turned off. The header's back button finishes the activity.
 */
package com.obvotor.meetup.inbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.model.Loading;

import me.maxwin.view.XListView;

public class InboxActivity extends Activity implements XListView.IXListViewListener {
	private XListView listView;
	private InboxListviewAdapter adapter;
	private Handler handler;
	private Loading loading;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_b);
		context = this;
		initHeader();
		listView = (XListView) findViewById(R.id.inbox_listview);
		loading = new Loading(this);
		listView.setEmptyView(loading.getLoadingView(this));
		adapter = new InboxListviewAdapter(this, listView, loading);
		listView.setAdapter(adapter);
		adapter.exeTask();
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		// The list calls this anonymous listener. Refresh reruns the existing adapter's task, and
		// load-more forwards to the activity's onLoadMore after making sure the handler exists,
		// because that method posts on it directly.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (handler == null) {
					handler = new Handler();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.exeTask();
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				if (handler == null) {
					handler = new Handler();
				}
				InboxActivity.this.onLoadMore();
			}
		});

	}

	private void initHeader() {
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView text = (TextView) findViewById(R.id.head);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text.setText("私信");
	}

	@Override
	public void onRefresh() {
		if (handler == null) {
			handler = new Handler();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter = new InboxListviewAdapter(context, listView, loading);
				listView.setAdapter(adapter);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// handler must already exist here; the listener above creates it before calling this
		// method.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.loadMore();
				adapter.notifyDataSetChanged();
				stopListViewLoading();
			}
		}, 500);
	}

	/**
	 * Stops both the header and footer spinners and sets the shown text as the refresh time.
	 */
	private void stopListViewLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
}
