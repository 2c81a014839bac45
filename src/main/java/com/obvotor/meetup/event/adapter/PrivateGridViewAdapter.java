/*
 * Loads the signed-in user's personal events and invitations through RestApiManager and turns each
 * item into a list row. The constructor resets paging, stores the callbacks and starts loadEvents,
 * which fetches page 0 on an AsyncTask, replaces the shared item list, then either refreshes the
 * adapter or reports an error with a retry hook, and finally calls the finish listener. getView
 * picks createEventView or createInviteView per item, and the row listeners start detail or
 * profile screens through the stored fragment's activity. loadMore fetches later pages on a plain
 * thread and posts the append and the refresh to uiHandler. The list, page counter, response and
 * fragment are static and so shared by every instance.
 */
package com.obvotor.meetup.event.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.EventInviteItem;
import com.obvotor.meetup.model.GetEventsNotificationResponse;
import com.obvotor.meetup.model.InviteResponse;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.UserEvent;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.model.UserEventType;
import com.obvotor.meetup.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Because the list and paging state are static, every instance of this adapter reads the same
 * items, and constructing a new one resets pageIndex to 0 for all of them.
 */
public class PrivateGridViewAdapter extends BaseViewAdapter {
    /**
     * Set by each constructor call, so the click listeners of every row start their screens from
     * the activity of the most recently supplied fragment.
     */
    private static Fragment parentFragment;

    // 分页相关
    private static int pageIndex = 0;
    /**
     * Used as the page size both for the first load and for every loadMore request.
     */
    private static int pageSize = 10;

    /**
     * Holds the last response of loadEvents; onPostExecute treats null as a failed request.
     */
    private static GetEventsNotificationResponse personalEvents;

    /**
     * Backs getCount, getItem and getView; loadEvents replaces it with page 0, dropping any pages
     * appended by loadMore, while loadMore appends to it on the uiHandler thread.
     */
    public static List<EventInviteItem> eventInviteItemList;
    private Context context;
    /**
     * Receives the loading message before each fetch and the error message plus retry hook when
     * nothing was loaded, so it must not be null.
     */
    private Loading loadingCallback;
    private LoadFinshListener finishListener;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter; loadMore posts list changes and refreshes there.
     */
    private final Handler uiHandler = new Handler();

    public PrivateGridViewAdapter(Context context, Fragment fragment, boolean tag, Loading loading, LoadFinshListener finish) {
        pageIndex = 0;
        this.context = context;
        this.loadingCallback = loading;
        parentFragment = fragment;

        // The listener has to be stored before loadEvents starts, because onPostExecute calls it
        // unconditionally and would throw on a null listener.
        setLoadFinishListener(finish);
        loadEvents();
    }

