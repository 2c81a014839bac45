package com.obvotor.meetup.event;

import static com.obvotor.meetup.Backend.popupItem;
import static com.obvotor.meetup.Backend.text;
import static com.obvotor.meetup.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.JsonObject;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.CreateEventActivity;
import com.obvotor.meetup.event.activity.EventDescWebViewActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.CreateEventInfo;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserEvent;
import com.obvotor.meetup.model.UserEventType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The event detail screen (EventDetailNewActivity + EventDetailInfoFragment) and its head menu. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    static final String PASSWORD = "pw";
    User organizer, guest;
    int eventId;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        organizer = Backend.signIn("13100000001", "Olga", PASSWORD);
        eventId = createEvent("Picnic", "0");
        guest = Backend.signIn("13100000002", "Gus", PASSWORD);
    }

    @Test
    public void detailsShowTheEventAndOpenItsDescriptionPage() throws Exception {
        RestApiManager.addComments("Count me in", eventId, 0);
        EventDetailNewActivity detail = open(eventId, "Picnic");
        View body = detail.findViewById(R.id.event_detail_body);   // under the page's one header: the title, no second back, tabs or menu
        assertTrue(detail.findViewById(R.id.head).isShown());
        assertNull(find(body, v -> v.isShown() && (v.getId() == R.id.back || v.getId() == R.id.head_menu || v.getId() == R.id.event_detail_tab_event)));
        assertEquals("Park", text(detail, R.id.event_location));
        assertEquals("Olga", text(detail, R.id.organizerName));
        assertEquals("555-1", text(detail, R.id.event_contact));
        assertEquals(View.GONE, detail.findViewById(R.id.event_detail_announce_section).getVisibility());
        assertEquals("Bring food", text(detail, R.id.event_detail));
        assertTrue(text(detail, R.id.comment_tv).endsWith("(1)"));
        assertTrue(text(detail, R.id.picture_tv).endsWith("(0)"));
        assertEquals(1, ((android.widget.GridView) detail.findViewById(R.id.attendees)).getAdapter().getCount());
        detail.findViewById(R.id.desc_rl).performClick();
        EventDescWebViewActivity page = Backend.next(detail, EventDescWebViewActivity.class);
        assertEquals("http://localhost/picnic.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void anEventWithNoDeadlineStillShowsItsOrganizer() throws Exception {
        CreateEventTest.event(eventId).getAsJsonObject("basic_info").remove("deadline");
        EventDetailNewActivity detail = open(eventId, "Picnic");
        assertEquals("Olga", text(detail, R.id.organizerName));
    }

    @Test
    public void joiningShowsTheCodeAndMakesAMemberAndQuittingUndoesIt() throws Exception {
        EventDetailNewActivity detail = open(eventId, "Picnic");
        detail.findViewById(R.id.detail_join_event).performClick();
        int code = StubServer.rows("events").stream().filter(e -> e.get("id").getAsInt() == eventId).findFirst().get().get("join_code").getAsInt();
        assertEquals("参加成功，您的活动号码：" + code, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("join", myAction());
        waitFor(() -> detail.findViewById(R.id.add_comments));
        waitFor(() -> notices().stream().anyMatch(n -> n.contains("Gus 加入了活动 Picnic")) ? true : null);

        detail.findViewById(R.id.head_menu).performClick();
        popupItem(2); // 活动号码, 分享, 退出, 举报
        assertEquals("quit", myAction());
        waitFor(() -> detail.findViewById(R.id.detail_join_event));
    }

    @Test
    public void anEventThatAsksForAPhoneAsksForItBeforeJoining() throws Exception {
        Backend.signIn("13100000001", "Olga", PASSWORD);
        int phoneEvent = createEvent("Quiz", "1");
        guest = Backend.signIn("amy", "Amy", PASSWORD); // signed up without a phone
        EventDetailNewActivity detail = open(phoneEvent, "Quiz");
        detail.findViewById(R.id.detail_join_event).performClick();
        assertNull(myAction(phoneEvent));
        View prompt = latestPopup().getContentView();
        ((EditText) prompt.findViewById(R.id.mobile)).setText("12345");
        prompt.findViewById(R.id.ok).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(myAction(phoneEvent));
        ((EditText) prompt.findViewById(R.id.mobile)).setText("13812345678");
        prompt.findViewById(R.id.ok).performClick();
        assertEquals("join", myAction(phoneEvent));
        assertEquals("13812345678", StubServer.rows("user").stream().filter(u -> u.get("id").getAsInt() == guest.getId()).findFirst().get().get("phone").getAsString());
    }

    @Test
    public void theOrganizerEditsAndCancels() throws Exception {
        Backend.signIn("13100000001", "Olga", PASSWORD);
        EventDetailNewActivity detail = open(eventId, "Picnic");
        detail.findViewById(R.id.head_menu).performClick();
        popupItem(1); // 分享, 编辑, 取消, 举报
        CreateEventActivity edit = Backend.next(detail, CreateEventActivity.class);
        assertEquals(eventId, edit.getIntent().getIntExtra("event_id", 0));

        detail.findViewById(R.id.head_menu).performClick();
        popupItem(2);
        assertEquals("cancelled", event(eventId).getAsJsonObject("basic_info").get("status").getAsString());
        waitFor(() -> detail.findViewById(R.id.detailBtn).findViewById(R.id.add_comments) == null
                && ((ViewGroup) detail.findViewById(R.id.detailBtn)).getChildCount() == 1 ? true : null);
    }

    @Test
    public void anyoneSharesAndReports() throws Exception {
        EventDetailNewActivity detail = open(eventId, "Picnic");
        int shared = ShareSDK.getShared().size();
        detail.findViewById(R.id.head_menu).performClick();
        popupItem(0); // 分享, 举报
        assertEquals(shared + 1, ShareSDK.getShared().size());
        assertEquals("Picnic", ShareSDK.getShared().get(shared).get("title"));

        open(1, "新年音乐会");   // another event's page on top, then Back to this one
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        detail.findViewById(R.id.head_menu).performClick();
        popupItem(1);
        popupItem(2); // 色情, 欺诈骗钱, 广告骚扰, 敏感信息
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JsonObject report = StubServer.rows("reports").get(0);
        assertEquals("广告骚扰", report.get("reason").getAsString());
        assertEquals(eventId, report.get("object_id").getAsInt());
    }

    @Test
    public void aMemberLikesAddsToTheCalendarAndDraws() throws Exception {
        join(1, guest); // the promoted concert of data.json, with tickets and a lucky draw
        Calendar.events.clear();
        Robolectric.buildContentProvider(Calendar.class).create(CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        EventDetailNewActivity detail = open(1, "新年音乐会");

        detail.findViewById(R.id.like_iv).performClick();
        assertEquals("1", text(detail, R.id.like_tv));
        assertTrue(StubServer.rows("event_reviews").get(0).get("review_result").getAsBoolean());
        detail.findViewById(R.id.like_iv).performClick();
        assertEquals("0", text(detail, R.id.like_tv));
        assertFalse(StubServer.rows("event_reviews").get(0).get("review_result").getAsBoolean());

        detail.findViewById(R.id.addCal).performClick();
        waitFor(() -> "添加日历成功！".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals("新年音乐会", Calendar.events.get(0).getAsString(CalendarContract.Events.TITLE));

        assertEquals("秒杀！", text(detail, R.id.event_detail_miaosha_commit));
        detail.findViewById(R.id.event_detail_miaosha_commit).performClick();
        assertEquals("恭喜您，中奖了!", text(detail, R.id.event_detail_miaosha_commit));
        assertEquals(1, StubServer.rows("user_draws").get(0).get("result").getAsInt());
    }

    @Test
    public void onlyMembersMayDraw() throws Exception {
        StubServer.rows("draws").get(0).addProperty("start_time", String.format("%tF %<tT", new Date(System.currentTimeMillis() + 2 * 86400000L)));
        EventDetailNewActivity detail = open(1, "新年音乐会");
        Backend.idle(100);
        assertTrue(text(detail, R.id.event_detail_miaosha_commit).startsWith("1天23小时59分钟"));
        detail.findViewById(R.id.event_detail_miaosha_commit).performClick();
        assertEquals("你没有加入该活动，不能参与秒杀！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(StubServer.rows("user_draws").isEmpty());
    }

    /** The device's calendar provider: keeps what is inserted; one calendar. */
    public static class Calendar extends ContentProvider {
        static final List<ContentValues> events = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            c.addRow(new Object[]{1L});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(CalendarContract.Events.CONTENT_URI)) events.add(values);
            return Uri.withAppendedPath(uri, "1");
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- helpers, shared by the other event tests ----

    /** Creates an event as the signed-in user, through RestApiManager as CreateEventActivity does. */
    static int createEvent(String title, String phoneRequired) {
        CreateEventInfo info = new CreateEventInfo();
        long day = 86400000L, now = System.currentTimeMillis();
        info.getBasic_info().setTitle(title);
        info.getBasic_info().setDescription("Bring food");
        info.getBasic_info().setDescription_url("http://localhost/picnic.html");
        info.getBasic_info().setLocation("Park");
        info.getBasic_info().setContact("555-1");
        info.getBasic_info().setType("public");
        info.getBasic_info().setPhone_required(phoneRequired);
        info.getBasic_info().setStart_time(new Date(now + 2 * day));
        info.getBasic_info().setEnd_time(new Date(now + 3 * day));
        info.getBasic_info().setDeadline(new Date(now + day));
        return RestApiManager.CreateEvent(info).getEvent_detail().getBasic_info().getId();
    }

    /** Joins an event through RestApiManager (what buying a ticket or the join button ends in). */
    static void join(int eventId, User user) {
        UserEvent join = new UserEvent();
        join.setAction(UserEventType.USER_EVENT_ACTION_JOIN);
        join.setEvent_id(eventId);
        join.setUser_id(user.getId());
        RestApiManager.updateUserEvent(join);
    }

    /** From the main screen: the second tab, the public events, then the event's cell. */
    static EventDetailNewActivity open(int id, String title) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_second_sec).performClick();
        main.getActionBar().getCustomView().findViewById(R.id.public_event).performClick();
        View cell = waitFor(() -> find(main.getWindow().getDecorView(), v -> v.hasOnClickListeners() && Integer.valueOf(id).equals(v.getTag())));
        cell.performClick();
        EventDetailNewActivity detail = Backend.next(main, EventDetailNewActivity.class);
        waitFor(() -> title.equals(text(detail, R.id.head)) ? detail : null);
        return detail;
    }

    String myAction() { return myAction(eventId); }

    String myAction(int event) {
        return StubServer.rows("user_event").stream().filter(ue -> ue.get("event_id").getAsInt() == event && ue.get("user_id").getAsInt() == guest.getId())
                .map(ue -> ue.get("action").getAsString()).findFirst().orElse(null);
    }

    static JsonObject event(int id) {
        return StubServer.rows("events").stream().filter(e -> e.get("id").getAsInt() == id).findFirst().get();
    }

    static List<String> notices() {
        return StubServer.rows("notifications").stream().map(n -> n.get("content").getAsString()).collect(Collectors.toList());
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    static View withText(Activity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }
}
