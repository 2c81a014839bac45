/*
 * Hosts the inbox list with two header rows: one opens the notification screen, the other opens a
 * chat screen with a fixed sender. An InboxListviewAdapter fills an XListView that allows
 * pull-to-refresh but not load-more. A refresh calls the adapter's exeTask after 500 ms, and
 * onStart calls it as well, so the list reloads each time the fragment starts. The list is given
 * an anonymous listener, so the fragment's own onRefresh and onLoadMore only run if something else
 * calls them.
 */
package com.obvotor.meetup.inbox;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.notification.NotificationActivity;

import me.maxwin.view.XListView;

public class InboxFragment extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener {
    private View rootView;
    private XListView listView;
    private static String TAG = "InboxFragment";
    private RelativeLayout notifyLayout;
    private RelativeLayout hulaLayout;
    private Loading loading;
    private InboxListviewAdapter adapter;
    private InboxFragment fragment;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.inbox, container, false);
        // Kept so the delayed runnables can pass the fragment's activity to a new adapter, because
        // inside the runnable `this` is the runnable.
        fragment = this;
        handler = new Handler();
        notifyLayout = (RelativeLayout) rootView.findViewById(R.id.notify_ll);
        hulaLayout = (RelativeLayout) rootView.findViewById(R.id.small_hula_ll);
        notifyLayout.setOnClickListener(this);
        hulaLayout.setOnClickListener(this);
        listView = (XListView) rootView.findViewById(R.id.inbox_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setOverscrollFooter(getResources().getDrawable(R.color.smssdk_transparent));
        loading = new Loading(getActivity());
        // The loading view is set as the list's empty view, so it shows whenever the adapter has
        // no rows.
        listView.setEmptyView(loading.getLoadingView(rootView));
        adapter = new InboxListviewAdapter(getActivity(), listView, loading);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The handler and the adapter are rebuilt if they are null, and only then is
                // exeTask called, 500 ms after the pull.
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            adapter = new InboxListviewAdapter(fragment.getActivity(), listView, loading);
                        }
                        adapter.exeTask();
                    }
                }, 500);
            }

            // Left empty, because pull-to-load is disabled on this list above.
            @Override
            public void onLoadMore() {

            }
        });

        listView.setFooterDividersEnabled(true);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_ll: {
                Intent intent = new Intent(getActivity(),
                        NotificationActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            // Builds an Inbox whose sender is a fixed user and whose recipient is the logged-in
            // user. It is passed to InboxChatActivity as the Serializable extra "message".
            case R.id.small_hula_ll: {
                Intent intent = new Intent(getActivity(),
                        InboxChatActivity.class);
                Bundle bundle = new Bundle();
                Inbox inbox = new Inbox();
                User friend = new User();
                friend.setId(26109);
                friend.setImage("portrait/2017-05-28/592ae7dc3d102.jpeg");
                friend.setPhone("13000000000");
                friend.setMobile_verified(0);
                inbox.setFrom(friend);
                inbox.setTo(Profile.getUser());
                bundle.putSerializable("message", inbox);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
            break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView has created the adapter, so the call cannot hit null. Each time
        // the fragment starts, the list reloads.
        adapter.exeTask();
    }

    @Override
    public void onRefresh() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    adapter = new InboxListviewAdapter(fragment.getActivity(), listView, loading);
                }
                adapter.exeTask();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // Uses the handler without a null check, so it depends on onCreateView having run. After 2
        // s it asks for more rows and closes the footer right after calling loadMore.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.loadMore();
                adapter.notifyDataSetChanged();
                finishLoading();
            }
        }, 2000);
    }

    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The label is fixed text rather than a formatted time.
        listView.setRefreshTime("刚刚");

    }
}
