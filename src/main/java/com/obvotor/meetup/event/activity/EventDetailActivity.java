/*
 * Shows one event fetched from the server and lets the user act on it: join, quit, cancel, edit,
 * share, report, buy tickets, take part in a timed lucky draw, and open comments, photos,
 * attendees and announcements. onCreate binds the views and starts loadRunnable on a background
 * thread. That thread passes the raw JSON through the Handler to initView on the UI thread, which
 * parses it into eventDetail. initView then derives canJoin and eventStatus, rebuilds the bottom
 * button bar and clears the cached menu so it is rebuilt. Every server action that changes
 * membership restarts the same load, so the screen is always redrawn from a fresh server response
 * rather than patched locally.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.common.TimeCount;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.event.enumm.EventStatus;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.ReportRequest;
import com.obvotor.meetup.model.SimpleResponse;
import com.obvotor.meetup.model.TicketDetail;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserEvent;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.model.UserEventType;
import com.obvotor.meetup.model.shortEventDetail;
import com.obvotor.meetup.ticket.BookingActivity;
import com.obvotor.meetup.ticket.ChooseSeatWebview;
import com.obvotor.meetup.user.UserProfileActivity;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.DrawableUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.dialog.DialogFactory.MyPupupclicklistener;
import com.obvotor.meetup.util.dialog.SimpleImageViewDialog;
import com.twotoasters.android.horizontalimagescroller.widget.HorizontalImageScroller;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener: onClick switches on the view id, so any view bound with
 * setOnClickListener(this) must have an id handled there, or it falls to the default case and does
 * nothing.
 */
public class EventDetailActivity extends Activity implements OnClickListener {

    private static final String TAG = "EventDetailActivity";

    private Activity activity;
    TextView commentTv;
    TextView pictureTv;
    // event title and tabs view
    private TextView headTextView;
    private ImageView headMenu;
    private TextView eventTitle;
    private TextView orderTab;
    private TextView eventTab;

    // event detail view
    private TextView organizerName;
    private ImageView organizerImage;
    private ImageView eventTitleImage;
    private TextView eventLocation;
    private TextView eventDate;
    private TextView eventContact;
    private TextView eventDesc;
    private RelativeLayout descLayout;
    private TextView candidatesTag;
    private TextView showAllView;
    private RelativeLayout organizerLayout;

    // contact info layout
    private LinearLayout contactSection;

    // miao sha
    private LinearLayout miaoshaSection;
    private Button miaoshaCommit;

    // refresh view
    private ImageView refreshView;

    // announcement
    private TextView announcementView;

    /**
     * Parsed server response. It stays null until the first load reaches initView, so click
     * handlers that read it assume the load has finished.
     */
    private EventDetail eventDetail;

    private PopupWindow menuPopup;

    /**
     * Kept in a field so the image dialog opened from the cover picture has an owner beyond the
     * click callback.
     */
    private Dialog dialog;

    /**
     * The countdown before the lucky draw opens. It is replaced on every reload and cancelled in
     * onDestroy so that no timer keeps updating the button after the activity is gone.
     */
    private TimeCount drawTimer;

    private int eventId;

    /**
     * Null until initView classifies the viewer. showMenu treats null the same as
     * ATTENDEE_NOT_JOINED. Values persist across reloads, and initView only moves the status
     * forward, for example from null to ATTENDEE_JOINED.
     */
    private EventStatus eventStatus = null;
    /**
     * Starts true and is switched off by initView when the event is cancelled, the viewer
     * organises it, or the viewer is already a member. Only quitEvent and the quit menu item set
     * it back to true before reloading.
     */
    private boolean canJoin = true;
    /**
     * Loaded from the event detail on each reload and overwritten with the code returned by a
     * successful join; shown by the join-code menu entries.
     */
    private int joinCode = 0;

