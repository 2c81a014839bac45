package com.obvotor.meetup.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetNotificationResponse;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.MsgData;

import java.util.List;

import me.maxwin.view.XListView;

/**
 * The user's notifications (the stored form of the socket's MsgData), in pages of 10. The first
 * page loads when the adapter is built; after it the adapter attaches itself to the list, so a
 * refresh only has to build a new adapter. Tapping a notification that asks for an answer
 * (openDialog == 1, a friend request from from_id) offers accept / refuse; one that names an invite
 * (event_type "invite") opens the invite's page, and one that names an event opens the event.
 */
public class NotificationsViewAdapter extends BaseViewAdapter {

    private Context context;
    private XListView listView;
    private Loading loading;
    private List<MsgData> notifications;
    private int count;
    private int page = 0;
    private int pageSize = 10;
    private NotificationsViewAdapter self;
    private final Handler handler = new Handler();
    private boolean loadingMore = false;

    public NotificationsViewAdapter(XListView listView, boolean isFirst, Loading loading) {
        super();
        this.listView = listView;
        this.context = listView.getContext();
        this.loading = loading;
        self = this;
        if (isFirst) {
            loading.loading("正在加载");
        }
        loadFirstPage();
    }

    private void loadFirstPage() {
        new AsyncTask<Void, Void, GetNotificationResponse>() {
            @Override
            protected GetNotificationResponse doInBackground(Void... params) {
                return RestApiManager.getNotifications(0, pageSize);
            }

            @Override
            protected void onPostExecute(GetNotificationResponse response) {
                super.onPostExecute(response);
                if (response == null || response.getNotifications() == null || response.getNotifications().size() < 1) {
                    loading.loadingError("暂无通知,请点击刷新", new Loading.ClickRefresh() {
                        @Override
                        public void onclick() {
                            loading.loading("正在加载");
                            loadFirstPage();
                        }
                    });
                    return;
                }
                notifications = response.getNotifications();
                count = response.getCount();
                listView.setAdapter(self);
            }
        }.execute();
    }

    /**
     * Fetches the next page off the main thread while fewer than count are shown, and appends it.
     */
    public void loadMore() {
        if (loadingMore || notifications == null || notifications.size() >= count) {
            return;
        }
        loadingMore = true;
        new Thread() {
            @Override
            public void run() {
                final GetNotificationResponse response = RestApiManager.getNotifications(page + 1, pageSize);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingMore = false;
                        if (response != null && response.getNotifications() != null && response.getNotifications().size() > 0) {
                            page++;
                            notifications.addAll(response.getNotifications());
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public int getCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications == null ? null : notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_item, null);
        }
        final MsgData data = notifications.get(position);
        TextView contentView = (TextView) convertView.findViewById(R.id.notification_content);
        contentView.setText(data.getContent());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotification(data);
            }
        });
        return convertView;
    }

    private void openNotification(final MsgData data) {
        if (data.getOpenDialog() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(data.getContent());
            builder.setPositiveButton("接受", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    replyFriendRequest(data, true);
                }
            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    replyFriendRequest(data, false);
                }
            });
            builder.create().show();
        } else if (data.getEvent_id() != null && !data.getEvent_id().isEmpty()) {
            // an invite's notice carries the invite's id, and opens the invite's page as its 消息 row does
            Intent intent = "invite".equals(data.getEvent_type())
                    ? new Intent("com.obvotor.meetup.invite.InviteDetailActivity").putExtra("id", Integer.parseInt(data.getEvent_id()))
                    : new Intent(context, EventDetailNewActivity.class).putExtra("eventId", data.getEvent_id());
            context.startActivity(intent);
        }
    }

    /**
     * Answers the request on the server, tells the requester over the socket, and marks the
     * notification answered so it asks no more.
     */
    private void replyFriendRequest(MsgData data, boolean result) {
        RestApiManager.reviewFriendRequest(data.getFrom_id(), result);
        SocketManager.getManager(context).friendEvent(data.getFrom_id(), result);
        data.setOpenDialog(0);
        notifyDataSetChanged();
    }
}
