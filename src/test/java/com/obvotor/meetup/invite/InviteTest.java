package com.obvotor.meetup.invite;

import static com.obvotor.meetup.Backend.footer;
import static com.obvotor.meetup.Backend.popupItem;
import static com.obvotor.meetup.Backend.rows;
import static com.obvotor.meetup.Backend.text;
import static com.obvotor.meetup.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.appointment.ApplyActivity;
import com.obvotor.meetup.appointment.CreateAppointmentActivity;
import com.obvotor.meetup.collection.CollectionFragment;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.inbox.InboxChatActivity;
import com.obvotor.meetup.model.CreateInvite;
import com.obvotor.meetup.model.InviteBasicInfo;
import com.obvotor.meetup.model.Location;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserInviteRequest;
import com.obvotor.meetup.ticket.InvitePayWebview;
import com.util.pay.PayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;
import stubserver.StubServer;

/** Invites ("约"): browse nearby, create, edit, the invite page, applicants, the native detail. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private static final double LAT = 31.23, LON = 121.47;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.locate(LAT, LON);
        Backend.offline(RuntimeEnvironment.getApplication()); // the socket, too, belongs to one run of the app
        CollectionFragment.needNotification = false; // and the comment screen's static hand-back
    }

    @After
    public void tearDown() throws Exception {
        PayUtil.paidForTests = false;
        Backend.offline(RuntimeEnvironment.getApplication());
    }

    // ---- browse nearby invites, paged ----

    @Test
    public void inviteTabListsNearbyInvitesNearestFirstAndLoadsMore() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        for (int i = 10; i >= 0; i--) seed("约" + i, i, 0, null);
        Backend.signIn("13800000002", "Bob", "pw2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XListView list = openInviteTab(main);
        until(() -> rows(list) == 10);
        assertEquals("成功定位", ((TextView) main.findViewById(R.id.invite_fragment_location_tv)).getText().toString());
        assertEquals("约0", rowText(list, 0, R.id.invite_title));
        assertEquals("Alice", rowText(list, 0, R.id.invite_organizer));
        footer(list).performClick();
        until(() -> rows(list) == 11);
        assertEquals("约10", rowText(list, 10, R.id.invite_title));
    }

    // ---- create an invite ----

    @Test
    public void createMenuInvitePublishesAnInviteThatShowsNearby() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_third_sec).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_add_yue_btn).performClick();
        Backend.idle(500);
        CreateAppointmentActivity create = Backend.next(main, CreateAppointmentActivity.class);
        android.widget.LinearLayout tags = create.findViewById(R.id.tag_list_ll);
        until(() -> tags.getChildCount() == 2);
        fillForm(create, "打羽毛球", "你会打羽毛球吗？");
        tags.getChildAt(0).performClick();
        create.findViewById(R.id.create_apt_btn).performClick();

        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        JsonObject inv = last("invites");
        assertEquals("打羽毛球", inv.getAsJsonObject("basic_info").get("title").getAsString());
        assertEquals("你会打羽毛球吗？", inv.getAsJsonObject("question").get("content").getAsString());
        assertEquals(5, inv.get("tag_id").getAsInt());
        assertEquals(LAT, inv.getAsJsonObject("location").get("latitude").getAsDouble(), 1e-4);

        XListView list = openInviteTab(main);
        until(() -> rows(list) == 1);
        assertEquals("打羽毛球", rowText(list, 0, R.id.invite_title));
        assertEquals("吃饭", rowText(list, 0, R.id.invite_tag));
    }

    @Test
    public void createRefusesAnEmptyQuestionOrPrice() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        CreateAppointmentActivity create = Robolectric.buildActivity(CreateAppointmentActivity.class).setup().get();
        Backend.idle(500);
        fillForm(create, "打羽毛球", " ");
        create.findViewById(R.id.create_apt_btn).performClick();
        assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertTrue(StubServer.rows("invites").isEmpty());
        fillForm(create, "打羽毛球", "会打吗？");
        ((EditText) create.findViewById(R.id.price)).setText("");
        create.findViewById(R.id.create_apt_btn).performClick();
        assertEquals("价格不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertTrue(StubServer.rows("invites").isEmpty());
    }

    // ---- edit an invite (from the organizer's menu on the invite page) ----

    @Test
    public void organizerEditsHerInviteFromTheInvitePage() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("游泳", 1, 25, "会游泳吗？");
        InviteDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.head_menu).performClick();
        popupItem(0);
        CreateInvite sent = (CreateInvite) shadowOf(detail).getNextStartedActivityForResult().intent.getSerializableExtra("createInvite");
        assertEquals(25, sent.getPrice(), 0);
        assertEquals(5, sent.getTag_id());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InvitePayWebview page = openFirstInvite(main);
        menu(page, 0);
        Intent edit = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals("com.obvotor.meetup.appointment.CreateAppointmentActivity", edit.getAction());
        CreateAppointmentActivity form = Robolectric.buildActivity(CreateAppointmentActivity.class, new Intent(edit)).setup().get();
        assertEquals("游泳", ((EditText) form.findViewById(R.id.title)).getText().toString());
        assertEquals("会游泳吗？", ((EditText) form.findViewById(R.id.question)).getText().toString());
        ((EditText) form.findViewById(R.id.title)).setText("游泳和跳水");
        form.findViewById(R.id.create_apt_btn).performClick();

        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(form).getResultCode());
        assertEquals(1, StubServer.rows("invites").size());
        assertEquals(id, last("invites").get("id").getAsInt());
        assertEquals("游泳和跳水", last("invites").getAsJsonObject("basic_info").get("title").getAsString());
        shadowOf(page).receiveResult(edit, 1, null);
        assertEquals(1, web(page).getReloadInvocations());
    }

    // ---- the invite page ----

    @Test
    public void invitePageHandsPaymentProfileChatAndListToTheApp() throws Exception {
        User alice = Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("网球课", 1, 50, "会打网球吗？");
        User bob = Backend.signIn("13800000002", "Bob", "pw2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InvitePayWebview page = openFirstInvite(main);
        String url = web(page).getLastLoadedUrl();
        assertTrue(url.endsWith("/web/invite/detail?id=" + id));
        assertEquals("约详情", ((TextView) page.findViewById(R.id.head)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.right_image).getVisibility());

        String html = Backend.http(url, null);
        assertTrue(html.contains("会打网球吗？"));
        assertTrue(Backend.http(url, "answer=yes&contact=13800000002").contains("已申请"));
        assertEquals("yes", userInvite(id, bob.getId()).get("answer").getAsString());
        String ticket = html.substring(html.indexOf("Pay.pay(") + 8, html.indexOf(")'>")).replace("&quot;", "\"");
        InvitePayWebview.ContactWeb pay = bridge(page, "Pay");
        pay.pay(JsonParser.parseString(ticket).getAsString());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("unpaid", last("invite_orders").get("status").getAsString());

        InvitePayWebview.InviteWeb invite = bridge(page, "Invite");
        invite.userProfile(alice.getId());
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals("com.obvotor.meetup.user.UserProfileActivity", profile.getAction());
        assertEquals(alice.getId(), profile.getIntExtra("user_id", 0));
        invite.inbox(JsonParser.parseString(html.substring(html.indexOf("Invite.inbox(") + 13, html.indexOf(")\">联系")).replace("&quot;", "\"")).getAsString());
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(InboxChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice", ((com.obvotor.meetup.model.Inbox) chat.getSerializableExtra("message")).getFrom().getName());
        pay.mainPage();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        invite.inviteList();
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePageOfAnInviteThatIsGoneOpensWithoutTheOrganizersMenu() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        Intent intent = new Intent().putExtra("webview_url", String.format(Constant.INVITE_DETAIL_URL, 999)).putExtra("inviteId", 999);
        InvitePayWebview page = Robolectric.buildActivity(InvitePayWebview.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.right_image).getVisibility());
    }

    @Test
    public void aPaymentReportedPaidMarksTheOrderAndShowsTheSuccessPage() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("网球课", 1, 50, null);
        Backend.signIn("13800000002", "Bob", "pw2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InvitePayWebview page = openFirstInvite(main);
        Backend.http(web(page).getLastLoadedUrl(), null);
        String uuid = last("invite_orders").get("uuid").getAsString();
        PayUtil.paidForTests = true;
        InvitePayWebview.ContactWeb pay = bridge(page, "Pay");
        pay.pay("{\"payWay\":\"wxPay\",\"title\":\"网球课\",\"uuid\":\"" + uuid + "\",\"fee\":\"5000\"}");
        Backend.idle(100);
        assertEquals("paid", last("invite_orders").get("status").getAsString());
        assertEquals("android_wechat", last("invite_orders").get("pay_type").getAsString());
        assertTrue(web(page).getLastLoadedUrl().endsWith("/web/invite/paySuccess?id=" + id + "&uuid=" + uuid));
    }

    @Test
    public void organizerCancelsHerInviteFromThePageAndTheSocketIsTold() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("爬山", 1, 0, null);
        User bob = Backend.signIn("13800000002", "Bob", "pw2");
        apply(id, "1人 | null");
        Backend.signIn("13800000001", "Alice", "pw1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InvitePayWebview page = openFirstInvite(main);
        menu(page, 1);
        assertEquals("约已经取消！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, page.findViewById(R.id.right_image).getVisibility());
        assertEquals("cancelled", last("invites").getAsJsonObject("basic_info").get("status").getAsString());
        until(() -> StubServer.rows("notifications").stream().anyMatch(n -> "userInvite".equals(n.get("event").getAsString())
                && n.get("event_id").getAsString().equals(String.valueOf(id)) && n.get("user_id").getAsInt() == bob.getId()));
    }

    // ---- applicants ----

    @Test
    public void organizerVerifiesAnApplicantFromTheApplicantList() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("游泳", 1, 0, "会游泳吗？");
        User bob = Backend.signIn("13800000002", "Bob", "pw2");
        apply(id, "1人 | 会");
        Backend.signIn("13800000001", "Alice", "pw1");
        InviteDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.invite_detail_check_applicants).performClick();
        ApplyActivity applicants = Backend.next(detail, ApplyActivity.class);
        ListView list = applicants.findViewById(R.id.apply_listview);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("会游泳吗？", ((TextView) applicants.findViewById(R.id.invite_question)).getText().toString());
        View row = row(list, 0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("1人 | 会", ((TextView) row.findViewById(R.id.content)).getText().toString());
        row.performClick();
        assertEquals(R.drawable.invite_qa_verified, shadowOf(((android.widget.ImageView) row.findViewById(R.id.check)).getDrawable()).getCreatedFromResId());
        assertEquals("verified", userInvite(id, bob.getId()).get("action").getAsString());
        until(() -> StubServer.rows("notifications").stream().anyMatch(n -> n.get("user_id").getAsInt() == bob.getId()
                && n.get("content").getAsString().contains("通过了你的申请")));

        Backend.signIn("13800000002", "Bob", "pw2");   // Bob's 约 list shows his status on the row
        XListView invites = openInviteTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        until(() -> rows(invites) == 1);
        TextView status = invites.getChildAt(invites.getHeaderViewsCount()).findViewById(R.id.action_result_section);
        assertEquals("已参加", status.getText().toString());
        assertTrue(status.isShown());
    }

    @Test
    public void verifyingPastThePeopleLimitIsRefusedAndTheRowStaysPending() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("游泳", 1, 0, null); // max 2 people
        for (int i = 2; i <= 4; i++) {
            Backend.signIn("1380000000" + i, "U" + i, "pw");
            apply(id, "1人 | null");
        }
        Backend.signIn("13800000001", "Alice", "pw1");
        ApplyActivity applicants = Robolectric.buildActivity(ApplyActivity.class, new Intent().putExtra("inviteID", id)).setup().get();
        ListView list = applicants.findViewById(R.id.apply_listview);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) row(list, i).performClick();
        View third = row(list, 2);
        assertEquals(R.drawable.invite_qa_pending, shadowOf(((android.widget.ImageView) third.findViewById(R.id.check)).getDrawable()).getCreatedFromResId());
        assertEquals(2, StubServer.rows("user_invites").stream().filter(x -> x.has("action") && "verified".equals(x.get("action").getAsString())).count());
    }

    // ---- native invite detail ----

    @Test
    public void detailShowsQuestionAndAttendeesAndAppliesWithAnAnswer() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("游泳", 1, 0, "会游泳吗？");
        User carol = Backend.signIn("13800000003", "Carol", "pw3");
        apply(id, "1人 | 会");
        Backend.signIn("13800000004", "Dave", "pw4");
        apply(id, "1人 | 想学");   // still waiting
        Backend.signIn("13800000001", "Alice", "pw1");
        UserInviteRequest verify = new UserInviteRequest();
        verify.setInvite_id(id);
        verify.setUser_id(carol.getId());
        verify.setAction("verified");
        assertTrue(RestApiManager.updateUserInvite(verify).isSuccess());

        User bob = Backend.signIn("13800000002", "Bob", "pw2");
        InviteDetailActivity detail = openDetail(id);
        assertEquals("会游泳吗？", text(detail, R.id.invite_detail_question_text));
        assertEquals("2报名/1通过/剩余1", text(detail, R.id.invite_detail_attendee_count));
        assertEquals(2, ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.invite_detail_attendee_list)).getChildAt(0)).getChildCount());   // Carol, then Dave waiting
        detail.findViewById(R.id.invite_detail_show_all_attendee).performClick();
        InviteAttendeesListActivity attendees = Backend.next(detail, InviteAttendeesListActivity.class);
        ListView people = attendees.findViewById(R.id.attendee_list_view);
        assertEquals("Carol", ((TextView) row(people, 0).findViewById(R.id.attendee_name)).getText().toString());

        detail.findViewById(R.id.invite_detail_apply_btn).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_ll).getVisibility());
        ((EditText) detail.findViewById(R.id.invite_detail_reply_input)).setText("会一点");
        detail.findViewById(R.id.invite_detail_reply_send).performClick();
        assertEquals("等待审核", text(detail, R.id.invite_detail_apply_btn));
        assertEquals("apply", userInvite(id, bob.getId()).get("action").getAsString());
        assertEquals("1人 | 会一点", userInvite(id, bob.getId()).get("answer").getAsString());
    }

    @Test
    public void detailCommentsArePostedAndListed() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("游泳", 1, 0, null);
        Backend.signIn("13800000002", "Bob", "pw2");
        InviteDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.invite_detail_comment_btn).performClick();
        InviteCommentsActivity comments = Backend.next(detail, InviteCommentsActivity.class);
        for (String text : new String[]{"我也去", "几点集合？"}) {
            comments.findViewById(R.id.add_invite_comment_btn).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.invite_comment_content)).setText(text);
            dialog.findViewById(R.id.send).performClick();
        }
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("几点集合？", last("invite_comments").get("content").getAsString());
        comments = Robolectric.buildActivity(InviteCommentsActivity.class, new Intent().putExtra("invite_id", id)).setup().get();
        XListView list = comments.findViewById(R.id.invite_comments_list);
        until(() -> rows(list) == 2);
        assertEquals("几点集合？", ((com.obvotor.meetup.model.InviteComment) list.getItemAtPosition(1)).getContent());   // newest first
    }

    @Test
    public void anApplicantQuitsFromTheDetailMenuAndTheOrganizerIsTold() throws Exception {
        User alice = Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("爬山", 1, 0, null);
        User bob = Backend.signIn("13800000002", "Bob", "pw2");
        InviteDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.invite_detail_apply_btn).performClick();
        assertEquals("apply", userInvite(id, bob.getId()).get("action").getAsString());
        detail.findViewById(R.id.head_menu).performClick();
        popupItem(0);
        assertEquals("退出啦！", ShadowToast.getTextOfLatestToast());
        assertEquals("我要去", text(detail, R.id.invite_detail_apply_btn));
        assertEquals("quit", userInvite(id, bob.getId()).get("action").getAsString());
        until(() -> StubServer.rows("notifications").stream().anyMatch(n -> n.get("user_id").getAsInt() == alice.getId()
                && n.get("content").getAsString().startsWith("Bob 退出了")));
    }

    @Test
    public void applyingToACancelledInviteIsRefused() throws Exception {
        Backend.signIn("13800000001", "Alice", "pw1");
        int id = seed("爬山", 1, 0, null);
        UserInviteRequest cancel = new UserInviteRequest();
        cancel.setInvite_id(id);
        cancel.setAction("cancel");
        assertTrue(RestApiManager.updateUserInvite(cancel).isSuccess());
        User bob = Backend.signIn("13800000002", "Bob", "pw2");
        InviteDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.invite_detail_apply_btn).performClick();
        assertEquals("系统出错啦！", ShadowToast.getTextOfLatestToast());
        assertNull(userInvite(id, bob.getId()));
    }

    // ---- helpers ----

    /** An invite by the signed-in user, km north of the fix, created through RestApiManager as the form does. */
    private static int seed(String title, double km, double price, String question) {
        InviteBasicInfo info = new InviteBasicInfo();
        info.setTitle(title);
        info.setDescription(title + "，一起来");
        info.setLocation("体育馆");
        info.setMax_people(2);
        info.setType("");
        info.setCreate_time(day(0));
        info.setStart_time(day(1));
        info.setEnd_time(day(2));
        Location at = new Location();
        at.setLatitude((float) (LAT + km / 111));
        at.setLongitude((float) LON);
        CreateInvite invite = new CreateInvite();
        invite.setBasic_info(info);
        invite.setLocation(at);
        invite.setPrice(price);
        invite.setQuestion(question);
        invite.setTag_id(5);
        assertTrue(RestApiManager.createInvite(invite));
        return last("invites").get("id").getAsInt();
    }

    private static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static void apply(int id, String answer) {
        UserInviteRequest apply = new UserInviteRequest();
        apply.setInvite_id(id);
        apply.setAction("apply");
        apply.setAnswer(answer);
        assertTrue(RestApiManager.updateUserInvite(apply).isSuccess());
    }

    private static void fillForm(CreateAppointmentActivity form, String title, String question) {
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.content)).setText("周六下午，一起来");
        ((EditText) form.findViewById(R.id.max_number)).setText("4");
        ((EditText) form.findViewById(R.id.price)).setText("0");
        ((EditText) form.findViewById(R.id.location)).setText("体育馆");
        ((EditText) form.findViewById(R.id.question)).setText(question);
        form.findViewById(R.id.start_date).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle(10);
        form.findViewById(R.id.deadline).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        DatePicker date = (DatePicker) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        date.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle(10);
    }

    /** The action bar's 约 entry: the 呼啦圈 tab sets up the bar, then 约 switches to InviteFragment. */
    private static XListView openInviteTab(MainActivity main) {
        main.findViewById(R.id.main_second_sec).performClick();
        main.findViewById(R.id.invite).performClick();
        Backend.idle(100);
        return main.findViewById(R.id.invite_grid_view);
    }

    private static InvitePayWebview openFirstInvite(MainActivity main) {
        XListView list = openInviteTab(main);
        until(() -> rows(list) >= 1);
        row(list, 0).findViewById(R.id.invite_center).performClick();
        return Backend.next(main, InvitePayWebview.class);
    }

    private static InviteDetailActivity openDetail(int id) {
        Intent intent = new Intent("com.obvotor.meetup.invite.InviteDetailActivity").putExtra("id", id);
        InviteDetailActivity detail = Robolectric.buildActivity(InviteDetailActivity.class, intent).setup().get();
        until(() -> ((TextView) detail.findViewById(R.id.invite_detail_organizer)).getText().length() > 0);
        return detail;
    }

    /** Taps an item of the page's menu (the organizer's ⋮). */
    private static void menu(InvitePayWebview page, int item) {
        page.findViewById(R.id.right_image).performClick();
        popupItem(item);
    }

    private static ShadowWebView web(InvitePayWebview page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    @SuppressWarnings("unchecked")
    private static <T> T bridge(InvitePayWebview page, String name) {
        return (T) web(page).getJavascriptInterface(name);
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static JsonObject last(String table) {
        List<JsonObject> rows = StubServer.rows(table);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private static JsonObject userInvite(int inviteId, int userId) {
        return StubServer.rows("user_invites").stream().filter(x -> x.get("invite_id").getAsInt() == inviteId && x.get("user_id").getAsInt() == userId)
                .findFirst().orElse(null);
    }
}
