/*
 * Hosts the app's main screen: a five-tab bottom bar swaps fragments inside one content frame, a
 * sliding side menu holds MenuFragment, and the action bar's custom view is rebuilt for each tab.
 * The tab click handlers build a FragmentTransaction and pass it to switchFragment, which hides
 * the fragment in currentFragment, adds or shows the target and commits. A Handler given to
 * SocketManager turns socket messages into alerts, unread counts, badge changes and system
 * notifications, and the shared badge view is kept in Profile. The activity also shows a
 * time-limited ad dialog on start, fetches a hot-search hint for the home header, and runs the APK
 * download and install flow, whose worker threads report failures through updateHandler. The
 * static main field holds the latest created instance, and several helpers use it as their
 * Context.
 */
package com.obvotor.meetup;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obvotor.meetup.collection.CollectionFragment;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.EventSearchActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.event.fragment.PrivateFragment;
import com.obvotor.meetup.event.fragment.PublicFragment;
import com.obvotor.meetup.friends.FriendsActivity;
import com.obvotor.meetup.inbox.InboxActivity;
import com.obvotor.meetup.inbox.InboxFragment;
import com.obvotor.meetup.integral.IntegralActivity;
import com.obvotor.meetup.invite.InviteFragment;
import com.obvotor.meetup.model.AD;
import com.obvotor.meetup.model.HotSearch;
import com.obvotor.meetup.model.MsgData;
import com.obvotor.meetup.notification.NotificationActivity;
import com.obvotor.meetup.update.UpdateInfo;
import com.obvotor.meetup.update.VersionControlUtils;
import com.obvotor.meetup.user.PersonalDetailFragment;
import com.obvotor.meetup.util.FileUtil;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.dialog.MainCreateDialog;
import com.obvotor.meetup.util.dialog.MyProgressDialog;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Activity behind the tabbed home screen, extending SlidingActivity to get the behind menu; it
 * also handles the tab clicks itself through View.OnClickListener.
 */
public class MainActivity extends SlidingActivity implements View.OnClickListener {

    private static String logTag = "MainActivity";
    public static final String COLLECTTAG = "colltag";
    public static final String PRIVATETAG = "privatetag";
    public static final String PUBLICTAG = "publictag";
    public static final String INBOXTAG = "inboxtag";
    /**
     * Set in onCreate before requestAppPermissions, the ad dialog or any socket handler runs,
     * because those all use it as their Context.
     */
    public static MainActivity main;
    /**
     * Written by onResume and onPause, so it is true only between a resume and the next pause of
     * this activity.
     */
    public static boolean isForeground = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    // 创建私有化-广场-收藏Fragment
    private PrivateFragment privateFragment;
    private PublicFragment publicFragment;
    private CollectionFragment collectionFragment;
    private InviteFragment inviteFragment;
    private InboxFragment inboxFragment;
    private PersonalDetailFragment personalDetailFragment;
    private ImageView newMessageImage;
    private UpdateInfo updateInfo;
    //下载新版本
    public static final int UPDATA_CLIENT = 0;
    //获取版本更新信息失败
    public static final int GET_UNDATAINFO_ERROR = 1;
    //下载新版本失败
    public static final int DOWN_ERROR = 2;
    /**
     * Custom action bar view of the second tab, kept so that returning to that tab restores the
     * same header instead of inflating a new one.
     */
    private View savedActionBarView;
    /**
     * After a sub-tab click in clickEvent this holds the fragment that click switched to, so the
     * second tab reopens the last sub-tab the user picked.
     */
    private Fragment previousFragment;
    /**
     * Fragment currently shown in the content frame; hideCurrentFragment hides it, so it must be
     * non-null before any switch, and onCreate sets it to privateFragment.
     */
    private Fragment currentFragment;
    private MessageReceiver messageReceiver;


    /**
     * Bottom tab containers keyed 1 to 5, filled in bindTabViews and read by updateTabIcons.
     */
    private HashMap<Integer, View> tabViews = new HashMap<Integer, View>();
    /**
     * Drawable ids for the selected state of each tab, using the same 1 to 5 keys as tabViews.
     */
    private HashMap<Integer, Integer> selectedIcons = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> normalIcons = new HashMap<Integer, Integer>();
    private int tabIndex = 0;

    /**
     * Hint for the home search box; loadHotSearch fills it from the first hot-search key and
     * openSearch passes it on as the "tag" extra.
     */
    private String searchHint = "";

