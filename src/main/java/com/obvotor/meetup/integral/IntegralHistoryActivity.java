/*
 * Shows the upgrade history in a pull-to-refresh staggered grid. onCreate binds the views, enables
 * pulling from both ends and registers the activity as the refresh listener. It then installs an
 * IntegralHistoryAdapter that also receives the refresh view and a Loading helper. Both pull
 * callbacks are forwarded to that adapter.
 */
package com.obvotor.meetup.integral;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvotor.meetup.R;
import com.obvotor.meetup.integral.adapter.IntegralHistoryAdapter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class IntegralHistoryActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>
{
    @BindView(R.id.integral_history_listview)
    PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
    @BindView(R.id.head)
    TextView head;

    private StaggeredGridView gridView;
    private Loading loading;
    private Activity activity;
    private IntegralHistoryAdapter adapter;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView)
    {
        // adapter is set in onCreate, and refresh callbacks only come from user pulls after that.
        adapter.onPullDownToRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView)
    {
        adapter.onPullUpToRefresh();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_history);
        ButterKnife.bind(this);
        activity = this;
        head.setText("升级历史");
        // Mode BOTH lets the list be pulled down at the top and up at the bottom, firing the two
        // callbacks above.
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
        gridView = mPullToRefreshStaggerdGridView.getRefreshableView();
        loading = new Loading(activity);
        // The loading view serves as the empty view, shown while the adapter has no items.
        gridView.setEmptyView(loading.getLoadingView(this));
        adapter = new IntegralHistoryAdapter(activity, mPullToRefreshStaggerdGridView, loading);
        gridView.setAdapter(adapter);
    }

    @OnClick({R.id.back})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
            {
                finish();
            }
            break;
        }
    }
}