    /**
     * Runs one fetch of the first page; called from the constructor and again from the retry hook
     * handed to loadingCallback.
     */
    private void loadEvents() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so the loading message is visible before the
                // request starts.
                loadingCallback.loading("正在加载");
            }

            @Override
            protected Void doInBackground(Void... params) {
                // 分页操作
                personalEvents = RestApiManager.getPersonalEvents(
                        0, pageSize);
                // The request asks for page 0 whatever pageIndex holds, so a retry always reloads
                // the first page; on success the list is replaced, and on a null response the task
                // sleeps 500 ms before onPostExecute reports the error.
                if (personalEvents != null) {
                    eventInviteItemList = personalEvents.getEventInviteList();
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A null response, a null list and an empty list all lead to the same error
                // message with a retry hook; after a null response the previous list stays in
                // place and is not refreshed.
                if (personalEvents == null || eventInviteItemList == null || eventInviteItemList.size() < 1) {
                    loadingCallback.loadingError("无更多活动,请点击刷新",
                            new Loading.ClickRefresh() {

                                @Override
                                public void onclick() {
                                    loadEvents();
                                }
                            });

                } else {
                    notifyDataSetChanged();
                }
                // Called in both branches, so the listener fires once per loadEvents run, after
                // either the error report or the refresh.
                finishListener.loadfinsh();
            }
        }.execute();
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setLoadFinishListener(LoadFinshListener finish){
        finishListener = finish;
    }

    public void recycle(int currentIndex, int totalCount) {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 until the first load succeeds, so the list view asks for no rows while the
        // list is null.
        return eventInviteItemList == null ? 0 : eventInviteItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null before any load; an out-of-range position is passed straight to List.get
        // and throws there.
        if (eventInviteItemList != null) {
            return eventInviteItemList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever loadEvents replaces the list.
        return position;
    }

    /**
     * 根据参与活动信息获取状态
     *
     * @param action 参与活动操作状态
     * @param status 状态，已取消时优先显示
     * @return 返回状态相关字符串
     */

    private String getStatusText(String action, String status) {
        // A cancelled status outranks any action, e.g. status cancelled with action verified
        // yields the cancelled label; an unknown or null action gives an empty string, which
        // createInviteView uses as its cue to test for the organizer.
        Log.v("test", "status! : " + status);
        Log.v("test", "action! : " + action);
        if (status!= null && status.equals("cancelled"))
            return "已取消";
        else if ("apply".equals(action))
            return "等待审核";
        else if ("verified".equals(action))
            return "通过审核";
        else
            return "";

    }

    /**
     * Inflates a fresh row on every call; the whole body is inside one try, so an exception from a
     * missing nested field is printed and the row built up to that point is returned, or null if
     * inflation itself failed.
     */
    private View createEventView(EventInviteItem eventInviteItem) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(
                    R.layout.private_event_cell, null);
            UserEventDetail event = eventInviteItem.getDetail();
            ImageView portrait = (ImageView) view
                    .findViewById(R.id.private_portrait);
            ImageView eventImage = (ImageView) view
                    .findViewById(R.id.privateEventImage);
            // The portrait listener casts this tag to Integer, so the organizer value must be a
            // boxed Integer or a click throws ClassCastException.
            portrait.setTag(event.getEvent_detail().getBasic_info()
                    .getOrganizer());
            TextView organizer = (TextView) view
                    .findViewById(R.id.private_organizer);
            TextView title = (TextView) view.findViewById(R.id.private_title);
            TextView start = (TextView) view.findViewById(R.id.private_start);
            TextView location = (TextView) view
                    .findViewById(R.id.private_location);
            TextView date_distance = (TextView) view
                    .findViewById(R.id.private_time_distance);
            // The relative time comes from the outer basic_info's update_time, while title, start,
            // organizer and location come from the nested event_detail.
            date_distance.setText(DateUtil.getDistanceTimes(event
                    .getBasic_info().getUpdate_time()));

            title.setText(event.getEvent_detail().getBasic_info().getTitle());
            start.setText(DateUtil.formateDate(event.getEvent_detail()
                    .getBasic_info().getStart_time()));
            organizer.setText(event.getEvent_detail().getOrganizer().getName());
            location.setText(event.getEvent_detail().getBasic_info()
                    .getLocation());

            List<String> imageList = event.getEvent_detail()
                    .getIntroduction_images();
            // Only the first introduction image is loaded; with a null or empty list the layout's
            // own image stays.
            if (imageList != null && imageList.size() > 0) {
                BaseViewAdapter.loadBitmap(eventImage, Constant.IMAGE_SERVICE_URL + imageList.get(0), null);

            }
            String userImageId = event.getEvent_detail().getOrganizer()
                    .getImage();
            // A blank or null image id loads no portrait, leaving the layout default.
            if (userImageId != null && userImageId.trim().length() != 0)
                BaseViewAdapter.loadBitmap(portrait,
                        Utils.getPotriatURL(userImageId), null);

            LinearLayout event_section = (LinearLayout) view
                    .findViewById(R.id.private_center);
            // The event id is stored as a tag and read back with toString, so the center section
            // and the event image both open EventDetailNewActivity with it as the string extra
            // eventId.
            event_section.setTag(event.getBasic_info().getEvent_id());
            event_section.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        String tag = v.getTag().toString();
                        Intent intent = new Intent(context, EventDetailNewActivity.class);
                        intent.putExtra("eventId", tag);
                        parentFragment.getActivity().startActivity(intent);
                    }
                }
            });

            eventImage.setTag(event.getBasic_info().getEvent_id());
            eventImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        String tag = v.getTag().toString();
                        Intent intent = new Intent(context, EventDetailNewActivity.class);
                        intent.putExtra("eventId", tag);
                        parentFragment.getActivity().startActivity(intent);
                    }
                }
            });
            // Opens the profile screen through an implicit action string, passing the organizer id
            // as the int extra user_id.
            portrait.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        int userId = (Integer) v.getTag();
                        Intent intent = new Intent(
                                "com.obvotor.meetup.user.UserProfileActivity");
                        intent.putExtra("user_id", userId);
                        parentFragment.getActivity().startActivity(intent);
                    }
                }
            });
            LinearLayout action_section = (LinearLayout) view
                    .findViewById(R.id.action_section);
            TextView time_dist = (TextView) view
                    .findViewById(R.id.private_time_distance);
            TextView action_result = (TextView) view
                    .findViewById(R.id.action_result);
            Button accept_btn = (Button) view
                    .findViewById(R.id.private_event_accept_btn);
            // Both buttons carry the event id; their listeners parse it with Integer.parseInt, so
            // its string form must be a plain integer.
            accept_btn.setTag(event.getBasic_info().getEvent_id());
            Button reject_btn = (Button) view
                    .findViewById(R.id.private_event_reject_btn);
            reject_btn.setTag(event.getBasic_info().getEvent_id());
            // Builds a join request for the current Profile user and sends it with updateUserEvent
            // inside the click handler; a null result leaves the row unchanged.
            accept_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        Log.i("PrivateEvent", "accept invitation and join event");
                        int eventId = Integer.parseInt(v.getTag().toString());
                        UserEvent ue = new UserEvent();
                        ue.setAction(UserEventType.USER_EVENT_ACTION_JOIN);
                        ue.setEvent_id(eventId);
                        ue.setUser_id(Profile.getUser().getId());
                        if (RestApiManager.updateUserEvent(ue) != null) {
                            // update UI
                            LinearLayout parent = (LinearLayout) (v.getParent());
                            parent.setVisibility(View.GONE);
                            TextView dist = (TextView) ((LinearLayout) (v
                                    .getParent().getParent())).getChildAt(0);
                            TextView result = (TextView) ((LinearLayout) (v
                                    .getParent().getParent())).getChildAt(1);
                            Log.i("PrivateEvent",
                                    "time_dist text is " + dist.getText());
                            dist.setVisibility(View.VISIBLE);
                            result.setVisibility(View.VISIBLE);
                            result.setText("已参加");
                        }
                    }
                }
            });

            // Same flow as the accept button but with the reject action and the rejected label.
            reject_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        Log.i("PrivateEvent",
                                "reject invitation and reject event");
                        int eventId = Integer.parseInt(v.getTag().toString());
                        UserEvent ue = new UserEvent();
                        ue.setAction(UserEventType.USER_EVENT_ACTION_REJECT);
                        ue.setEvent_id(eventId);
                        ue.setUser_id(Profile.getUser().getId());
                        if (RestApiManager.updateUserEvent(ue) != null) {
                            LinearLayout parent = (LinearLayout) (v.getParent());
                            parent.setVisibility(View.GONE);
                            TextView dist = (TextView) ((LinearLayout) (v
                                    .getParent().getParent())).getChildAt(0);
                            TextView result = (TextView) ((LinearLayout) (v
                                    .getParent().getParent())).getChildAt(1);
                            Log.i("PrivateEvent",
                                    "time_dist text is " + dist.getText());
                            dist.setVisibility(View.VISIBLE);
                            result.setVisibility(View.VISIBLE);
                            result.setText("已拒绝");
                        }
                    }
                }
            });

            // Show the user's relation to the event; the action_section is
            // only visible for pending invitations
            UserEventType ue_action = event.getBasic_info().getAction();
            String ue_action_status = event.getBasic_info().getStatus();
            // Join is tested before the cancelled status, so a joined event shows its timing even
            // if cancelled; e.g. start 10:00, end 12:00, now 11:00 gives the ongoing label in
            // event_starting color. Null start or end times throw into the outer catch, and
            // actions not listed keep the layout defaults.
            if (ue_action == UserEventType.USER_EVENT_ACTION_JOIN) {
                action_section.setVisibility(View.GONE);
                long currentTime = System.currentTimeMillis();
                Date eventStartTime = event.getEvent_detail().getBasic_info()
                        .getStart_time();
                Date eventEndTime = event.getEvent_detail().getBasic_info()
                        .getEnd_time();
                if (currentTime < eventStartTime.getTime()) {
                    action_result.setText("未开始");
                    action_result.setTextColor(context.getResources().getColor(
                            R.color.event_not_start));
                } else if (currentTime > eventEndTime.getTime()) {
                    action_result.setText("已结束");
                    action_result.setTextColor(context.getResources().getColor(
                            R.color.event_has_end));
                } else {
                    // event is on going.
                    action_result.setText("进行中");
                    action_result.setTextColor(context.getResources().getColor(
                            R.color.event_starting));
                }
            } else if (ue_action_status != null && ue_action_status.equalsIgnoreCase("cancelled")) {
                action_result.setText("已取消");
                action_section.setVisibility(View.GONE);
            }  else if (ue_action == UserEventType.USER_EVENT_ACTION_INVITE) {
                action_section.setVisibility(View.VISIBLE);
                // Pending invitations hide the time and result views; the accept or reject
                // listeners reveal them again after a successful update.
                time_dist.setVisibility(View.GONE);
                action_result.setVisibility(View.GONE);
            } else if (ue_action == UserEventType.USER_EVENT_ACTION_REJECT) {
                action_result.setText("已拒绝");
                action_section.setVisibility(View.GONE);
            } else if (ue_action == UserEventType.USER_EVENT_ACTION_QUIT) {
                action_result.setText("已退出");
                action_section.setVisibility(View.GONE);
            } else if (ue_action == UserEventType.USER_EVENT_ACTION_ORGANIZE) {
                action_result.setText("组织者");
                action_section.setVisibility(View.GONE);
            } else if (ue_action == UserEventType.USER_EVENT_ACTION_PROMOTION) {
                action_result.setText("推荐");
                action_result.setTextColor(context.getResources().getColor(R.color.blue));
                action_section.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Unlike createEventView this has no try, so a missing invite detail throws out of getView.
     */
    private View createInviteView(EventInviteItem eventInviteItem) {
        final InviteResponse invite = eventInviteItem.getInvite();

        View view = LayoutInflater.from(context).inflate(R.layout.invite_item, null);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView title = (TextView) view.findViewById(R.id.invite_title);
        TextView question = (TextView) view.findViewById(R.id.invite_question);
        TextView status = (TextView) view.findViewById(R.id.invite_status);

        logo.setTag(invite.getInvite_detail().getOrganizer().getId());
        loadBitmap(logo, Utils.getPotriatURL(invite.getInvite_detail().getOrganizer().getImage()), null);

        name.setText(invite.getInvite_detail().getOrganizer().getName());
        title.setText(invite.getInvite_detail().getBasic_info().getTitle());
        // A null question object or a null or empty content both show the no-question placeholder
        // after the prefix.
        String questionContent = invite.getInvite_detail().getQuestion() == null ? "" : invite.getInvite_detail().getQuestion().getContent();
        question.setText("提问：" + ((questionContent == null || questionContent.isEmpty()) ? "没有提问喔" : questionContent));

        String statusText = getStatusText(invite.getBasic_info().getAction(), invite.getBasic_info().getStatus());
        // Only when getStatusText found nothing and the invite's user id equals the signed-in
        // user's id is the organizer label shown; otherwise the status stays blank.
        if (statusText.isEmpty()) {
            Log.v("test", "your id: " + Profile.getUser().getId() +" other id: " + invite.getBasic_info().getUser_id());
            if (Profile.getUser().getId() == invite.getBasic_info().getUser_id())
                statusText = "组织者";
        }
        status.setText(statusText);
        // The logo tag is the organizer id, cast back to Integer on click; the profile screen is
        // started for a result with request code 0.
        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.equals(v)) {
                    int userId = (Integer) v.getTag();
                    Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                    intent.putExtra("user_id", userId);
                    parentFragment.getActivity().startActivityForResult(intent, 0);
                }
            }
        });

        // A tap anywhere else on the row opens the invite detail screen via an implicit action,
        // passing the invite id as the extra id.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent("com.obvotor.meetup.invite.InviteDetailActivity");
                intent.putExtra("id", invite.getInvite_detail().getBasic_info().getId());
                parentFragment.getActivity().startActivityForResult(intent, 0);
            }
        });

        return view;
    }

    /**
     * Formats with the pattern yyyy-MM-dd HH:mm in the default locale and time zone; any exception
     * is logged and null is returned.
     */
    protected String getDateString(Date date) {
        SimpleDateFormat formatter = null;
        String ctime = null;
        try {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            ctime = formatter.format(date);
        } catch (Exception e) {
            Log.i("PrivateEvent", e.toString());
        }
        return ctime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // convertView is never reused; each call builds a new row chosen by isEvent. getCount
        // returning 0 for a null list keeps this from being called before the first load.
        EventInviteItem eventInviteItem = eventInviteItemList.get(position);
        if (eventInviteItem.isEvent()) {
            view = createEventView(eventInviteItem);
        } else {
            view = createInviteView(eventInviteItem);
        }
        return view;
    }

    /**
     * Each call advances pageIndex before requesting, so after construction the first call asks
     * for page 1 and the second for page 2; the counter stays advanced even when the request
     * returns null.
     */
    public void loadMore() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                pageIndex++;
                GetEventsNotificationResponse nextPage = RestApiManager
                        .getPersonalEvents(pageIndex, pageSize);
                if (null != nextPage) {
                    final List<EventInviteItem> more = nextPage.getEventInviteList();
                    // The append is posted before refreshTask, and the Handler runs them in order,
                    // so the refresh already sees the new items.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventInviteItemList.addAll(more);
                        }
                    });
                }

                // Posted whether or not the page arrived, so a failed request still triggers a
                // refresh of the unchanged list.
                uiHandler.post(refreshTask);
            }
        }).start();
    }

    /**
     * One Runnable instance is reused for every refresh posted by loadMore.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    /**
     * Called once at the end of every loadEvents run, whether it loaded items or reported an
     * error.
     */
    public interface LoadFinshListener{
        public void loadfinsh();
    }
}
