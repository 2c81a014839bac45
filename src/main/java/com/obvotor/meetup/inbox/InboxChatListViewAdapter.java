/*
 * Shows the messages of one inbox thread, selected by inboxType, in an XListView with
 * pull-to-refresh. The constructor starts loadData, an AsyncTask that fetches a page, installs
 * this adapter on the list and marks the thread read. refresh and loadMore fetch on plain
 * background threads and post their results to the main-thread handler, which replaces or extends
 * inboxList. The shared page counter is raised before each fetch and lowered again when nothing
 * usable comes back. getView picks the sent or received bubble by comparing the sender with the
 * logged-in user, and for invite and event messages adds a tap that opens the matching detail
 * screen.
 */
package com.obvotor.meetup.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetInboxResponse;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.invite;
import com.obvotor.meetup.ticket.InvitePayWebview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class InboxChatListViewAdapter extends BaseViewAdapter {
    /**
     * Bound to the thread that builds the adapter. Background fetches post through it so inboxList
     * changes and notifyDataSetChanged run on that thread.
     */
    private final Handler handler = new Handler();// 主线程Handler
    private Context context;
    private List<Inbox> inboxList;
    private Loading loading;
    private XListView listView;
    private InboxChatListViewAdapter adapter;
    /**
     * Page number sent with every fetch. loadData sends its current value. refresh resets it to 0
     * and increments it before fetching, so its first request asks for page 1.
     */
    private int page = 0;
    /**
     * With 999 rows per page, one request normally holds the whole thread. This is also why
     * pull-to-load-more is switched off in the constructor.
     */
    private int pageSize = 999;
    private int inboxType = 0;

    public InboxChatListViewAdapter(Context context, XListView listView, Loading loading, int inboxType) {
        this.context = context;
        this.loading = loading;
        this.listView = listView;
        this.listView.setPullLoadEnable(false);
        this.listView.setHeaderDividersEnabled(false);
        this.listView.setFooterDividersEnabled(false);
        // Lets the anonymous AsyncTask in loadData hand this adapter to listView.setAdapter,
        // because inside the task `this` is the task.
        this.adapter = this;
        this.inboxType = inboxType;
        // The fetch starts straight away, but the list only receives this adapter in showMessages,
        // once a response with a body has arrived.
        loadData();
    }

    /**
     * Touches the list views, so it must run on the main thread. It ends the header and footer
     * animations and stamps the current time as month-day hour:minute:second.
     */
    private void finishListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        listView.setRefreshTime(format.format(new Date()));
    }

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // 刷新列表
            notifyDataSetChanged();
        }
    };

    /**
     * 如需要刷新
     * 重新获取数据
     */
    public void refresh() {
        // Reset before the thread starts, so the increment inside the thread makes the request ask
        // for page 1.
        page = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                page++;

                final GetInboxResponse response = RestApiManager.getMessagesThread(inboxType, page, pageSize);
                // The response is accepted only if it is successful, has a body and holds at least
                // one message. Otherwise page-- undoes the increment so the next call asks for the
                // same page again.
                if (response != null && response.isSuccess() && response.getResponse() != null
                        && !hasNoMessages(response)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (inboxList == null) {
                                inboxList = new ArrayList<Inbox>();
                            }
                            // Replaces the whole list with the fetched page. The empty list
                            // created just above is dropped at once.
                            inboxList = response.getResponse().getMessages();
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    page--;
                }

                // 在主线程中更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishListLoading();
                    }
                });
            }
        }).start();
    }

    public void loadMore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shares the page counter with refresh. After a refresh sets it to 1, this asks
                // for page 2.
                page++;

                final GetInboxResponse response = RestApiManager.getMessagesThread(inboxType, page, pageSize);
                if (response != null && response.isSuccess() && response.getResponse() != null
                        && !hasNoMessages(response)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (inboxList == null) {
                                inboxList = new ArrayList<Inbox>();
                            }
                            // Appends to the current rows instead of replacing them, so rows from
                            // earlier pages stay above the new ones.
                            inboxList.addAll(response.getResponse().getMessages());
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    page--;
                }

                // 在主线程中更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishListLoading();
                    }
                });
            }
        }).start();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void loadData() {
        // onPreExecute shows the loading text on the main thread, doInBackground fetches the page,
        // and onPostExecute passes the result to showMessages on the main thread.
        new AsyncTask<Void, Void, GetInboxResponse>() {
            @Override
            protected GetInboxResponse doInBackground(Void... voids) {
                return fetchMessages(voids);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                if (loading != null) {
                    loading.loading("加载中");
                }
            }

            protected void onPostExecute(GetInboxResponse response) {
                    showMessages(response);
            }

            protected GetInboxResponse fetchMessages(Void... voids) {
                return RestApiManager.getMessagesThread(inboxType, page, pageSize);
            }

            protected void showMessages(GetInboxResponse response) {
                super.onPostExecute(response);
                finishListLoading();

                // A null response or an empty body shows the error view. Tapping it calls loadData
                // again, which starts a fresh task with the current page value.
                if (response == null || response.getResponse() == null) {
                    if (loading != null) {
                        loading.loadingError("无更多私信,请点击刷新", new Loading.ClickRefresh() {
                            @Override
                            public void onclick() {
                                loadData();
                            }
                        });
                    }
                } else {
                    // Every call sets the adapter on the list again. The notify is posted rather
                    // than called directly, so it runs after the adapter has been attached.
                    inboxList = response.getResponse().getMessages();
                    listView.setAdapter(adapter);
                    handler.post(notifyRunnable);
                    // Marks the thread read whenever a body arrived, including when it holds no
                    // messages.
                    RestApiManager.readThread(inboxType);

                    // 判断是否有消息
                    if (response.isSuccess() && hasNoMessages(response)) {
                        if (loading != null) {
                            loading.loadingError("无更多私信,请点击刷新", new Loading.ClickRefresh() {
                                @Override
                                public void onclick() {
                                    loadData();
                                }
                            });
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public int getCount() {
        // Stays 0 until the first successful fetch assigns inboxList, so the list shows its empty
        // view until then.
        if (inboxList == null) {
            return 0;
        } else {
            return inboxList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (inboxList != null) {
            item = inboxList.get(position);
        }
        return item;
    }

    /**
     * Requires inboxList to be non-null, which only holds after a successful fetch. The item goes
     * to the end of the list and the list redraws at once.
     */
    public void addItem(Inbox inbox) {
        inboxList.add(inbox);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row is reused only if it was built for this same position; otherwise a new
        // row is inflated. Both bubbles start out GONE, so only the one made visible below shows.
        if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.inbox_chat_item, null);
            holder = new ViewHolder();
            holder.position = position;
            holder.receivedContainer = (LinearLayout) convertView.findViewById(R.id.inbox_chat_received);
            holder.receivedContainer.setVisibility(View.GONE);

            holder.sentContainer = (LinearLayout) convertView.findViewById(R.id.inbox_chat_sent);
            holder.sentContainer.setVisibility(View.GONE);

            holder.centeredContainer = (LinearLayout) convertView.findViewById(R.id.inbox_chat_received_centered_center);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Inbox message = inboxList.get(position);
        // If the sender id equals the logged-in user's id, the message text, time and portrait
        // come from the sent views. Otherwise they come from the received views.
        if (message.getBasic_info().getFrom_id() == Profile.getUser().getId()) {
            holder.messageText = (TextView) convertView
                    .findViewById(R.id.inbox_chat_sent_message);
            holder.sentContainer.setVisibility(View.VISIBLE);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.inbox_chat_sent_time_dis);
            holder.portrait = (ImageView) convertView.findViewById(R.id.my_portrait);
        } else {
            holder.messageText = (TextView) convertView
                    .findViewById(R.id.inbox_chat_received_message);
            holder.receivedContainer.setVisibility(View.VISIBLE);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.inbox_chat_received_time_dis);
            holder.portrait = (ImageView) convertView.findViewById(R.id.from_portrait);
        }
        // The portrait is loaded only when the image path is non-empty. The sender's image is used
        // on both sent and received rows.
        String path = message.getFrom().getImage();
        if (path != null && !"".equals(path)) {
            loadBitmap(holder.portrait,
                    Utils.getPotriatURL(path), null);
        }

        holder.timeText.setText(formatTime(message.getBasic_info()
                .getCreate_time()));
        holder.messageText.setText(message.getBasic_info().getContent());

        // Only the types "invite" and "event" get an underline and a click target. Any other type
        // shows as plain text.
        final String type = message.getBasic_info().getType();
        final int topicId = message.getBasic_info().getTopic_id();
        if (type != null && type.equals("invite")) {
            /**
             * 加下划线 跳转邀请详情(InvitePayWebview)
             */
            holder.messageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.centeredContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invite detail is fetched inside the click handler, and its fields are
                    // copied into the extras for InvitePayWebview, including the id formatted into
                    // the detail URL.
                    invite invite = RestApiManager.getInviteDetail(topicId)
                            .getResponse();
                        Intent intent = new Intent(context,
                                InvitePayWebview.class);
                        intent.putExtra(
                                "webview_url",
                                String.format(Constant.INVITE_DETAIL_URL,
                                        invite.getBasic_info()
                                                .getId()));
                        intent.putExtra(
                                "inviteId",
                                invite.getBasic_info()
                                        .getId());
                        intent.putExtra(
                                "title",
                                invite.getBasic_info()
                                        .getTitle());
                        intent.putExtra(
                                "imagePath",
                                invite.getOrganizer()
                                        .getImage());
                        intent.putExtra(
                                "content",
                                invite.getBasic_info()
                                        .getDescription());
                        intent.putExtra(
                                "type",
                                invite.getBasic_info()
                                        .getType());
                        intent.putExtra("webview_name",
                                "约详情");
                        context.startActivity(intent);
                }
            });
        } else if (type != null && type.equals("event")) {
            /**
             * 加下划线 跳转活动详情(EventDetailNewActivity)
             */
            holder.messageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.centeredContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            context,
                            EventDetailNewActivity.class);
                    // The event id is passed as a String built by concatenating the int topic id
                    // onto an empty string.
                    intent.putExtra("eventId", "" + topicId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        // 点击头像
        holder.portrait.setTag(message.getFrom().getId());
        // The sender id stored as the tag is read back here and cast to Integer, so the tag must
        // stay an Integer for this cast to work.
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(v)){
                    int uid = (Integer) v.getTag();
                    // Opens the profile screen by its action string rather than by class, with the
                    // sender id as "user_id".
                    Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                    intent.putExtra("user_id", uid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * The day count is elapsed milliseconds divided by 86,400,000 and truncated. For example, 23
     * hours ago gives 0 and shows "今天 HH:mm", while 25 hours ago gives 1 and shows the full date.
     * The prefix therefore follows elapsed time, not the calendar day; future times also give 0 or
     * less and get "今天".
     */
    private String formatTime(Date date) {
        // 计算当前日期和最后一次日期的差别天数
        long day = (System.currentTimeMillis() - date.getTime())
                / (1000 * 60 * 60 * 24);
        String lastDate;
        if (day <= 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            lastDate = sdf.format(date);
            lastDate = "今天 " + lastDate;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            lastDate = sdf.format(date);
        }
        return lastDate;
    }

    private boolean hasNoMessages(GetInboxResponse response) {
        // Relies on short-circuiting: once response is non-null, getResponse() is called without a
        // null check. All callers check the body first. A count of 0 counts as empty even if the
        // list has items.
        return response == null || response.getResponse().getCount() == 0 || response.getResponse().getMessages() == null || response.getResponse().getMessages().size() < 1;
    }

    /**
     * position records which row the holder was built for. getView compares it to decide whether a
     * recycled row can be reused.
     */
    class ViewHolder {
        int position;
        TextView messageText;
        TextView timeText;
        ImageView portrait;
        // 聊天区域
        LinearLayout receivedContainer;
        LinearLayout sentContainer;
        LinearLayout centeredContainer;
    }
}
