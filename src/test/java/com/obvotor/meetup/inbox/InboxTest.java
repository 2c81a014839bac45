package com.obvotor.meetup.inbox;

import static com.obvotor.meetup.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.WelcomeActivity;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.invite.InviteDetailActivity;
import com.obvotor.meetup.model.CreateInvite;
import com.obvotor.meetup.model.InviteBasicInfo;
import com.obvotor.meetup.model.RestSendInbox;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserInviteRequest;
import com.obvotor.meetup.notification.NotificationActivity;
import com.obvotor.meetup.user.login.LoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private final List<Socket> devices = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private User me, bob;
    private ServiceController<SocketService> service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.offline(app);   // the socket and these counters belong to one run of the app
        Profile.setUnReadedMessageCount(0);
        Profile.device_token = null;
        bob = Backend.signIn("13800000002", "Bob", "pw2");
        me = Backend.signIn("13800000001", "Amy", "pw1");
    }

    @After
    public void tearDown() throws Exception {
        for (Socket s : devices) s.close();
        Backend.offline(app);
    }

    // ---- helpers ----

    /** Runs backend calls as another user, through the app's RestApiManager. */
    private <T> T as(User user, Callable<T> call) throws Exception {
        User current = Profile.getUser();
        Profile.setUser(user);
        try { return call.call(); } finally { Profile.setUser(current); }
    }

    private void send(User from, User to, String text) throws Exception {
        RestSendInbox m = new RestSendInbox();
        m.setContent(text);
        m.setFrom_id(from.getId());
        m.setTo_id(to.getId());
        assertTrue(as(from, () -> RestApiManager.sendInbox(m)));
    }

    /** Another device of a user: a socket.io client that says "online" as the app does, and records what it gets. */
    private Socket device(User user) throws Exception {
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = false;
        Socket s = IO.socket(Constant.NOTIFICATION_SERVICE_URL, opts);
        s.on("connect", a -> s.emit("online", "{\"user\":\"" + user.getUsername() + "\",\"token\":\"" + user.getToken() + "\"}"));
        s.on("sendMessage", a -> received.add((String) a[0]));
        devices.add(s);
        s.connect();
        until(() -> StubServer.isOnline(user.getId()));
        return s;
    }

    /** Bob writes to me from his device as his app does: the message is stored, then pushed over the socket. */
    private void bobWrites(Socket bobsDevice, String text) throws Exception {
        send(bob, me, text);
        bobsDevice.emit("sendMessage", "{\"from\":\"Bob\",\"to_id\":" + me.getId() + ",\"from_id\":" + bob.getId() + ",\"content\":\"" + text + "\"}");
    }

    /** The main screen as the app opens it after sign-in, and the socket service it starts. */
    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SocketService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
        until(() -> StubServer.isOnline(me.getId()));
        return main;
    }

    /** The next started activity whose class or action is `name` (earlier ones are skipped). */
    private Intent started(String name) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(() -> (found[0] = startedNow(name)) != null);
        return found[0];
    }

    private Intent startedNow(String name) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) return i;
        return null;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Notification notification(String title, String text) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] found = new Notification[1];
        until(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                        && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    private static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ListView inboxTab(MainActivity main, int rows) throws InterruptedException {
        main.findViewById(R.id.main_forth_sec).performClick();
        Backend.idle(100);
        ListView list = main.findViewById(R.id.inbox_listview);
        until(() -> list.getAdapter().getCount() == rows + 2 && row(list, rows - 1) != null);
        return list;
    }

    // ---- jobs ----

    @Test
    public void inboxListsConversationsAndTheBadgeFollows() throws Exception {
        User carol = Backend.signIn("13800000003", "Carol", "pw3");
        Profile.setUser(me);
        send(me, carol, "hi Carol");   // a conversation with nothing unread
        MainActivity main = startMain();
        bobWrites(device(bob), "hello Amy");
        View badge = main.findViewById(R.id.main_new_message);
        until(() -> badge.getVisibility() == View.VISIBLE);

        ListView list = inboxTab(main, 2);
        assertEquals(View.GONE, badge.getVisibility());
        View row = row(list, 0);
        assertEquals("Bob", text(row, R.id.name));
        assertEquals("hello Amy", text(row, R.id.question));
        assertEquals(View.VISIBLE, row.findViewById(R.id.inbox_new_message).getVisibility());

        send(me, carol, "see you");   // Carol's conversation moves up into the row that showed Bob's dot
        Backend.pull(list);
        until(() -> "Carol".equals(text(row(list, 0), R.id.name)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.inbox_new_message).getVisibility());
    }

    @Test
    public void chatGoesToThePartnerAndShowsLiveMessages() throws Exception {
        for (int i = 0; i < 10; i++) send(bob, me, "hi Amy " + i);   // more than the screen holds
        send(me, bob, "hi Bob");   // the thread's last message is mine
        MainActivity main = startMain();
        Socket bobsDevice = device(bob);
        View row = row(inboxTab(main, 1), 0);
        assertEquals("Bob", text(row, R.id.name));
        assertEquals(bob.getId(), row.findViewById(R.id.logo).getTag());
        row.findViewById(R.id.inbox_center).performClick();
        InboxChatActivity chat = open(InboxChatActivity.class, started("com.obvotor.meetup.inbox.InboxChatActivity"));
        assertEquals("Bob", text(chat.findViewById(android.R.id.content), R.id.head));
        ListView list = chat.findViewById(R.id.inbox_chat_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13 && list.getChildCount() > 0);
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals("hi Bob", text(row(list, 10), R.id.inbox_chat_sent_message));   // the newest shows at the bottom
        until(() -> StubServer.rows("inbox").stream().allMatch(m -> "read".equals(m.get("status").getAsString()) || m.get("from_id").getAsInt() == me.getId()));

        ((EditText) chat.findViewById(R.id.inbox_chat_input)).setText("see you");
        chat.findViewById(R.id.inbox_chat_submit).performClick();
        until(() -> received.stream().anyMatch(s -> s.contains("see you")));
        until(() -> row(list, 11) != null && "see you".equals(text(row(list, 11), R.id.inbox_chat_sent_message)));   // in view
        JsonObject sent = StubServer.rows("inbox").get(11);
        assertEquals(bob.getId(), sent.get("to_id").getAsInt());

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, InboxChatActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        bobWrites(bobsDevice, "on my way");
        until(() -> list.getAdapter().getCount() == 15 && row(list, 12) != null && "on my way".equals(text(row(list, 12), R.id.inbox_chat_received_message)));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.main_forth_sec).performClick();
        Backend.idle(100);
        main.findViewById(R.id.small_hula_ll).performClick();
        InboxChatActivity chat = open(InboxChatActivity.class, started(InboxChatActivity.class.getName()));
        chat.findViewById(R.id.inbox_chat_submit).performClick();
        assertEquals("私信不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.rows("inbox").isEmpty());
    }

    /** My invite "Hot pot", and Bob's application to it made as his app makes it; returns the invite's id. */
    private int bobAppliesToMyInvite() throws Exception {
        CreateInvite create = new CreateInvite();
        InviteBasicInfo basic = new InviteBasicInfo();
        basic.setTitle("Hot pot");
        basic.setMax_people(4);
        basic.setEnd_time(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 86400000L)));
        create.setBasic_info(basic);
        assertTrue(RestApiManager.createInvite(create));
        int inviteId = StubServer.rows("invites").get(0).get("id").getAsInt();
        UserInviteRequest apply = new UserInviteRequest();
        apply.setInvite_id(inviteId);
        apply.setAction("apply");
        as(bob, () -> RestApiManager.updateUserInvite(apply));
        device(bob).emit("userInvite", "{\"action\":\"apply\",\"invite_id\":" + inviteId + ",\"organizer\":" + me.getId() + ",\"user_id\":" + bob.getId() + "}");
        until(() -> StubServer.rows("notifications").stream().anyMatch(n -> n.get("user_id").getAsInt() == me.getId()));
        return inviteId;
    }

    @Test
    public void anInviteMessageOpensTheInvite() throws Exception {
        bobAppliesToMyInvite();
        MainActivity main = startMain();
        View row = row(inboxTab(main, 1), 0);
        assertTrue(text(row, R.id.question).contains("Hot pot"));
        row.findViewById(R.id.inbox_center).performClick();
        Activity invite = open(InviteDetailActivity.class, started("com.obvotor.meetup.invite.InviteDetailActivity"));
        until(() -> invite.findViewById(R.id.invite_detail_title) != null && "Hot pot".equals(text(invite.findViewById(android.R.id.content), R.id.invite_detail_title)));
    }

    @Test
    public void liveNoticesShowAsNotifications() throws Exception {
        startMain();
        // the stand-in recommends its promoted event when the user comes online; it opens only when tapped
        Notification recommend = notification("你有新通知！", "推荐活动: 新年音乐会");
        assertNull(startedNow(EventDetailNewActivity.class.getName()));
        recommend.contentIntent.send();
        assertEquals("1", started(EventDetailNewActivity.class.getName()).getStringExtra("eventId"));

        as(bob, () -> RestApiManager.requestFriend(String.valueOf(me.getId())));
        notification("你有新通知！", "Bob 添加你为好友").contentIntent.send();
        started(NotificationActivity.class.getName());
    }

    @Test
    public void signingInOnAnotherDeviceSignsThisOneOut() throws Exception {
        startMain();
        User again = RestApiManager.login("13800000001", "pw1");
        device(again);
        Intent intent = started(WelcomeActivity.class.getName());
        assertEquals(1, intent.getIntExtra("force", 0));
        open(WelcomeActivity.class, intent);
        TextView content = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("该账户在其他设备上登陆，请确认！", content.getText().toString());
    }

    @Test
    public void aPushNotificationShowsAndOpensTheInbox() throws Exception {
        startMain();
        assertEquals(JPushInterface.getRegistrationID(app), StubServer.rows("user").stream()
                .filter(u -> u.get("id").getAsInt() == me.getId()).findFirst().get().get("device_token").getAsString());
        bobWrites(device(bob), "pushed hello");   // the backend pushes it to the id registered, the push service shows it
        notification("Meetup", "Bob: pushed hello").contentIntent.send();
        InboxActivity inbox = open(InboxActivity.class, started(InboxActivity.class.getName()));
        ListView list = inbox.findViewById(R.id.inbox_listview);
        until(() -> list.getAdapter().getCount() == 3 && row(list, 0) != null);
        assertEquals("pushed hello", text(row(list, 0), R.id.question));
    }

    @Test
    public void aPushOpenedWithoutASavedAccountGoesToLogin() throws Exception {
        Profile.setUser(null);
        Bundle push = new Bundle();
        push.putString("cn.jpush.android.EXTRA", "{}");
        JPushInterface.deliver(app, "cn.jpush.android.intent.NOTIFICATION_OPENED", push);
        Intent login = started(LoginActivity.class.getName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(Profile.getUser());
    }

    @Test
    public void theNotificationListAcceptsAFriendRequestAndOpensAnInvite() throws Exception {
        User carol = Backend.signIn("13800000003", "Carol", "pw3");
        Profile.setUser(me);
        int inviteId = bobAppliesToMyInvite();
        as(bob, () -> RestApiManager.requestFriend(String.valueOf(me.getId())));
        as(carol, () -> RestApiManager.requestFriend(String.valueOf(me.getId())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idle(100);
        main.findViewById(R.id.drawer_notifications).performClick();
        NotificationActivity notices = open(NotificationActivity.class, started(NotificationActivity.class.getName()));
        ListView list = notices.findViewById(R.id.notification_view);
        until(() -> list.getAdapter().getCount() == 5 && row(list, 2) != null);
        assertEquals("Carol 添加你为好友", text(row(list, 0), R.id.notification_content));
        row(list, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bob 添加你为好友", text(row(list, 1), R.id.notification_content));
        row(list, 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle(100);
        assertEquals(1, RestApiManager.getContacts().getCount());
        assertEquals("Bob", RestApiManager.getContacts().getContacts().get(0).getBasic_info().getName());
        assertEquals("Amy", as(bob, () -> RestApiManager.getContacts()).getContacts().get(0).getBasic_info().getName());
        assertEquals(0, as(carol, () -> RestApiManager.getContacts()).getCount());
        assertEquals("Bob 申请参加 Hot pot", text(row(list, 2), R.id.notification_content));
        row(list, 2).performClick();
        assertEquals(inviteId, started("com.obvotor.meetup.invite.InviteDetailActivity").getIntExtra("id", 0));
    }

    @Test
    public void theNotificationListLoadsMoreByPages() throws Exception {
        for (int i = 0; i < 12; i++) as(bob, () -> RestApiManager.requestFriend(String.valueOf(me.getId())));
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.notification_view);
        until(() -> list.getAdapter().getCount() == 12 && row(list, 10) != null);
        row(list, 10).performClick();   // the list's footer, "查看更多"
        until(() -> list.getAdapter().getCount() == 14);
    }

    @Test
    public void theSocketConnectsAgainWhenTheServiceStartsAgain() throws Exception {
        startMain();
        service.destroy();
        until(() -> !StubServer.isOnline(me.getId()));
        Robolectric.buildService(SocketService.class).create().startCommand(0, 2);
        until(() -> StubServer.isOnline(me.getId()));
    }
}
