/*
 * Shows one event's detail screen, with two tabs that switch between an order fragment and an info
 * fragment in one container, and a header menu whose items depend on how the user relates to the
 * event. onCreate reads the event id, binds the views, adds both fragments and starts a worker
 * thread that fetches the event detail. The handler brings the response back to the main thread,
 * where onEventLoaded parses it, passes it to the info fragment and sets the status that showMenu
 * uses. Quit and cancel send an update request and a socket notice, then refetch through the same
 * runnable. shareEvent reads eventDetail, which only a successful load sets.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.event.enumm.EventStatus;
import com.obvotor.meetup.event.fragment.EventDetailInfoFragment;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.ReportRequest;
import com.obvotor.meetup.model.UserEvent;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.model.UserEventType;
import com.obvotor.meetup.order.EventDetailOrderFragment;
import com.obvotor.meetup.util.DrawableUtils;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventDetailNewActivity extends FragmentActivity {

    /**
     * Static, so the fragments read it too. Set from the intent in onCreate and again in
     * onResume, so it holds the event of the screen in front.
     */
    public static int eventID;
    /**
     * The cached header menu. Null means showMenu builds it again on its next call.
     */
    private PopupWindow popupWindow;
    /**
     * Set to this in onCreate and used as the context for dialogs, popups and the window alpha.
     */
    private Activity activity;
    private ImageView headMenuView;
    private TextView tabOrderView;
    private TextView tabEventView;

    /**
     * Null until the first response that is not empty has been parsed.
     */
    private EventDetail eventDetail;
    private EventDetailOrderFragment orderFragment;
    private EventDetailInfoFragment infoFragment;
    /**
     * Null until a load has finished. showMenu treats null like ATTENDEE_NOT_JOINED.
     */
    private EventStatus eventStatus = null;
    /**
     * False for a cancelled event, for the organizer and for a member; true otherwise. Quit and
     * cancel also set it before they reload.
     */
    private boolean canJoin = true;
    /**
     * Copied from the detail on each load and shown by the join-code dialog; it is 0 before any
     * load.
     */
    private int joinCode = 0;
    /**
     * Taken from the boolean "showOrder" extra. It chooses which tab is visible first.
     */
    private boolean showOrderTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_title);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // The id arrives as a string extra under "eventId". If it is missing or not numeric,
        // parseInt throws and the screen fails to open.
        eventID = Integer.parseInt(data.getString("eventId"));
        showOrderTab = getIntent().getBooleanExtra("showOrder", false);
        activity = this;
        // Order matters here. addFragments styles the tab views, so bindViews must run first.
        // infoFragment must exist before the response arrives, because onEventLoaded calls
        // initView on it.
        bindViews();
        addFragments();
        initDate();
    }

    @Override
    public void onResume() {
        // Read again because eventID is static and may have been overwritten by another instance
        // of this activity opened on top of this one.
        eventID = Integer.parseInt(getIntent().getExtras().getString("eventId"));
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs off the main thread and reads the static eventID when it runs, so a refetch uses the
     * current id. The raw response goes to the handler under the key "response" so that parsing
     * and view updates happen on the handler's thread.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            String response = RestApiManager.getEventDetail(eventID);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("response", response);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    };

    /**
     * Each call starts a new thread. Several loads can overlap, and the last response to reach the
     * handler wins.
     */
    public void initDate() {
        new Thread(loadRunnable).start();
    }

    /**
     * Both fragments go into the same container, and only one is visible at a time, through hide
     * and show. The order tab uses the plain on/off drawables and the event tab the _2 pair, as in
     * the click handlers. The selected tab gets black text and the other gets white.
     */
    private void addFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        orderFragment = new EventDetailOrderFragment();
        infoFragment = new EventDetailInfoFragment();
        // Gives the info fragment a reference back to this activity.
        infoFragment.setDetailNewActivity(EventDetailNewActivity.this);
        transaction.add(R.id.event_detail_body, orderFragment);
        transaction.add(R.id.event_detail_body, infoFragment);
        if (showOrderTab) {
            transaction.hide(infoFragment);
            transaction.show(orderFragment);
            tabOrderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_on));
            tabOrderView.setTextColor(Color.BLACK);
            tabEventView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_off));
            tabEventView.setTextColor(Color.WHITE);
        } else {
            transaction.hide(orderFragment);
            transaction.show(infoFragment);
            tabEventView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_on_2));
            tabEventView.setTextColor(Color.BLACK);
            tabOrderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_off_2));
            tabOrderView.setTextColor(Color.WHITE);
        }
        transaction.commit();
    }

    private void bindViews() {
        ImageView backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        headMenuView = (ImageView) findViewById(R.id.head_menu);
        headMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        tabOrderView = (TextView) findViewById(R.id.event_detail_tab_order);
        tabEventView = (TextView) findViewById(R.id.event_detail_tab_event);

        // Restyles both tabs first, then shows the order fragment. Since addFragments always
        // creates both fragments, the else branch is the one that normally runs; the first branch
        // recreates the fragment only if the field is null.
        tabOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabOrderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_on));
                tabOrderView.setTextColor(Color.BLACK);
                tabEventView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_off));
                tabEventView.setTextColor(Color.WHITE);

                if (orderFragment == null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    orderFragment = new EventDetailOrderFragment();
                    transaction.add(R.id.event_detail_body, orderFragment);
                    if (null != infoFragment) {
                        transaction.hide(infoFragment);
                    }
                    transaction.show(orderFragment);
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (null != infoFragment) {
                        transaction.hide(infoFragment);
                    }
                    transaction.show(orderFragment);
                    transaction.commit();
                }
            }
        });

        // Mirrors the order-tab handler: it uses the _2 drawables and shows infoFragment over
        // orderFragment.
        tabEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabEventView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_on_2));
                tabEventView.setTextColor(Color.BLACK);
                tabOrderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_off_2));
                tabOrderView.setTextColor(Color.WHITE);

                if (infoFragment == null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    infoFragment = new EventDetailInfoFragment();
                    transaction.add(R.id.event_detail_body, infoFragment);
                    if (null != orderFragment) {
                        transaction.hide(orderFragment);
                    }
                    transaction.show(infoFragment);
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (null != orderFragment) {
                        transaction.hide(orderFragment);
                    }
                    transaction.show(infoFragment);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * A null response or the literal "[]" counts as no event. State and popup stay as they were,
     * and the menu icon stays hidden if no load has succeeded yet.
     */
    private void onEventLoaded(String response) {
        if (null == response || response.equals("[]")) {
            return;
        }
        // The menu items depend on the status about to be recomputed, so the cached popup is
        // dropped and rebuilt on the next tap.
        resetPopup();

        eventDetail = JSON.parseObject(response, EventDetail.class);
        infoFragment.initView(eventDetail);
        joinCode = eventDetail.getJoin_code();

        // The checks run in order. A cancelled status wins over everything else, then organizer,
        // then member. For example, an organizer viewing a cancelled event gets CANCELLED, and
        // "Cancelled" matches because the comparison ignores case.
        if (eventDetail.getBasic_info().getStatus() != null &&
                eventDetail.getBasic_info().getStatus().equalsIgnoreCase("cancelled")) {
            canJoin = false;
            eventStatus = EventStatus.CANCELLED;
        } else if (eventDetail.getOrganizer().getId() == Profile.getUser().getId()) {
            canJoin = false;
            eventStatus = EventStatus.ORGANIZER;
        } else if (eventDetail.is_member()) {
            eventStatus = EventStatus.ATTENDEE_JOINED;
            canJoin = false;
        } else {
            eventStatus = EventStatus.ATTENDEE_NOT_JOINED;
            canJoin = true;
        }

        // The menu icon is shown only after a response has been parsed, so no menu action can run
        // before eventDetail is set.
        headMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage, and with it
     * onEventLoaded, runs on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String response = bundle.getString("response");
            onEventLoaded(response);
        }
    };

    private void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Dismisses the popup and forgets it, so the next showMenu builds one that matches the current
     * status.
     */
    private void resetPopup() {
        dismissPopup();
        popupWindow = null;
    }

    /**
     * The popup is cached and rebuilt only after resetPopup. With no status yet or not joined, it
     * offers share and report. Joined members get the join code first, and quit. Any other status
     * (organizer, cancelled) gets share, edit, cancel and report. Click positions index the label
     * arrays, so reordering labels means reordering the branches too.
     */
    private void showMenu() {
        if (null == popupWindow) {
            if (null == eventStatus || eventStatus == EventStatus.ATTENDEE_NOT_JOINED) {
                popupWindow = DialogFactory.getListItemPupup(this,
                        new String[]{"分享", "举报"},
                        new DialogFactory.MyPupupclicklistener() {
                            @Override
                            public void onClick(PopupWindow pop, int position) {
                                // Each branch dismisses the menu before it acts, so a dialog or
                                // share sheet does not open behind it.
                                dismissPopup();
                                if (position == 0) {
                                    share();
                                } else if (position == 1) {
                                    report();
                                }
                            }
                        });
            } else if (eventStatus == EventStatus.ATTENDEE_JOINED) {
                popupWindow = DialogFactory.getListItemPupup(this,
                        new String[]{"活动号码", "分享", "退出", "举报"},
                        new DialogFactory.MyPupupclicklistener() {
                            @Override
                            public void onClick(PopupWindow pop, int position) {
                                dismissPopup();
                                if (position == 0) {
                                    showJoinCode();
                                } else if (position == 1) {
                                    share();
                                } else if (position == 2) {
                                    quitEvent();
                                } else if (position == 3) {
                                    report();
                                }
                            }
                        });
            } else {
                popupWindow = DialogFactory.getListItemPupup(this,
                        new String[]{"分享", "编辑", "取消", "举报"},
                        new DialogFactory.MyPupupclicklistener() {
                            @Override
                            public void onClick(PopupWindow pop, int position) {
                                dismissPopup();
                                if (position == 0) {
                                    share();
                                } else if (position == 1) {
                                    editEvent();
                                } else if (position == 2) {
                                    // Cleared before cancelling, so the next tap rebuilds the menu
                                    // even if the cancel request returns null and no reload resets
                                    // it.
                                    popupWindow = null;
                                    cancelEvent();
                                } else if (position == 3) {
                                    report();
                                }
                            }
                        });
            }
        }
        // Shows the cached popup, or the one just built, anchored below the menu icon.
        popupWindow.showAsDropDown(headMenuView);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole window's attributes. report sets it to 0.5 while its
        // popup is up, and the dismiss listener sets it back to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private void editEvent() {
        Log.i("EventDetailNewActivity", "edit event");
        // Passes the id as an int extra under "event_id", while this activity reads its own id as
        // a string under "eventId".
        Intent intent = new Intent(activity, CreateEventActivity.class);
        intent.putExtra("event_id", eventID);
        startActivity(intent);
    }

    private void showJoinCode() {
        Log.i("EventDetailNewActivity", "show join code");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Shows the code from the last load. The button only closes the dialog.
        builder.setMessage("您的活动号码：" + joinCode);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void cancelEvent() {
        Log.i("EventDetailNewActivity", "cancel event");
        UserEvent userEvent = new UserEvent();
        userEvent.setAction(UserEventType.USER_EVENT_ACTION_CANCEL);
        userEvent.setEvent_id(eventID);
        userEvent.setUser_id(Profile.getUser().getId());
        UserEventDetail userEventDetail =
                RestApiManager.updateUserEvent(userEvent);
        // The socket notice is sent whatever the request returns.
        SocketManager.getManager(activity).userEvent(eventID);
        // A null result leaves everything as it was. On success the reload recomputes eventStatus
        // and, through onEventLoaded, drops the cached menu.
        if (null != userEventDetail) {
            canJoin = false;
            new Thread(loadRunnable).start();
        }
    }

    /**
     * Like cancelEvent: the socket notice is sent whatever the request returns; a result makes
     * the user joinable again and reloads.
     */
    private void quitEvent() {
        Log.i("EventDetailNewActivity", "quit event");
        UserEvent userEvent = new UserEvent();
        userEvent.setAction(UserEventType.USER_EVENT_ACTION_QUIT);
        userEvent.setEvent_id(eventID);
        userEvent.setUser_id(Profile.getUser().getId());
        UserEventDetail userEventDetail =
                RestApiManager.updateUserEvent(userEvent);
        SocketManager.getManager(activity).userEvent(eventID);
        if (null != userEventDetail) {
            canJoin = true;
            new Thread(loadRunnable).start();
        }
    }

    private void share() {
        shareEvent();
    }

    private void report() {
        // The popup's click position indexes this array, and the chosen label itself is sent as
        // the reason.
        final String[] reasons = {"色情", "欺诈骗钱", "广告骚扰", "敏感信息"};
        PopupWindow reportPopup = DialogFactory.getReportPupup(activity, reasons,
                new DialogFactory.MyPupupclicklistener() {
                    @Override
                    public void onClick(PopupWindow pop, int position) {
                        ReportRequest reportRequest = new ReportRequest();
                        reportRequest.setObject_id(eventID);
                        reportRequest.setObject_type("event");
                        reportRequest.setUser_id(Profile.getUser().getId());
                        reportRequest.setReason(reasons[position]);
                        boolean success = RestApiManager.report(reportRequest);

                        // Only a successful report closes the popup, so after a failure the user
                        // can pick again. Dismissal also restores the window alpha through the
                        // listener below.
                        if (success) {
                            Toast.makeText(activity.getWindow().getContext(), "举报成功", Toast.LENGTH_SHORT).show();
                            pop.dismiss();
                        } else {
                            Toast.makeText(activity.getWindow().getContext(), "举报失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Shown at the bottom of the decor view, then the rest of the window is dimmed to half
        // alpha.
        reportPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);

        reportPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void shareEvent() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(eventDetail.getBasic_info().getTitle());
        // The link is the share URL constant followed by the event id from basic_info. The same
        // link is set again as the URL below.
        oks.setTitleUrl(Constant.EVENT_SHARE_URL + eventDetail.getBasic_info().getId());

        // A null or empty description falls back to the default text. A description over 100
        // characters is cut with Utils.substring to limit 100 in UTF-8 and gets "..." appended.
        // For example, 80 characters are kept whole, while 150 are cut and suffixed. If cutting
        // throws, the default text is used instead.
        String detail = eventDetail.getBasic_info().getDescription();
        if (null == detail || detail.isEmpty()) {
            detail = "点击查看精彩活动内容！";
        } else {
            if (null == detail || detail.length() > 100) {
                try {
                    detail = Utils.substring(detail, 100, "UTF-8");
                    detail = detail + "...";
                } catch (Exception e) {
                    Log.v("EventDetailNewActivity", "Convert to UTF-8 error!!");
                    detail = "点击查看精彩活动内容！";
                }
            }
        }
        oks.setText(detail);

        // Uses the disk-cache file of the first introduction image, looked up by its full
        // image-service URL. With no images, the app logo is written out as a local file and used
        // instead.
        if (eventDetail.getIntroduction_images() != null &&
                eventDetail.getIntroduction_images().size() > 0) {
            String imagePath = eventDetail.getIntroduction_images().get(0);
            String uri = Constant.IMAGE_SERVICE_URL + imagePath;
            String path = BaseViewAdapter.getImageLoader().getDiscCache().get(uri).getPath();
            Log.v("!!!!!!", path);
            oks.setImagePath(path);
        } else {
            oks.setImagePath(DrawableUtils.getBitmapLocalPath(R.drawable.app_logo, activity));
        }

        oks.setUrl(Constant.EVENT_SHARE_URL + eventDetail.getBasic_info().getId());
        oks.setSite(getString(R.string.app_name));
        // Only a completed share does anything: it shows the share-points tip for type "event"
        // with the id as a string. Errors and cancels are ignored.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                PointUtils.sharePointTips(activity,"event","" + eventID);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });

        oks.show(activity);
    }

    /**
     * Options-menu versions of the popup actions. Quit, cancel and join code repeat the bodies of
     * quitEvent, cancelEvent and showJoinCode inline, so a change to one needs the same change to
     * the other.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
            case R.id.detail_edit: {
                Log.i("EventDetailNewActivity", "edit event");
                Intent intent = new Intent(activity, CreateEventActivity.class);
                intent.putExtra("event_id", eventID);
                startActivity(intent);
                break;
            }
            case R.id.detail_quit: {
                Log.i("EventDetailNewActivity", "quit event");
                UserEvent userEvent = new UserEvent();
                userEvent.setAction(UserEventType.USER_EVENT_ACTION_QUIT);
                userEvent.setEvent_id(eventID);
                userEvent.setUser_id(Profile.getUser().getId());
                UserEventDetail userEventDetail =
                        RestApiManager.updateUserEvent(userEvent);
                SocketManager.getManager(activity).userEvent(eventID);
                if (null != userEventDetail) {
                    canJoin = true;
                    new Thread(loadRunnable).start();
                }
                break;
            }
            case R.id.detail_cancel: {
                Log.i("EventDetailNewActivity", "cancel event");
                UserEvent userEvent = new UserEvent();
                userEvent.setAction(UserEventType.USER_EVENT_ACTION_CANCEL);
                userEvent.setEvent_id(eventID);
                userEvent.setUser_id(Profile.getUser().getId());
                UserEventDetail userEventDetail =
                        RestApiManager.updateUserEvent(userEvent);
                SocketManager.getManager(activity).userEvent(eventID);
                if (null != userEventDetail) {
                    canJoin = false;
                    new Thread(loadRunnable).start();
                }
                break;
            }
            case R.id.detail_join_code: {
                Log.i("EventDetailNewActivity", "show join code");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("您的活动号码：" + joinCode);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
            }
            case R.id.detail_share:
                shareEvent();
                break;
        }
        // Always returns super's result, even when a case above handled the item.
        return super.onOptionsItemSelected(item);
    }
}