    /**
     * Created during field initialisation, which runs on the main thread, so the no-argument
     * Handler binds to the main looper. This is what lets the background load touch views safely:
     * initView runs here, never on the loader thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loader puts the body under the key "response". A null value reaches initView,
            // where calling equals on it throws; the catch there swallows the error and the screen
            // keeps its previous content.
            String response = msg.getData().getString("response");
            EventDetailActivity.this.initView(response);
        }

    };

    /**
     * Network fetch for the current eventId. It must run off the UI thread, and each call site
     * starts it with new Thread. Overlapping refreshes are possible, and whichever response
     * arrives last wins.
     */
    Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            logTime();
            String response = RestApiManager.getEventDetail(eventId);
            logTime();
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("response", response);
            msg.setData(data);
            EventDetailActivity.this.handler.sendMessage(msg);
        }

    };

    /**
     * Sends a JOIN action for the current user. The socket notification goes out whether or not
     * the server call succeeded. Only a non-null reply shows the join code and triggers a reload;
     * the reload is what swaps the join button for the member buttons once the server reports
     * membership.
     */
    private void joinEvent() {
        Log.i(TAG, "join event");
        UserEvent userEvent = new UserEvent();
        userEvent.setAction(UserEventType.USER_EVENT_ACTION_JOIN);
        userEvent.setEvent_id(eventId);
        userEvent.setUser_id(Profile.getUser().getId());
        UserEventDetail event = RestApiManager.updateUserEvent(userEvent);
        SocketManager.getManager(activity).userEvent(eventId);

        if (event != null) {
            // The join code comes from the update reply rather than the event detail, so it is
            // available before the reload finishes.
            joinCode = event.getBasic_info().getJoin_code();
            Log.v("TEST1", "code: " + joinCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("参加成功，您的活动号码：" + joinCode);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Reload after the dialog is shown; initView then recalculates canJoin and eventStatus
            // from the server state.
            new Thread(EventDetailActivity.this.loadRunnable).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_detail_show_all:
                Intent intent = new Intent(this, EventAttendeesListActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
                // falls through and hides the comment layout as well
            case R.id.event_detail_tv:
                hideComments();
                break;

            // The description row only gets this listener when initView finds a non-empty
            // description_url, so the URL read here is set.
            case R.id.desc_rl:
                Intent descIntent = new Intent(this, EventDescWebViewActivity.class);
                descIntent.putExtra("url", eventDetail.getBasic_info().getDescription_url());
                startActivity(descIntent);

                break;
            case R.id.detail_join_event:// 参加活动
                Log.v("test", "test!!!" + eventDetail.getBasic_info().getPhone_required());
                // The flag arrives as a string and is compared case-insensitively with "true"; any
                // other value, such as "false" or "1", joins at once without asking for a phone
                // number.
                if (!"true".equals(eventDetail.getBasic_info().getPhone_required().toLowerCase())) {
                    Log.v("test", "test!!!" + Profile.getUser().getPhone());
                    joinEvent();
                    return;
                } else {
                    Log.v("test", "test!!!" + Profile.getUser().getPhone());
                    // A null or empty phone on the profile forces the phone popup. A user who
                    // already has a phone joins directly.
                    if (Profile.getUser().getPhone() == null || Profile.getUser().getPhone().isEmpty()) {
                        // ask for the mobile number before joining
                        PopupWindow window = DialogFactory.getEventMobile(activity, new MyPupupclicklistener() {
                            @Override
                            public void onClick(PopupWindow p, int position) {
                                // Position 1 is the confirm choice of the phone popup. Any other
                                // position just closes it without joining.
                                if (position == 1) {
                                    p.dismiss();
                                    joinEvent();
                                } else {
                                    p.dismiss();
                                }
                            }
                        });
                        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        // Dims the whole decor view while the phone popup is open.
                        getWindow().getDecorView().setAlpha(0.5f);
                    } else {
                        joinEvent();
                    }

                }
                break;
            // Both the comment button in the member bar and the comment counter label open the
            // same comment screen.
            case R.id.add_comments:
            case R.id.comment_tv:
                intent = new Intent(this, EventCommentsActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
                break;
            // The member bar's add-photo button opens the photo screen without the joined extra.
            // The photo counter label below passes the current canJoin value as joined.
            case R.id.add_pics:
                intent = new Intent(this, AddEventPicActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
                break;
            case R.id.picture_tv:// 查看/添加照片
                intent = new Intent(this, AddEventPicActivity.class);
                intent.putExtra("event_id", eventId);
                intent.putExtra("joined", canJoin);
                startActivity(intent);
                break;
            case R.id.invite_friends_join:
                intent = new Intent(this, InviteFriendsActivity.class);
                intent.putExtra("event_id", eventId);

                // Builds the share payload passed to the invite screen from the loaded event. If
                // the event has not loaded yet, the extra is null.
                EventDetail event = this.eventDetail;
                shortEventDetail shortEvent = null;
                if (event != null) {
                    shortEvent = new shortEventDetail();
                    String title = "我是" + Profile.getUser().getName() + ", " + "正在使用ClubZ，" + "邀请你参加活动[" + event.getBasic_info().getTitle() + "]:";
                    String content = event.getBasic_info().getDescription();
                    String url = Constant.EVENT_SHARE_URL + event.getBasic_info().getId();
                    // Falls back to the string "0" when the event has no introduction images;
                    // otherwise the first image name is used.
                    String imageUrl = "0";
                    if (event.getIntroduction_images() != null) {
                        if (event.getIntroduction_images().size() > 0) {
                            imageUrl = event.getIntroduction_images().get(0);
                        }
                    }
                    shortEvent.setEvent_id(eventId);
                    shortEvent.setUrl(url);
                    shortEvent.setTitle(title);
                    shortEvent.setContent(content);
                    shortEvent.setImageUrl(imageUrl);
                }
                intent.putExtra("detail", shortEvent);
                startActivity(intent);
                break;
            case R.id.get_announcement:
                intent = new Intent(this, ViewAnnouncementActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
                break;

            // The ticket button is only inflated when hasActiveTicket found an active or pending
            // ticket, so the ticket list is non-empty on this path. A null entrance id goes to the
            // native booking screen with the basic info.
            case R.id.detail_event_pay:// 获取智能门票
                if (eventDetail.getBasic_info().getEntrance_id() == null) {
                    Intent smartIntent = new Intent(this, BookingActivity.class);
                    smartIntent.putExtra("event", eventDetail.getBasic_info());
                    startActivity(smartIntent);
                } else {
                    // The login signature is the MD5 of the user token, the client type "android",
                    // the current time in milliseconds and a fixed suffix, concatenated in that
                    // order. The same token, type and timestamp are sent alongside it, so the
                    // receiver can rebuild the hash.
                    String userName = Profile.getUser().getToken();
                    String clientType = "android";
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    StringBuffer keyb = new StringBuffer(userName);
                    keyb.append(clientType);
                    keyb.append(timeStamp);
                    keyb.append("BILL_SIGN_KEY_PLACEHOLDER");
                    String token = MD5Utils.md5(keyb.toString());
                    BillLogin billLogin =new BillLogin(userName,clientType,timeStamp,token);
                    // If the billing login fails, nothing happens and no message is shown; the web
                    // booking page opens only after a successful login.
                    boolean result =RestApiManager.billLogin(billLogin);
                    if(result){
                        Intent seatIntent = new Intent(this,ChooseSeatWebview.class);
                        String url = null;
                        // Picks the booking page from the ticket list. With two or more ticket
                        // types, or one type whose event requires verification, the generic page
                        // for the event is used. With one ticket whose entrance id is null or "0",
                        // the no-seat page is used. Otherwise, with one seated ticket, the seat
                        // page is used. The last two are built from the event id and that ticket's
                        // id.
                        if(eventDetail.getTicket_details().size()>1 || (eventDetail.getTicket_details().size()==1 && "true".equals(eventDetail.getBasic_info().getVerify_required()))){
                            url = Constant.ONLINEBOOK_URL_NEW+eventId;
                        }else if(eventDetail.getTicket_details().size()==1 && (eventDetail.getTicket_details().get(0).getEntrance_id() == null || "0".equals(eventDetail.getTicket_details().get(0).getEntrance_id()))){
                            url = String.format(Constant.ONLINEBOOK_URL_NOSEAT, eventId,eventDetail.getTicket_details().get(0).getId());
                        }else{
                            url = String.format(Constant.ONLINEBOOK_URL_SEAT, eventId,eventDetail.getTicket_details().get(0).getId());
                        }
                        seatIntent.putExtra("webview_url", url);
                        seatIntent.putExtra("eventId", eventId);
                        seatIntent.putExtra("webview_name", "购票");
                        startActivity(seatIntent);
                    }
                }
                break;
            case R.id.event_detail_miaosha_commit:
                // Only members may draw; non-members get an alert and no request is sent.
                if (!eventDetail.is_member()) {
                    Utils.showAlert(this, "你没有加入该活动，不能参与秒杀！");
                } else {
                    // The draw id comes from the loaded draw. The button only reacts here once
                    // setLuckyDraw has made it clickable during the open window.
                    SimpleResponse response = RestApiManager.luckyDraw(eventId, eventDetail.getDraw().getBasic_info().getId());
                    // A win permanently greys and disables the button for this screen. A later
                    // reload repaints it from the user's draw result instead.
                    if (response.isSuccess()) {
                        Utils.showAlert(this, "恭喜您，抢到了!");
                        miaoshaCommit.setText("恭喜您，中奖了!");
                        miaoshaCommit.setClickable(false);
                        miaoshaCommit.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    } else {
                        // Codes 201 and 203 are final outcomes: the server message is shown and
                        // also becomes the button text, and the button is disabled.
                        if (response.getCode() == 201 || response.getCode() == 203) {
                            Utils.showAlert(this, response.getMsg());
                            miaoshaCommit.setText(response.getMsg());
                            miaoshaCommit.setClickable(false);
                            miaoshaCommit.setBackgroundColor(getResources().getColor(R.color.light_gray));
                        } else if (response.getCode() == 204 || response.getCode() == 205) {
                            Utils.showAlert(this, "系统繁忙，请重新再试！");
                        } else if (response.getCode() == 202) {
                            Utils.showAlert(this, "秒杀还未开始，请稍后再试");
                        }

                    }
                }
                break;
            case R.id.event_detail_refresh:
                // The toast appears as soon as the thread starts, before the reload has returned.
                new Thread(loadRunnable).start();
                Toast.makeText(this, "刷新成功!", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

    }


    /**
     * INVISIBLE keeps the comment area's space in the layout, unlike GONE.
     */
    private void hideComments() {
        this.findViewById(R.id.comment_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "State is saved");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "State is restored");
    }

    @Override
    protected void onDestroy() {
        // Stops the draw countdown before teardown so it cannot keep writing to the button after
        // the activity is destroyed.
        if (drawTimer != null) {
            drawTimer.cancel();
        }
        super.onDestroy();
    }

    private void dismissMenu() {
        // Guards against both a menu never built and one already closed, so it can be called
        // freely from every menu action and from initView.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Builds the popup once and reuses it. initView sets menuPopup to null on each reload, so the
     * entries follow the latest eventStatus.
     */
    private void showMenu() {
        if (menuPopup == null) {
            // A null status or ATTENDEE_NOT_JOINED gives only share and report. The position
            // numbers in each listener must match the order of its label array.
            if (eventStatus == null || eventStatus == EventStatus.ATTENDEE_NOT_JOINED) {
                menuPopup = DialogFactory.getListItemPupup(this, new String[]{"分享", "举报"}, new MyPupupclicklistener() {
                    @Override
                    public void onClick(PopupWindow p, int position) {
                        dismissMenu();
                        switch (position) {
                            case 0:
                                share();
                                break;
                            case 1:
                                report();
                                break;
                        }
                    }
                });
            } else if (eventStatus == EventStatus.ATTENDEE_JOINED) {
                // Joined attendees get join code, share, quit and report, in that order.
                menuPopup = DialogFactory.getListItemPupup(this, new String[]{"活动号码", "分享", "退出", "举报"}, new MyPupupclicklistener() {
                    @Override
                    public void onClick(PopupWindow p, int position) {
                        dismissMenu();
                        switch (position) {
                            case 0:
                                showJoinCode();
                                break;
                            case 1:
                                share();
                                break;
                            case 2:
                                quitEvent();
                                break;
                            case 3:
                                report();
                                break;
                        }
                    }
                });
            } else {
                // Any other status, ORGANIZER or CANCELLED, gets share, edit, cancel and report. A
                // cancelled event therefore still offers edit and cancel.
                menuPopup = DialogFactory.getListItemPupup(this, new String[]{"分享", "编辑", "取消", "举报"}, new MyPupupclicklistener() {
                    @Override
                    public void onClick(PopupWindow p, int position) {
                        dismissMenu();
                        switch (position) {
                            case 0:
                                share();
                                break;
                            case 1:
                                editEvent();
                                break;
                            case 2:
                                cancelEvent();
                                break;
                            case 3:
                                report();
                                break;
                        }
                    }
                });
            }
        }
        // Anchored under the header menu icon.
        menuPopup.showAsDropDown(headMenu);
    }

    /**
     * Wires the header bar: back finishes the activity and the menu icon opens showMenu.
     */
    private void initTabs() {
        ImageView backImage = (ImageView) findViewById(R.id.back);
        this.headTextView = (TextView) findViewById(R.id.head);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headTextView.setText("活动详情");
        headMenu = (ImageView) findViewById(R.id.head_menu);
        headMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        this.orderTab = (TextView) findViewById(R.id.event_detail_tab_order);
        this.eventTab = (TextView) findViewById(R.id.event_detail_tab_event);

        this.orderTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two tab handlers only swap border drawables and text colours; neither
                // changes any other content on screen.
                orderTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_on));
                orderTab.setTextColor(Color.BLACK);
                eventTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_off));
                eventTab.setTextColor(Color.WHITE);
            }
        });

        this.eventTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_on_2));
                eventTab.setTextColor(Color.BLACK);
                orderTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_off_2));
                orderTab.setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; every view field is looked up from
        // it.
        setContentView(R.layout.event_detail);

        activity = this;
        initTabs();

        // The event id arrives as a String extra named "id". A missing or non-numeric value makes
        // parseInt throw and the activity fails to start.
        String id = getIntent().getStringExtra("id");
        eventId = Integer.parseInt(id);

        eventTitle = (TextView) findViewById(R.id.eventTitle);

        eventTitleImage = (ImageView) findViewById(R.id.eventTitleImage);
        // Placeholder cover shown until initView loads the first introduction image.
        eventTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.default_background));

        organizerLayout = (RelativeLayout) findViewById(R.id.event_detail_organizer);
        organizerName = (TextView) findViewById(R.id.organizerName);
        organizerImage = (ImageView) findViewById(R.id.organizerImage);

        eventLocation = (TextView) findViewById(R.id.event_location);
        eventDate = (TextView) findViewById(R.id.event_date);
        eventContact = (TextView) findViewById(R.id.event_contact);

        showAllView = (TextView) findViewById(R.id.event_detail_show_all);
        showAllView.setOnClickListener(this);

        eventDesc = (TextView) findViewById(R.id.event_detail);
        descLayout = (RelativeLayout) findViewById(R.id.desc_rl);

        candidatesTag = (TextView) findViewById(R.id.event_candidates_tag);

        contactSection = (LinearLayout) findViewById(R.id.event_contact_section);

        miaoshaSection = (LinearLayout) findViewById(R.id.event_detail_miaosha_setion);
        miaoshaCommit = (Button) findViewById(R.id.event_detail_miaosha_commit);
        miaoshaCommit.setOnClickListener(this);

        refreshView = (ImageView) findViewById(R.id.event_detail_refresh);
        refreshView.setOnClickListener(this);

        announcementView = (TextView) findViewById(R.id.get_announcement);
        announcementView.setOnClickListener(this);

        // Done before the first load so the header and options menus behave the same on devices
        // with a hardware menu key.
        this.disablePermanentMenuKey();
        ((TextView) this.findViewById(R.id.event_detail_tv)).setOnClickListener(this);
        commentTv = (TextView) this.findViewById(R.id.comment_tv);
        commentTv.setOnClickListener(this);
        pictureTv = (TextView) this.findViewById(R.id.picture_tv);
        pictureTv.setOnClickListener(this);
        // Started last because initView writes to the view fields bound above; starting earlier
        // could let the response arrive before they are set.
        new Thread(loadRunnable).start();
    }

    /**
     * Uses reflection to set the private static sHasPermanentMenuKey flag of ViewConfiguration to
     * false, so the platform acts as if there were no hardware menu key. If the field does not
     * exist, getDeclaredField throws and the catch only logs, leaving the behaviour unchanged.
     */
    private void disablePermanentMenuKey() {
        try {
            // 取得ViewConfiguration
            ViewConfiguration mViewConfiguration = ViewConfiguration.get(this);

            Field sHasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (sHasPermanentMenuKey != null) {
                sHasPermanentMenuKey.setAccessible(true);
                sHasPermanentMenuKey.setBoolean(mViewConfiguration, false);
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Shows whatever joinCode currently holds; before any load or join it is 0.
     */
    private void showJoinCode() {
        Log.i(TAG, "show join code");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的活动号码：" + joinCode);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends QUIT for the current user and notifies the socket. Only a non-null reply resets
     * canJoin so that initView can offer the join button again once the reload arrives.
     */
    private void quitEvent() {
        Log.i(TAG, "quit event");
        UserEvent userEvent = new UserEvent();
        userEvent.setAction(UserEventType.USER_EVENT_ACTION_QUIT);
        userEvent.setEvent_id(eventId);
        userEvent.setUser_id(Profile.getUser().getId());
        UserEventDetail event = RestApiManager.updateUserEvent(userEvent);
        SocketManager.getManager(this).userEvent(eventId);
        if (event != null) {
            canJoin = true;
            new Thread(loadRunnable).start();
        }
    }

    /**
     * Sends CANCEL for the event. A non-null reply turns canJoin off; the reload then usually sets
     * CANCELLED from the server status and shows the cancelled bar.
     */
    private void cancelEvent() {
        Log.i(TAG, "cancel event");
        UserEvent userEvent = new UserEvent();
        userEvent.setAction(UserEventType.USER_EVENT_ACTION_CANCEL);
        userEvent.setEvent_id(eventId);
        userEvent.setUser_id(Profile.getUser().getId());
        UserEventDetail event = RestApiManager.updateUserEvent(userEvent);
        SocketManager.getManager(this).userEvent(eventId);
        if (event != null) {
            canJoin = false;
            new Thread(loadRunnable).start();
        }

    }

    private void share() {
        shareEvent();
    }

    private void report() {
        // The labels are shown in the popup, and the chosen position indexes back into this same
        // array to fill the report reason, so both must keep the same order.
        final String[] reasons = {"色情", "欺诈骗钱", "广告骚扰", "敏感信息"};
        PopupWindow window = DialogFactory.getReportPupup(this, reasons, new MyPupupclicklistener() {
            @Override
            public void onClick(PopupWindow p, int position) {
                ReportRequest request = new ReportRequest();
                request.setObject_id(eventId);
                request.setObject_type("event");
                request.setUser_id(Profile.getUser().getId());
                request.setReason(reasons[position]);
                if (RestApiManager.report(request)) {
                    Toast.makeText(getWindow().getContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    p.dismiss();
                } else {
                    Toast.makeText(getWindow().getContext(), "举报失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the window behind the report popup. The dismiss listener below restores full
        // opacity however the popup closes.
        backgroundAlpha(0.5f);
        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the activity's whole window through its layout params, from 0.0
     * (transparent) to 1.0 (opaque). A caller that dims must restore 1f itself.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void editEvent() {
        Log.i(TAG, "edit event");
        Intent editEvent = new Intent(this, CreateEventActivity.class);
        editEvent.putExtra("event_id", eventId);
        startActivity(editEvent);
    }

    /**
     * Options-menu version of the popup actions, repeating the cancel, edit, join-code and quit
     * logic inline. The result of super is always returned, even for handled items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // same as back button
                finish();
                break;
            case R.id.detail_cancel: // cancel event
                Log.i(TAG, "cancel event");
                UserEvent userEvent = new UserEvent();
                userEvent.setAction(UserEventType.USER_EVENT_ACTION_CANCEL);
                userEvent.setEvent_id(eventId);
                userEvent.setUser_id(Profile.getUser().getId());
                UserEventDetail event = RestApiManager.updateUserEvent(userEvent);
                SocketManager.getManager(this).userEvent(eventId);
                if (event != null) {
                    canJoin = false;
                    new Thread(loadRunnable).start();
                }
                break;
            case R.id.detail_share: // share
                shareEvent();
                break;
            case R.id.detail_edit: // edit event
                Log.i(TAG, "edit event");
                Intent editEvent = new Intent(this, CreateEventActivity.class);
                editEvent.putExtra("event_id", eventId);
                startActivity(editEvent);
                break;
            case R.id.detail_join_code: // show join code
                Log.i(TAG, "show join code");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("您的活动号码：" + joinCode);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.detail_quit: // quit event
                Log.i(TAG, "quit event");
                userEvent = new UserEvent();
                userEvent.setAction(UserEventType.USER_EVENT_ACTION_QUIT);
                userEvent.setEvent_id(eventId);
                userEvent.setUser_id(Profile.getUser().getId());
                event = RestApiManager.updateUserEvent(userEvent);
                SocketManager.getManager(EventDetailActivity.this).userEvent(eventId);
                if (event != null) {
                    canJoin = true;
                    new Thread(loadRunnable).start();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a ShareSDK one-key share from the loaded event: title, link to the public share page,
     * a shortened description and an image. Calling it before the first load finishes would use a
     * null eventDetail.
     */
    private void shareEvent() {
        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(eventDetail.getBasic_info().getTitle());
        oks.setTitleUrl(Constant.EVENT_SHARE_URL + eventDetail.getBasic_info().getId());
        // shortened description, or a default text when there is none
        String content = eventDetail.getBasic_info().getDescription();
        // An empty or missing description is replaced by a fixed prompt. Descriptions longer than
        // 100 chars are cut by Utils.substring with limit 100 and UTF-8, and then "..." is
        // appended.
        if (content == null || content.isEmpty()) {
            content = "点击查看精彩活动内容！";
        } else {
            if (content != null) {
                if (content.length() > 100) {
                    try {
                        content = Utils.substring(content, 100, "UTF-8") + "...";
                    } catch (Exception e) {
                        // If shortening throws, the fixed prompt is used instead of the raw long
                        // text.
                        Log.v(TAG, "Convert to UTF-8 error!!");
                        content = "点击查看精彩活动内容！";
                    }
                }
            }
        }
        oks.setText(content);
        // share the cached cover image, or the app logo
        if (eventDetail.getIntroduction_images() != null && eventDetail.getIntroduction_images().size() > 0) {
            String img = eventDetail.getIntroduction_images().get(0);
            String url = Constant.IMAGE_SERVICE_URL + img;
            File shareImgPath = BaseViewAdapter.getImageLoader().getDiscCache().get(url);
            String shareImgPathStr = shareImgPath.getPath();
            Log.v("!!!!!!", shareImgPathStr);
            oks.setImagePath(shareImgPathStr);
        } else {
            // Without introduction images, the app logo is written to or found at a local path and
            // shared instead.
            String localPath = DrawableUtils.getBitmapLocalPath(R.drawable.app_logo, activity);
            oks.setImagePath(localPath);
        }
        oks.setUrl(Constant.EVENT_SHARE_URL + eventDetail.getBasic_info().getId());
        oks.setSite(getString(R.string.app_name));

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Initial view from server response
     *
     * @param response
     */
    protected void initView(String response) {
        // The whole rebuild sits in one try block, so any missing field in the response stops the
        // update partway and only logs the error; views already updated keep their new values.
        try {
            // An empty JSON array is how an empty reply is detected; the previous screen stays as
            // it is.
            if (response.equals("[]")) {
                return;
            }
            eventDetail = JSON.parseObject(response, EventDetail.class);
            Log.v("TEST", response);
            // Refreshes joinCode from the event itself so the join-code menu entry works after a
            // reload without a new join.
            joinCode = eventDetail.getJoin_code();
            Log.v("TEST", "code: " + joinCode);
            headTextView.setText(eventDetail.getBasic_info().getTitle());
            ImageView vImage = (ImageView) this.findViewById(R.id.v);
            // The organizer badge is chosen by level name. Unknown or missing levels clear the
            // badge, so a recycled reload never keeps an old badge.
            if (eventDetail.getOrganizer().getLevel() != null && "大v".equals(eventDetail.getOrganizer().getLevel().getName())) {
                vImage.setBackgroundResource(R.drawable.big_v);
            } else if (eventDetail.getOrganizer().getLevel() != null && "小v".equals(eventDetail.getOrganizer().getLevel().getName())) {
                vImage.setBackgroundResource(R.drawable.small_v);
            } else {
                vImage.setBackgroundDrawable(null);
            }

            eventLocation.setText(eventDetail.getBasic_info().getLocation());
            eventDate.setText(DateUtil.formateDate(eventDetail.getBasic_info().getStart_time()) + " - " + DateUtil.formateDate(eventDetail.getBasic_info().getEnd_time()));

            // With no contact, the whole contact row is hidden. It is never made visible again on
            // a later reload.
            if (eventDetail.getBasic_info().getContact() != null && !eventDetail.getBasic_info().getContact().isEmpty()) {
                eventContact.setText(eventDetail.getBasic_info().getContact());
            } else {
                contactSection.setVisibility(View.GONE);
            }

            eventDesc.setText(eventDetail.getBasic_info().getDescription());
            // The arrow and click listener on the description row appear only when there is a
            // description URL for onClick to open.
            if (eventDetail.getBasic_info().getDescription_url() != null && !"".equals(eventDetail.getBasic_info().getDescription_url())) {
                findViewById(R.id.desc_right).setVisibility(View.VISIBLE);
                descLayout.setOnClickListener(this);
            } else {
                findViewById(R.id.desc_right).setVisibility(View.GONE);
            }

            commentTv.setText(getString(R.string.comment) + "(" + eventDetail.getComment_count() + ")");
            pictureTv.setText(getString(R.string.image) + "(" + eventDetail.getPhoto_count() + ")");

            List<User> attendees = eventDetail.getAttendee();
            candidatesTag.setText(getString(R.string.has_attended) + "(" + eventDetail.getAttendee_count() + ")");

            HorizontalImageScroller attendeesView = (HorizontalImageScroller) findViewById(R.id.attendees);
            // A new adapter is made on every reload from the attendee list in the response.
            AttendeeAdapter adapter = new AttendeeAdapter(this, attendees);
            attendeesView.setAdapter(adapter);

            organizerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the organizer profile by action string rather than by class, passing
                    // the organizer id.
                    Intent userIntent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                    userIntent.putExtra("user_id", eventDetail.getOrganizer().getId());
                    startActivity(userIntent);
                }
            });

            // Classification runs in priority order. Cancelled wins over organizer, and organizer
            // wins over member. A member only has canJoin cleared here, and the status is settled
            // in the button section below.
            if (eventDetail.getBasic_info().getStatus() != null && eventDetail.getBasic_info().getStatus().equalsIgnoreCase("cancelled")) {
                canJoin = false;
                eventStatus = EventStatus.CANCELLED;
            } else if (eventDetail.getOrganizer().getId() == Profile.getUser().getId()) {
                canJoin = false;
                eventStatus = EventStatus.ORGANIZER;
            } else if (eventDetail.is_member()) {
                canJoin = false;
            }

            // Closes and drops the cached menu so the next showMenu builds entries for the status
            // computed above.
            dismissMenu();
            menuPopup = null;
            LinearLayout btnLay = (LinearLayout) this.findViewById(R.id.detailBtn);
            // The bottom bar is emptied before exactly one button layout, or none, is added for
            // the current state.
            btnLay.removeAllViews();
            // Sets the entrance id to "2" on every load. In onClick this makes the ticket button
            // skip the native booking screen and take the billing-login path.
            eventDetail.getBasic_info().setEntrance_id("2");
            // Ticket sales take precedence: when any ticket is active or pending, only the
            // purchase button is shown, whatever canJoin and eventStatus say.
            if (hasActiveTicket(eventDetail)) {
                LayoutInflater mInflater = this.getLayoutInflater();
                View buttonLayout = mInflater.inflate(R.layout.pay_event_btn, null);
                buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                Button smartTicket = (Button) buttonLayout.findViewById(R.id.detail_event_pay);
                smartTicket.setText("购票");
                smartTicket.setOnClickListener(this);
                btnLay.addView(buttonLayout);
            } else {
                if (canJoin) {
                    // Compared with the device clock here, unlike the lucky draw, which uses the
                    // server time from the response.
                    long t = System.currentTimeMillis();
                    Date end_time = eventDetail.getBasic_info().getEnd_time();
                    Date deadline = eventDetail.getBasic_info().getDeadline();
                    // Choices for a joinable event, assuming deadline 10:00 and end 18:00: at
                    // 09:00 the join button is shown; at 12:00 the expired button (past deadline,
                    // not ended); at 19:00 the ended button. If a date needed by a branch is null,
                    // for example no end time and a passed deadline, no branch matches and the bar
                    // stays empty.
                    if (deadline == null && end_time == null) {
                        // no dates, no button
                    } else if (end_time != null && deadline != null && t <= end_time.getTime() && t >= deadline.getTime()) {
                        LayoutInflater mInflater = this.getLayoutInflater();
                        View buttonLayout = mInflater.inflate(R.layout.event_expired_btn, null);
                        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        buttonLayout.findViewById(R.id.event_expired_button).setOnClickListener(this);
                        btnLay.addView(buttonLayout);
                    } else if (end_time != null && t > end_time.getTime()) {
                        LayoutInflater mInflater = this.getLayoutInflater();
                        View buttonLayout = mInflater.inflate(R.layout.event_ended_btn, null);
                        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        buttonLayout.findViewById(R.id.event_ended_button).setOnClickListener(this);
                        btnLay.addView(buttonLayout);
                    } else if (deadline != null && (t < deadline.getTime())) {
                        // Only this branch marks the viewer as ATTENDEE_NOT_JOINED, so that the
                        // menu offers just share and report.
                        eventStatus = EventStatus.ATTENDEE_NOT_JOINED;
                        LayoutInflater mInflater = this.getLayoutInflater();
                        View buttonLayout = mInflater.inflate(R.layout.join_event_btn, null);
                        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        buttonLayout.findViewById(R.id.detail_join_event).setOnClickListener(this);
                        btnLay.addView(buttonLayout);
                    }
                } else {
                    // A cancelled event shows a bar with no click listener.
                    if (eventStatus == EventStatus.CANCELLED) {
                        LayoutInflater mInflater = this.getLayoutInflater();
                        View buttonLayout = mInflater.inflate(R.layout.event_cancelled_btn, null);
                        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        btnLay.addView(buttonLayout);
                    } else {
                        // Members and organizers share the comment, photo and invite bar. A member
                        // with no status yet becomes ATTENDEE_JOINED, while ORGANIZER is left as
                        // it is.
                        if (eventStatus == null || eventStatus == EventStatus.ATTENDEE_NOT_JOINED) {
                            eventStatus = EventStatus.ATTENDEE_JOINED;
                        }
                        LayoutInflater mInflater = this.getLayoutInflater();
                        View buttonLayout = mInflater.inflate(R.layout.add_event_resource_btn, null);
                        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

                        // init buttonLayout
                        buttonLayout.findViewById(R.id.add_comments).setOnClickListener(this);
                        buttonLayout.findViewById(R.id.add_pics).setOnClickListener(this);
                        buttonLayout.findViewById(R.id.invite_friends_join).setOnClickListener(this);
                        btnLay.addView(buttonLayout);
                    }
                }
            }

            // Its own try block, so a bad draw start time or missing draw field only logs and
            // still lets the announcement, images and organizer be filled in.
            try {
                this.setLuckyDraw();
            } catch (Exception e) {
                Log.e("Draw initial error", "" + e.getMessage());
            }

            this.setAnnouncement();

            List<String> imageList = eventDetail.getIntroduction_images();
            // The cover loads the first introduction image. Its full URL is kept in the view tag,
            // and the click handler reads the tag back to open the enlarged image.
            if (imageList != null && imageList.size() != 0) {
                BaseViewAdapter.loadBitmap(eventTitleImage, Constant.IMAGE_SERVICE_URL + imageList.get(0), null);
                eventTitleImage.setTag(Constant.IMAGE_SERVICE_URL + imageList.get(0));

                eventTitleImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the URL from the tag and cannot be closed by touching
                        // outside it.
                        dialog = new SimpleImageViewDialog(EventDetailActivity.this, R.style.SimpleImageViewDialog, (String) v.getTag());
                        dialog.closeOptionsMenu();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
            }

            organizerName.setText(eventDetail.getOrganizer().getName());
            String img = eventDetail.getOrganizer().getImage();
            // A name containing "http" anywhere is used as a full URL; otherwise it is treated as
            // a file name on the image service. A null image leaves the current picture.
            if (img != null) {
                if (img.toLowerCase().contains("http")) {
                    BaseViewAdapter.loadBitmap(organizerImage, img, null);
                } else {
                    BaseViewAdapter.loadBitmap(organizerImage, Constant.IMAGE_SERVICE_URL + img, null);
                }
            }

            if (eventStatus != null && eventStatus != EventStatus.ATTENDEE_NOT_JOINED) {
                headMenu.setVisibility(View.VISIBLE);
            }else{
                headMenu.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Error when update view: " + e);
        }
    }

    /**
     * True when at least one ticket has status "active" or "pending". A null event or ticket list,
     * or only other statuses, give false.
     */
    private boolean hasActiveTicket(EventDetail event) {
        if (event != null && event.getTicket_details() != null) {
            for (TicketDetail detail : event.getTicket_details()) {
                if (("active".equals(detail.getStatus()) || "pending".equals(detail.getStatus()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the lucky-draw section. It either hides it, shows the user's past result, shows ended,
     * starts a countdown, or enables the button. Timing uses the server time from the response, so
     * a wrong device clock does not shift the window.
     */
    protected void setLuckyDraw() throws ParseException {
        // No draw in the response hides the whole section. The early return in the next branch is
        // what makes it reappear on a later reload.
        if (eventDetail.getDraw() == null) {
            miaoshaSection.setVisibility(View.GONE);
        } else {
            miaoshaSection.setVisibility(View.VISIBLE);
            TextView draw_title = (TextView) findViewById(R.id.event_detail_miaosha_title);
            TextView draw_detail = (TextView) findViewById(R.id.event_detail_miaosha_detail);

            draw_title.setText("活动秒杀 - 奖品：" + eventDetail.getDraw().getBasic_info().getTitle());

            draw_detail.setText(eventDetail.getDraw().getBasic_info().getDescription());

            Log.v("draw status: ", "" + eventDetail.getDraw().getBasic_info().getStatus());
            Log.v("create_time", "" + eventDetail.getDraw().getBasic_info().getCreate_time());
            // Without any draw info for this user, the button depends on the draw status and
            // timing. With draw info, it only shows the stored win or loss.
            if (eventDetail.getDraw().getUser_draw_info() == null) {
                if ("finish".equals(eventDetail.getDraw().getBasic_info().getStatus())) {
                    miaoshaCommit.setText("秒杀活动已结束");
                    miaoshaCommit.setClickable(false);
                    miaoshaCommit.setBackgroundColor(getResources().getColor(R.color.light_gray));
                } else {
                    long systemCurTime = eventDetail.getServer_current_time();
                    Date cur_date = new Date(systemCurTime);
                    // The start time is a string in this pattern, parsed in the device's default
                    // time zone. A malformed value throws ParseException to the caller, which logs
                    // and skips the rest of the draw setup.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    Date start_time = sdf.parse(eventDetail.getDraw().getBasic_info().getStart_time());
                    Log.v("system time", cur_date.getTime() + " " + systemCurTime);

                    // A start equal to the server time counts as started. The end time is already
                    // a Date and is compared the same way, so an end equal to now counts as ended.
                    boolean startFlag = start_time.compareTo(cur_date) <= 0 ? true : false;
                    boolean endFlag = eventDetail.getDraw().getBasic_info().getEnd_time().compareTo(cur_date) <= 0 ? true : false;

                    if (!startFlag) {// still not start
                        Log.v("start_time", "" + eventDetail.getDraw().getBasic_info().getStart_time());

                        // Milliseconds to go, measured from server time. Example: server 12:00:00
                        // and start 12:05:00 give 300000, and the timer gets 299000 with a 1000 ms
                        // tick. Any earlier timer is cancelled first so two countdowns never drive
                        // the button.
                        long miaoshaRestTime = start_time.getTime() - systemCurTime;
                        if (drawTimer != null) {
                            drawTimer.cancel();
                        }
                        drawTimer = new TimeCount(miaoshaRestTime - 1000, 1000, miaoshaCommit);
                        drawTimer.start();
                        logTime();
                    } else if (startFlag && !endFlag) {// is in progress
                        miaoshaCommit.setText("秒杀！");
                        miaoshaCommit.setClickable(true);
                    } else if (endFlag) {// finished
                        miaoshaCommit.setText("秒杀活动已结束");
                        miaoshaCommit.setClickable(false);
                        miaoshaCommit.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    }
                }
            } else {
                // A result of 1 marks a win; any other value is shown as a loss. The button stays
                // disabled either way.
                if (eventDetail.getDraw().getUser_draw_info().getResult() == 1) {
                    miaoshaCommit.setText("恭喜您，中奖了!");
                    miaoshaCommit.setClickable(false);
                    miaoshaCommit.setBackgroundColor(getResources().getColor(R.color.blue));
                } else {
                    miaoshaCommit.setText("很遗憾，您没有抢到");
                    miaoshaCommit.setClickable(false);
                    miaoshaCommit.setBackgroundColor(getResources().getColor(R.color.light_gray));
                }
            }
        }
    }

    protected void setAnnouncement() {
        // The section is only ever made visible here. A response without an announcement leaves
        // whatever the layout or an earlier reload set.
        if (eventDetail.getLatest_announcement() != null) {
            LinearLayout announceSection = (LinearLayout) findViewById(R.id.event_detail_announce_section);
            TextView latestAnnounceView = (TextView) findViewById(R.id.event_detail_latest_announce);
            View line = findViewById(R.id.event_detail_announce_line);
            announceSection.setVisibility(View.VISIBLE);
            latestAnnounceView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            latestAnnounceView.setText(eventDetail.getLatest_announcement().getContent());
        }

    }

    int counter = 0;

    private void logTime() {
        System.out.println(counter + "-------------" + System.currentTimeMillis());
    }

    /**
     * Supplies attendee avatars and names to the horizontal scroller. It holds the list passed in
     * by initView and does not copy it.
     */
    class AttendeeAdapter extends BaseAdapter {

        private Context context;
        private List<User> attendees;

        AttendeeAdapter(Context context, List<User> attendees) {
            this.context = context;
            this.attendees = attendees;
        }

        @Override
        public int getCount() {
            // Throws when the response had no attendee list; the error is caught in initView after
            // the adapter is set.
            return attendees.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the user; callers get the user id from the row's
            // tag instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated from the attendee layout only when no recycled view is offered.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                v = vi.inflate(R.layout.attendee, null);
            }

            ImageView attendeeImage = (ImageView) v.findViewById(R.id.attendeeImage);
            TextView attendeeName = (TextView) v.findViewById(R.id.attendeeName);

            User attendee = attendees.get(position);
            String imgName = attendee.getImage();
            // Blank or missing image names skip loading. Names that do not start with "http" (any
            // case) are prefixed with the image service URL.
            if (imgName != null && imgName.trim().length() != 0) {
                String url = imgName;
                if (!(url.toLowerCase().startsWith("http"))) {
                    url = Constant.IMAGE_SERVICE_URL + url;
                }

                Log.v("test_image", url);
                BaseViewAdapter.loadBitmap(attendeeImage, url, null);
            }
            attendeeName.setText(attendee.getName());
            // The user id is stored on the row so the click listener can open that user's profile
            // without keeping a reference to the list.
            v.setTag(attendee.getId());
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        Intent intent = new Intent(EventDetailActivity.this, UserProfileActivity.class);
                        intent.putExtra("user_id", ((Integer) v.getTag()).intValue());
                        EventDetailActivity.this.startActivity(intent);
                    }
                }
            });

            return v;
        }

    }

}
