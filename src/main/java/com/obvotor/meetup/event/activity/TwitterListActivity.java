/*
 * Shows a list with pull-to-refresh and load-more, backed by a lazily created TwitterListAdapter.
 * ButterKnife binds the views in onCreate, and setupList then creates the Loading helper, wires
 * the list's listener and starts the first refresh. Pull gestures call onRefresh and onLoadMore,
 * which hand the work to the adapter, and the back button closes the screen.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvotor.meetup.R;
import com.obvotor.meetup.event.adapter.TwitterListAdapter;
import com.obvotor.meetup.model.Loading;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.maxwin.view.XListView;

public class TwitterListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
  @BindView(R.id.twitter_xlistView)
  public XListView xListView;
  Loading loading;
  TwitterListAdapter adapter;
  private String lastRefreshTime = "";

  /**
   * Returns the previous stamp and records the current one, so the list shows when the last
   * refresh happened: the first refresh shows an empty string, and a later one shows e.g.
   * "14:02:10".
   */
  private String takeRefreshTime() {
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    String time = lastRefreshTime;
    lastRefreshTime = sdf.format(new Date());
    return time;
  }

  @Override
  public void onRefresh() {
    getAdapter().refresh();
    xListView.setRefreshTime(takeRefreshTime());
  }

  @Override
  public void onLoadMore() {
    getAdapter().nextPage();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.twitter);
    // Must run before setupList, which uses the injected xListView.
    ButterKnife.bind(this);
    setupList();

  }

  @Override
  protected void onStart() {
    super.onStart();
  }


  /**
   * Created on first use with the current loading; setupList assigns loading before its first
   * call, so the adapter receives that Loading.
   */
  private synchronized TwitterListAdapter getAdapter() {
    if (adapter == null) {
      adapter = new TwitterListAdapter(this, loading);
    }

    return adapter;
  }

  private void setupList() {
    loading = new Loading(this);
    xListView.setPullLoadEnable(true);
    xListView.setPullRefreshEnable(true);
    xListView.setXListViewListener(this);
    xListView.setEmptyView(loading.getLoadingView(this, R.id.event_loading));
    xListView.setAdapter(getAdapter());
    getAdapter().refresh();
  }

  @Override
  @OnClick(R.id.back)
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.back:
        finish();
    }
  }
}
