/*
 * Shows the collections for one tag, named by the "tagName" intent extra, in a staggered grid that
 * can be pulled from either end. setupView sets the header, wires the refresh listener, shows a
 * loading view and starts the first load through TagCollectionAdapter. Pulling down reloads from
 * the start with refreshData, and pulling up asks for nextPage.
 */
package com.obvotor.meetup.collection.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obvotor.meetup.BaseActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.adapter.TagCollectionAdapter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class TagCollectionActivity extends BaseActivity
    implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
  @BindView(R.id.public_grid_view)
  PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
  @BindView(R.id.head)
  TextView head;

  private TagCollectionAdapter adapter;
  private String tagName;

  @OnClick(R.id.back)
  public void back() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tag_name_collection);
    // A missing extra leaves tagName null, and it is passed as it is to the header and the
    // adapter.
    tagName = getIntent().getStringExtra("tagName");
    setupView();
  }

  /**
   * Uses head and pullToRefreshStaggeredGridView, so those fields must already be bound when
   * onCreate calls this.
   */
  private void setupView() {
    head.setText(tagName);
    // BOTH turns on both callbacks below: pulling down calls onPullDownToRefresh and pulling up
    // calls onPullUpToRefresh.
    pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
    pullToRefreshStaggeredGridView.setOnRefreshListener(this);
    StaggeredGridView gridView = pullToRefreshStaggeredGridView.getRefreshableView();
    Loading loading = new Loading(this);
    gridView.setEmptyView(loading.getLoadingView(this));
    adapter = new TagCollectionAdapter(this, pullToRefreshStaggeredGridView, loading, tagName);

    gridView.setAdapter(adapter);
    // The first load starts right away instead of waiting for a pull.
    adapter.refreshData();
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
    // The null check guards against a pull before setupView has created the adapter.
    if (adapter != null) adapter.refreshData();
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
    if (adapter != null) adapter.nextPage();
  }
}