    static {
        //创建图片文件夹 如果有直接跳过
        FileUtil.createImageDirectoryIfNotExits();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // your activity's save instance state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // your activity's restore instance state
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The flag is set before the badge refresh so that anything checking it during this call
        // already sees the activity as foreground.
        isForeground = true;
        refreshMessageBadge();
        super.onResume();
        MobclickAgent.onResume(this);
        // Coming back to the home tab rebuilds its header, which rereads the user's points and the
        // current search hint.
        if (currentFragment == privateFragment) {
            setupPageHeader();
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        refreshMessageBadge();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the tabs and their
        // fragments stay as they were when the user returns.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate; both run once per activity instance.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // When fragments are restored after recreation, the framework reattaches them while
        // super.onCreate is running, so these fields are filled before onCreate checks
        // privateFragment; each field takes only the first matching instance.
        if (collectionFragment == null && fragment instanceof CollectionFragment) {
            collectionFragment = (CollectionFragment) fragment;
        } else if (privateFragment == null && fragment instanceof PrivateFragment) {
            privateFragment = (PrivateFragment) fragment;
        } else if (publicFragment == null && fragment instanceof PublicFragment) {
            publicFragment = (PublicFragment) fragment;
        } else if (inviteFragment == null && fragment instanceof InviteFragment) {
            inviteFragment = (InviteFragment) fragment;
        } else if (inboxFragment == null && fragment instanceof InboxFragment) {
            inboxFragment = (InboxFragment) fragment;
        } else if (personalDetailFragment == null && fragment instanceof PersonalDetailFragment) {
            personalDetailFragment = (PersonalDetailFragment) fragment;
        }
        Log.d("flagment", " ff = " + fragment);
    }

    /**
     * Hides every fragment that has a field, in a transaction of its own that it commits itself,
     * separate from the caller's transaction.
     */
    private void hideAllFragments() {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (collectionFragment != null) {
            transaction.hide(collectionFragment);
        }
        if (privateFragment != null) {
            transaction.hide(privateFragment);
        }
        if (publicFragment != null) {
            transaction.hide(publicFragment);
        }
        if (inviteFragment != null) {
            transaction.hide(inviteFragment);
        }
        if (inboxFragment != null) {
            transaction.hide(inboxFragment);
        }
        if (personalDetailFragment != null) {
            transaction.hide(personalDetailFragment);
        }
        transaction.commit();
    }

    /**
     * Downloads the ad on a raw background thread and stores it through Profile only when the call
     * returns non-null; showAdIfNeeded reads it on a later onStart, so a new ad is not shown in
     * the same pass that fetched it.
     */
    private void fetchAd() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                AD result = RestApiManager.getH5AD();
                // 保存广告
                if (result != null) {
                    Profile.saveAD(result);
                }
            }
        }.start();
    }

    /**
     * Shows the saved ad at most once an hour and only before its end_time. The "ad" preference
     * holds the Unix time in seconds of the last display: with last_time 1000, a check at 4601
     * passes because 1000 + 3600 < 4601, while one at 4500 does not.
     */
    private void showAdIfNeeded() {
        AD ad = Profile.getAD();
        if (ad != null) {
            String end_time = ad.getEnd_time();
            // 现在时间在截止时间前才显示活动
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                SharedPreferences settings = getSharedPreferences("ad", Context.MODE_PRIVATE);
                long last_time = settings.getLong("ad", 0);
                // The timestamp is written only when the dialog is shown, so after the hour has
                // passed and the ad has expired, every onStart goes through this branch and calls
                // fetchAd again.
                if (last_time + 60 * 60 < System.currentTimeMillis() / 1000) {
                    // 每1小时获取一次广告
                    fetchAd();
                    // end_time must follow the "yyyy-MM-dd HH:mm:ss" pattern; a ParseException
                    // skips the dialog and the timestamp update, but fetchAd has already started.
                    Date date = sdf.parse(end_time);
                    Date now = new Date();
                    // compareTo below zero means the current time is still before end_time.
                    if (now.compareTo(date) < 0) {
                        //dialog加载广告
                        DialogFactory.getADDialog(main, ad).show();// dialog中显示服务器返回的广告信息
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putLong("ad", System.currentTimeMillis() / 1000);
                        edit.apply();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // 获取广告图片
            fetchAd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //处理广告
        showAdIfNeeded();
    }

    /**
     * Collects only the permissions that are not yet granted and asks for them all in one request
     * with code 1. A missing WRITE_EXTERNAL_STORAGE grant adds both the read and the write
     * permission; if nothing is missing, no request is made.
     */
    private void requestAppPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(main, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (permissions.size() > 0) {
            String[] permissionList = permissions.toArray(new String[0]);
            ActivityCompat.requestPermissions(main, permissionList, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= 21) {
            getActionBar().setElevation(0f);
        }
        // Must run before requestAppPermissions and initSocket, which use main as their Context.
        main = this;
        MobclickAgent.onProfileSignIn("" + Profile.getUser().getId());
        // 获取权限
        requestAppPermissions();
        BaseViewAdapter.initBaseViewAdapter(getApplication().getBaseContext());
        // set the Behind View
        setBehindContentView(R.layout.frame_menu);
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.menu, new MenuFragment());
        // 第一次启动时候选中0
        if (privateFragment == null) {
            privateFragment = new PrivateFragment();
            // 注册一个fragment
            transaction.add(R.id.content, privateFragment, COLLECTTAG);
        } else {
            this.hideAllFragments();
            transaction.show(privateFragment);
        }
        transaction.commit();
        // Every later switchFragment call depends on this starting value.
        currentFragment = privateFragment;
        Log.d("flagment", " ff = oncreate" + savedInstanceState);

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffset(90);
        // Integer division gives 70 percent of the screen width, rounded down by tenths: a 1080 px
        // screen gives 1080 / 10 * 7 = 756.
        sm.setBehindWidth(Screen.getScreenWidth(this) / 10 * 7);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        getActionBar().setDisplayShowHomeEnabled(false);
        registerMessageReceiver();
        //标签上的红外新消息

        newMessageImage = (ImageView) findViewById(R.id.main_new_message);
        // Must run before refreshMessageBadge, because it stores the badge view in Profile, and
        // that is the view the refresh reads.
        bindTabViews();
        initSocket();
        //消息栏 小红点显示
        refreshMessageBadge();
        String device_token = Profile.device_token;
        // Sends Profile.device_token when it is non-empty and otherwise falls back to the JPush
        // registration id.
        RestApiManager.registerProviderDeviceToken(StringUtils.isEmpty(device_token) ? JPushInterface.getRegistrationID(this) : device_token);
    }

    private void initSocket() {
        // Created on the main thread from onCreate, so handleMessage runs on the UI thread. The
        // payload is the MsgData stored under "data" in the message bundle, and what selects the
        // case: 0 is a plain notice, 1 a chat message, 2 an event notice.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final MsgData data = (MsgData) msg.getData().getSerializable("data");
                if (msg.what == 0) {
                    showNotification(data.getContent(), 0, "");
                } else if (msg.what == 1) {
                    // 判断是否在聊天对话框界面
                    if (Utils.isInboxChartActivity(main)) {
                        //通知InboxChartActivity更新 UI
                        playAlert();
                        Intent intent = new Intent("inboxchat");
                        intent.putExtras(msg.getData());
                        sendBroadcast(intent);
                    } else {
                        if (Utils.isRunningForeground(main)) {
                            playAlert();
                            if (inboxFragment != null) {
                                inboxFragment.onRefresh();
                                // With the inbox fragment already created but another tab showing,
                                // the count goes up and the badge appears; while the inbox tab
                                // itself is shown, only the refresh happens.
                                if (!(currentFragment instanceof InboxFragment)) {
                                    Profile.setUnReadedMessageCount(Profile.getUnReadedMessageCount() + 1);
                                    Profile.getMessageView().setVisibility(View.VISIBLE);
                                }
                            } else {
                                Profile.getMessageView().setVisibility(View.VISIBLE);
                            }
                        } else {
                            Profile.getMessageView().setVisibility(View.VISIBLE);
                            Profile.setUnReadedMessageCount(Profile.getUnReadedMessageCount() + 1);
                            showNotification(data.getContent(), 1, "");
                        }
                    }
                } else if (msg.what == 2) {
                    playAlert();
                    // The event id travels with flag 2 so that tapping the notification opens that
                    // event's detail screen.
                    showNotification(data.getContent(), 2, data.getEvent_id());
                }
                super.handleMessage(msg);
            }

        };
        Intent mainSocketService = new Intent(this, SocketService.class);
        startService(mainSocketService);
        // Starting the service and passing the handler to SocketManager are the two steps that
        // connect socket messages to this activity.
        SocketManager.setmHandler(handler);
    }

    /**
     * Vibrates for 500 ms and plays the default notification ringtone, both from inside the app
     * rather than through a system notification.
     */
    private void playAlert() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        assert vibrator != null;
        vibrator.vibrate(500);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(main, notification);
        r.play();
    }

    /**
     * Only ever makes the badge visible when the unread count is non-zero; it never hides it, and
     * the badge is hidden only when the message tab is opened.
     */
    private void refreshMessageBadge() {
        Log.v("test", "message count: " + Profile.getUnReadedMessageCount());
        if (Profile.getUnReadedMessageCount() != 0) {
            Profile.getMessageView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 首页 customize action bar
     */
    private void setupPageHeader() {
        ActionBar ab = getActionBar();
        assert ab != null;
        ab.setCustomView(R.layout.main_page_head);
        TextView titleView = (TextView) ab.getCustomView().findViewById(R.id.head);
        TextView pointView = (TextView) ab.getCustomView().findViewById(R.id.point);
        LinearLayout pointLayout = (LinearLayout) ab.getCustomView().findViewById(R.id.main_page_point);

        // The points area opens the points detail screen and the title area opens search.
        pointLayout.setOnClickListener(view -> openIntegral(view));
        pointView.setText(String.valueOf(Profile.getUser().getPoint()));
        titleView.setHint(searchHint);
        titleView.setOnClickListener(view -> openSearch(view));
    }

    /**
     * 进入积分详情页面
     *
     * @param view
     */
    private void openIntegral(View view) {
        Intent integralIntent = new Intent(main, IntegralActivity.class);
        startActivity(integralIntent);
    }

    /**
     * 首页搜索
     *
     * @param view
     */
    private void openSearch(View view) {
        // Passes the current hint so the search screen can start with the hot-search key; the hint
        // is empty until loadHotSearch has succeeded.
        Intent intent = new Intent(main, EventSearchActivity.class);
        intent.putExtra("tag", searchHint);
        startActivity(intent);
    }

    /**
     * Header of the message tab: the search icon is hidden and the friends button is shown, which
     * opens FriendsActivity.
     */
    private void setupMessageHeader() {
        Objects.requireNonNull(getActionBar()).setCustomView(R.layout.simple_head);
        getActionBar().show();
        ((TextView) getActionBar().getCustomView().findViewById(R.id.head)).setText("消息");
        getActionBar().getCustomView().findViewById(R.id.search_iv).setVisibility(View.GONE);
        ((TextView) getActionBar().getCustomView().findViewById(R.id.point)).setText(String.valueOf(Profile.getUser().getPoint()));
        getActionBar().getCustomView().findViewById(R.id.my_friend_tv).setVisibility(View.VISIBLE);
        getActionBar().getCustomView().findViewById(R.id.my_friend_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(main, FriendsActivity.class);
                startActivity(intent);
            }
        });
        getActionBar().getCustomView().findViewById(R.id.my_friend_tv).setVisibility(View.VISIBLE);
    }

    /**
     * Header of the "mine" tab: both the search icon and the friends button are hidden, and only
     * the title and points remain.
     */
    private void setupMineHeader() {
        Objects.requireNonNull(getActionBar()).setCustomView(R.layout.simple_head);
        getActionBar().show();
        ((TextView) getActionBar().getCustomView().findViewById(R.id.head)).setText("我的");
        ((TextView) getActionBar().getCustomView().findViewById(R.id.point)).setText(String.valueOf(Profile.getUser().getPoint()));
        getActionBar().getCustomView().findViewById(R.id.search_iv).setVisibility(View.GONE);
        getActionBar().getCustomView().findViewById(R.id.my_friend_tv).setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; this callback is used as the point where the action bar is
        // ready for the custom home header.
        ActionBar ab = getActionBar();
        assert ab != null;
        ab.setDisplayShowCustomEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            getActionBar().setElevation(0f);
        }
        // setup actionbar in main page
        setupPageHeader();
        // 热搜栏
        MyThreadPool.exec(() -> loadHotSearch());
        return true;
    }

    /**
     * Uses only the first hot-search key and rebuilds the header on the UI thread; a null or empty
     * result leaves searchHint as it was.
     */
    private void loadHotSearch() {
        List<HotSearch> result = RestApiManager.hotSearch();
        if (result != null && result.size() > 0) {
            searchHint = result.get(0).getKey();
            runOnUiThread(() -> setupPageHeader());
        }
    }

    // save ActionBar

    public void clickEvent(View view) {
        // Handles the three sub-tabs of the second bottom tab: each one moves the visible
        // indicator, shows the search button only for the public list, and switches the content
        // through switchFragment.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        View pVerView = findViewById(R.id.public_event_view);
        View iVerView = findViewById(R.id.invite_view);
        View hVerView = findViewById(R.id.hulaquan_view);
        View search = findViewById(R.id.action_bar_search);

        if (view.getId() == R.id.public_event) {
            pVerView.setVisibility(View.VISIBLE);
            iVerView.setVisibility(View.INVISIBLE);
            hVerView.setVisibility(View.INVISIBLE);
            search.setVisibility(View.VISIBLE);
            if (publicFragment == null) {
                publicFragment = new PublicFragment();
            }
            switchFragment(transaction, publicFragment);
        }
        if (view.getId() == R.id.hulaquan) {
            pVerView.setVisibility(View.INVISIBLE);
            iVerView.setVisibility(View.INVISIBLE);
            hVerView.setVisibility(View.VISIBLE);
            search.setVisibility(View.GONE);

            if (collectionFragment == null) {
                collectionFragment = new CollectionFragment();
            }
            switchFragment(transaction, collectionFragment);
        }
        if (view.getId() == R.id.invite) {
            pVerView.setVisibility(View.INVISIBLE);
            iVerView.setVisibility(View.VISIBLE);
            hVerView.setVisibility(View.INVISIBLE);
            search.setVisibility(View.GONE);
            if (inviteFragment == null) {
                inviteFragment = new InviteFragment();
            }
            switchFragment(transaction, inviteFragment);
        }

        // Runs after the switch, so previousFragment takes the fragment just shown. When the id
        // matches none of the three sub-tabs, the transaction is never committed and the current
        // fragment is recorded as it is.
        savedActionBarView = getActionBar().getCustomView();
        previousFragment = currentFragment;
    }

    /**
     * Inflates the search action bar at full width and stores it in savedActionBarView. The search
     * button is looked up only after setCustomView, once the inflated view is part of the window.
     */
    private void setupSearchActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(actionBarView, new ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT));
        savedActionBarView = getActionBar().getCustomView();
        View search = findViewById(R.id.action_bar_search);
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(main, "search_button_click", null, 1);
                Intent intent = new Intent(main, EventSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each tab case sets up its header before switching, and then updateTabIcons recolours the
     * bar. The create entries only open a dialog and leave the current fragment and the icons as
     * they are.
     */
    @Override
    public void onClick(View view) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        switch (view.getId()) {
            case R.id.main_first_sec:
                setupPageHeader();
                if (privateFragment == null) {
                    privateFragment = new PrivateFragment();
                }
                switchFragment(transaction, privateFragment);
                updateTabIcons(view);
                break;
            case R.id.main_second_sec:
                // The search header is built only on the first visit; after that the stored view
                // is set back again.
                if (savedActionBarView == null) {
                    setupSearchActionBar();
                }
                getActionBar().setCustomView(savedActionBarView);
                getActionBar().show();
                // On the first visit, with no sub-tab chosen yet, the collection list is used, and
                // it also becomes the remembered fragment.
                if (previousFragment == null) {
                    collectionFragment = new CollectionFragment();
                    previousFragment = collectionFragment;
                }
                switchFragment(transaction, previousFragment);
                updateTabIcons(view);
                break;
            case R.id.main_thrid_image1:
            case R.id.main_third_sec:
                // 默认选中creat
                MainCreateDialog main_dialog = new MainCreateDialog(this, R.style.Theme_CustomDialog);
                main_dialog.closeOptionsMenu();
                main_dialog.show();
                break;
            case R.id.main_forth_sec:
                setupMessageHeader();
                if (inboxFragment == null) {
                    inboxFragment = new InboxFragment();
                }
                switchFragment(transaction, inboxFragment);
                // The inbox is refreshed only when unread messages are pending, and the count is
                // then set to zero; the badge is hidden either way.
                if (Profile.getUnReadedMessageCount() != 0) {
                    inboxFragment.onRefresh();
                    Profile.setUnReadedMessageCount(0);
                }
                newMessageImage.setVisibility(View.GONE);
                updateTabIcons(view);
                break;
            case R.id.main_fifth_sec:
                setupMineHeader();
                if (personalDetailFragment == null) {
                    personalDetailFragment = new PersonalDetailFragment();
                } else {
                    personalDetailFragment.reloadData();
                }
                switchFragment(transaction, personalDetailFragment);
                updateTabIcons(view);
                break;
            default:
                break;
        }
    }

    /**
     * The transaction is always committed, even when fragment is already current, and then nothing
     * was added to it. A fragment not yet added goes into the content frame; one already added is
     * shown, and for the collection and public lists reloadImage runs, matching the releaseImage
     * done when they are hidden.
     */
    private void switchFragment(FragmentTransaction transaction, Fragment fragment) {
        if (currentFragment != fragment) {
            hideCurrentFragment(transaction);
            if (!fragment.isAdded()) {
                transaction.add(R.id.content, fragment);
            } else {
                transaction.show(fragment);
                if (fragment instanceof CollectionFragment) {
                    ((CollectionFragment)fragment).reloadImage();
                } else if (fragment instanceof PublicFragment) {
                    ((PublicFragment)fragment).reloadImage();
                }
            }
        }
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * The collection and public lists let go of their images before they are hidden, so a hidden
     * list does not keep them while another tab is shown.
     */
    private void hideCurrentFragment(FragmentTransaction transaction) {
        if (currentFragment instanceof CollectionFragment) {
            ((CollectionFragment) currentFragment).releaseImage();
        } else if (currentFragment instanceof PublicFragment) {
            ((PublicFragment)currentFragment).releaseImage();
        }
        transaction.hide(currentFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens or closes the sliding menu.
                toggle();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //for receive customer msg from jpush server
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The highest priority lets this receiver get the JPush custom-message broadcast ahead of
        // other receivers with lower priority for the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(messageReceiver, filter);
    }


    /**
     * Reads the message and extras strings from broadcasts carrying MESSAGE_RECEIVED_ACTION;
     * everything it builds stays local to onReceive.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
            }
        }
    }


    /**
     * The container of each tab gets a numeric tag in the layout, which updateTabIcons parses, and
     * children tagged "image" and "text"; the badge view stored in Profile is the same view as
     * newMessageImage.
     */
    private void bindTabViews() {
        LinearLayout tab1 = (LinearLayout) findViewById(R.id.main_first_sec);
        LinearLayout tab2 = (LinearLayout) findViewById(R.id.main_second_sec);
        LinearLayout tab3 = (LinearLayout) findViewById(R.id.main_third_sec);
        ImageView tab3Image = (ImageView) findViewById(R.id.main_thrid_image1);
        RelativeLayout tab4 = (RelativeLayout) findViewById(R.id.main_forth_sec);
        Profile.setMessageView((ImageView) findViewById(R.id.main_new_message));
        LinearLayout tab5 = (LinearLayout) findViewById(R.id.main_fifth_sec);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);
        tab3Image.setOnClickListener(this);

        tabViews.put(1, tab1);
        tabViews.put(2, tab2);
        tabViews.put(3, tab3);
        tabViews.put(4, tab4);
        tabViews.put(5, tab5);

        selectedIcons.put(1, R.drawable.first_selected);
        normalIcons.put(1, R.drawable.first_normal);

        selectedIcons.put(2, R.drawable.second_selected);
        normalIcons.put(2, R.drawable.second_normal);

        selectedIcons.put(3, R.drawable.third_selected);
        normalIcons.put(3, R.drawable.third_normal);

        selectedIcons.put(4, R.drawable.forth_selected);
        normalIcons.put(4, R.drawable.forth_normal);

        selectedIcons.put(5, R.drawable.fifth_selected);
        normalIcons.put(5, R.drawable.fifth_normal);
    }



    /**
     * The tag of the clicked view is parsed to an index from 1 to 5; that tab gets its selected
     * icon and the status_bar colour, and the others get their normal icon and the black_overlay
     * colour. Tab 3 is skipped because it opens the create dialog and has no selected state:
     * tapping tab 4 selects 4 and resets 1, 2 and 5.
     */
    private void updateTabIcons(View sourceView) {
        int index = Integer.parseInt(sourceView.getTag().toString());

        for (int i = 1; i < 6; i++) {
            if (i != 3) {
                if (i != index) {
                    View tabView = tabViews.get(i);
                    ImageView tabImageView = (ImageView) tabView.findViewWithTag("image");
                    tabImageView.setImageResource(normalIcons.get(i));
                    TextView tabTextView = (TextView) tabView.findViewWithTag("text");
                    tabTextView.setTextColor(getResources().getColor(R.color.black_overlay));
                } else {
                    View tabView = tabViews.get(i);
                    ImageView tabImageView = (ImageView) tabView.findViewWithTag("image");
                    tabImageView.setImageResource(selectedIcons.get(i));
                    TextView tabTextView = (TextView) tabView.findViewWithTag("text");
                    tabTextView.setTextColor(getResources().getColor(R.color.status_bar));
                }
            }
        }
    }

    //升级默认弹出框
    Dialog updateDialog = null;

    /**
     * updateInfo must be set before the first call, because building the dialog reads its
     * description. Confirming starts downLoadApkNew but leaves this dialog open.
     */
    protected void showUpdataDialog() {
        // 如果弹出框不存在进行创建
        if (updateDialog == null) {
            updateDialog = DialogFactory.getNotice(this, updateInfo.getDescription(), "版本升级", "取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            }, "确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(MainActivity.logTag, "下载apk,更新");
                    downLoadApkNew();
                }
            });
        }
        // 弹出框已经存在且显示直接跳过
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }


    /**
     * Shows a horizontal progress dialog, downloads updateInfo's URL on a new thread, waits one
     * second and then starts the installer. Any exception posts DOWN_ERROR to updateHandler, which
     * shows the failure toast on the UI thread.
     */
    protected void downLoadApk() {
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = VersionControlUtils.getFileFromServer(updateInfo.getUrl(), pd);
                    sleep(1000 * 1);
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    updateHandler.sendMessage(msg);
                    e.printStackTrace();
                }

            }

        }.start();
    }

    /**
     * One progress dialog shared by all calls to downLoadApkNew, created on first use.
     */
    MyProgressDialog downloadDialog = null;

    /**
     * Same download-and-install flow as downLoadApk, but with the shared dialog, which is
     * dismissed both after success and after a failure before DOWN_ERROR is posted.
     */
    protected void downLoadApkNew() {
        if (downloadDialog == null) {
            downloadDialog = DialogFactory.getUpdateDailog(this, "正在下载");
        }
        downloadDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = VersionControlUtils.getFileFromServer(updateInfo.getUrl(), downloadDialog);
                    sleep(1000 * 1);
                    installApk(file);
                    downloadDialog.dismiss();
                } catch (Exception e) {
                    downloadDialog.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    updateHandler.sendMessage(msg);
                    e.printStackTrace();
                }

            }

        }.start();
    }


    /**
     * An ACTION_VIEW intent with the file URI and the APK MIME type passes the downloaded package
     * to the system installer.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * flag picks the screen a tap opens: 1 the inbox, 2 the event detail with eventId, and any
     * other value the notification list. The fixed id 923 means each new notification replaces the
     * one before it.
     */
    private void showNotification(String content, int flag, String eventId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setContentTitle("你有新通知！");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(content);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        Intent intent;
        if (flag == 1) {
            intent = new Intent(this, InboxActivity.class);
        } else if (flag == 2) {
            intent = new Intent(this, EventDetailNewActivity.class);
            intent.putExtra("eventId", eventId);
        } else {
            intent = new Intent(this, NotificationActivity.class);
        }
        // Request code 1 is the same for every flag, and FLAG_UPDATE_CURRENT writes the latest
        // intent's extras into the existing PendingIntent; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(923, builder.build());
    }

    /**
     * Starts at -1, so the first back press is always more than two seconds after it and only
     * shows the toast.
     */
    private long lastBackPressTime = -1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        long time = System.currentTimeMillis();

        // The first back press shows a toast and consumes the key; a second one within 2000 ms
        // goes to the default handling, which reaches onBackPressed and moves the task back. With
        // presses at 10000 and 11500 ms the gap is 1500, so the second press passes through.
        if ((time - lastBackPressTime) > (2 * 1000)) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = time;
            return true;

        } else {
            lastBackPressTime = time;
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper. Download threads post to it, and it turns their codes into the update dialog or
     * error toasts on the UI thread.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    break;
                case DOWN_ERROR:
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

}
