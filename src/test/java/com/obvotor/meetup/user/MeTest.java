package com.obvotor.meetup.user;

import static com.obvotor.meetup.Backend.text;
import static com.obvotor.meetup.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;
import com.obvotor.meetup.AboutActivity;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.BuildConfig;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.PrivacyActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.SettingActivity;
import com.obvotor.meetup.SplashActivity;
import com.obvotor.meetup.TermActivity;
import com.obvotor.meetup.UserAgreementActivity;
import com.obvotor.meetup.WelcomeActivity;
import com.obvotor.meetup.collection.activity.CollectionActivity;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.ChooseCategoriesActivity;
import com.obvotor.meetup.event.activity.ChooseCityActivity;
import com.obvotor.meetup.friends.FriendsActivity;
import com.obvotor.meetup.friends.SearchFriendsActivity;
import com.obvotor.meetup.integral.IntegralActivity;
import com.obvotor.meetup.integral.IntegralHistoryActivity;
import com.obvotor.meetup.model.BindingIDS;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.obvotor.meetup.webview.BaseWebview;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The "me" jobs: my profile, editing it, other users' pages, contacts, find people, points, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    static final int OFFICIAL = 26109;   // data.json's "小呼啦", organizer of event 1, with one collection
    User me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.signIn("13900000001", "小明", "secret");
    }

    /** The texts of view `id` in the rows the list shows. */
    static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    static JsonObject row(String table, int id) {
        for (JsonObject o : StubServer.rows(table)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    static boolean friends(int a, int b) {
        return StubServer.rows("friends").stream().anyMatch(f -> f.get("user_id").getAsInt() == a && f.get("friend_id").getAsInt() == b);
    }

    /** The main screen, past its permission request. */
    static MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /** The app from its launcher with my saved login (as LoginActivity saves it): Splash signs in and opens the main screen. */
    static MainActivity startSignedIn() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("version" + BuildConfig.VERSION_CODE, false).commit();
        app.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().putString("phone", "13900000001").putString("password", "secret").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idle(3000);
        MainActivity main = Backend.next(splash, MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    static void pickInLatestDialog(int position) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview)).performItemClick(position);
    }

    // My profile: the "me" tab and the drawer's portrait page, binding WeChat
    @Test
    public void myProfileShowsAndBindsWechat() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.main_fifth_sec).performClick();
        until(() -> String.valueOf(text(main, R.id.personal_profile_introduce)).endsWith(":0"));   // once the tab is in
        assertEquals("小明", text(main, R.id.personal_profile_name));

        main.findViewById(R.id.portrait_layout).performClick();
        PersonalDetailActivity page = Backend.next(main, PersonalDetailActivity.class);
        until(() -> page.findViewById(R.id.personal_weixin).hasOnClickListeners());
        assertEquals("小明", text(page, R.id.personal_profile_name));
        page.findViewById(R.id.personal_weixin).performClick();
        Backend.idle(100);
        assertEquals("已绑定", text(page, R.id.tv_weixin));
        assertEquals("wechat_local_user", row("user", me.getId()).get("wechat_id").getAsString());
    }

    @Test
    public void bindingAnAccountBoundElsewhereFails() throws Exception {
        BindingIDS ids = new BindingIDS();
        ids.setWechat_id("wechat_local_user");
        Backend.signIn("13900000002", "小红", "secret");
        assertTrue(RestApiManager.bindingPartnerUserExt("wechat", ids));
        Profile.setUser(me);

        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
        until(() -> page.findViewById(R.id.personal_weixin).hasOnClickListeners());
        page.findViewById(R.id.personal_weixin).performClick();
        Backend.idle(100);
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(page, R.id.tv_weixin));
    }

    // Edit details (city from ChooseCityActivity), then a new portrait from the gallery through uCrop
    @Test
    public void editDetailsCityAndPortrait() throws Exception {
        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
        until(() -> page.findViewById(R.id.personal_info).hasOnClickListeners());
        page.findViewById(R.id.personal_info).performClick();
        EditPersonalDetailActivity edit = Backend.next(page, EditPersonalDetailActivity.class);
        edit.name.setText("小明明");
        edit.city.performClick();
        ChooseCityActivity chooser = Backend.next(edit, ChooseCityActivity.class);
        shadowOf((ListView) chooser.findViewById(R.id.city_list)).performItemClick(4);
        assertTrue(chooser.isFinishing());
        shadowOf(edit).receiveResult(new Intent(edit, ChooseCityActivity.class), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        edit.sex.performClick();
        pickInLatestDialog(1);
        edit.updateBtn.performClick();
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        EditPersonalDetailActivity again = Robolectric.buildActivity(EditPersonalDetailActivity.class).setup().get();
        assertEquals("小明明", again.name.getText().toString());
        assertEquals("杭州", again.city.getText().toString());
        assertEquals("女", again.sex.getText().toString());

        File picked = new File(edit.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        edit.portriat.performClick();
        pickInLatestDialog(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        Robolectric.buildActivity(UCropActivity.class, crop).setup();
        // uCrop's crop can't run here (Robolectric's legacy Matrix.set(itself) resets the matrix), so
        // its result, the cropped file at the output uri, is handed back as uCrop hands it back.
        Uri out = UCrop.getOutput(crop);
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        String image = row("user", me.getId()).get("image").getAsString();
        assertTrue(image, image.startsWith("uploads/"));

        PersonalDetailActivity shown = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
        ImageView portrait = shown.findViewById(R.id.personal_profile_portrait);
        until(() -> portrait.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void updateRefusedByTheServerSaysSo() throws Exception {
        EditPersonalDetailActivity edit = Robolectric.buildActivity(EditPersonalDetailActivity.class).setup().get();
        Profile.getUser().setToken("expired");
        edit.name.setText("小明明");
        edit.updateBtn.performClick();
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", row("user", me.getId()).get("name").getAsString());
    }

    // Another user's page: profile, events, collections, friend request, chat
    @Test
    public void anotherUsersPage() throws Exception {
        row("events", 1).getAsJsonObject("basic_info").addProperty("start_time", "2030-12-25 14:00:00");
        Intent open = new Intent("com.obvotor.meetup.user.UserProfileActivity").putExtra("user_id", OFFICIAL);
        assertEquals(UserProfileActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        UserProfileActivity page = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        assertEquals("小呼啦", text(page, R.id.user_profile_name));
        assertTrue(text(page, R.id.user_profile_introduce_location).startsWith("地址:上海"));
        assertEquals("官方账号", text(page, R.id.user_profile_tagLine));
        until(() -> page.secondListView.getAdapter().getCount() > 2 && page.listView.getAdapter().getCount() > 2);
        page.findViewById(R.id.profile_action_2).performClick();
        Backend.idle(500);
        assertEquals("[新年音乐会]", rows(page.secondListView, R.id.profile_desc).toString());
        assertEquals("[2030-12-25 14:00:00]", rows(page.secondListView, R.id.profile_event_time).toString());
        page.listView.getAdapter().getView(page.listView.getAdapter().getCount() - 1, null, page.listView).performClick();   // "查看更多"
        assertEquals(OFFICIAL, Backend.next(page, CollectionActivity.class).getIntent().getIntExtra("userid", 0));

        assertTrue(page.findViewById(R.id.user_profile_friend_action).getGlobalVisibleRect(new android.graphics.Rect()));   // on the screen, below the portrait
        assertTrue(page.findViewById(R.id.inbox_iv).getGlobalVisibleRect(new android.graphics.Rect()));
        page.findViewById(R.id.user_profile_friend_action).performClick();
        assertEquals(page.getString(R.string.user_profile_request_success), ShadowToast.getTextOfLatestToast());
        assertFalse(friends(me.getId(), OFFICIAL));   // until the other accepts
        page.findViewById(R.id.inbox_iv).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("com.obvotor.meetup.inbox.InboxChatActivity", chat.getAction());
        assertEquals(OFFICIAL, ((Inbox) chat.getSerializableExtra("message")).getFrom().getId());
    }

    // Contacts: the list, filtered by the typed text
    @Test
    public void contactsListedAndFiltered() throws Exception {
        User red = Backend.signIn("13900000002", "小红", "secret"), gang = Backend.signIn("13900000003", "小刚", "secret");
        Backend.createEvent("读书会");
        Profile.setUser(me);
        for (int to : new int[] {gang.getId(), red.getId(), OFFICIAL}) assertTrue(RestApiManager.requestFriend("" + to));
        for (User friend : new User[] {gang, red}) {   // each accepts; 小呼啦's request stays pending
            Profile.setUser(friend);
            RestApiManager.reviewFriendRequest(me.getId(), true);
        }
        Profile.setUser(me);

        MainActivity main = mainScreen();
        main.findViewById(R.id.drawer_contacts).performClick();
        FriendsActivity contacts = Backend.next(main, FriendsActivity.class);
        until(() -> text(contacts, R.id.head).equals("联系人(2)"));
        ListView list = contacts.findViewById(R.id.friends_grid_view);
        assertEquals("[小刚, 小红]", rows(list, R.id.friend_name).toString());
        assertEquals("[参加活动数：1, 参加活动数：0]", rows(list, R.id.friend_event_count).toString());
        ((EditText) contacts.findViewById(R.id.friend_search)).setText("红");
        until(() -> rows(list, R.id.friend_name).size() == 1);
        assertEquals("[小红]", rows(list, R.id.friend_name).toString());
        list.getChildAt(1).performClick();
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals("com.obvotor.meetup.user.UserProfileActivity", open.getAction());
        assertEquals(red.getId(), open.getIntExtra("user_id", 0));
        ((EditText) contacts.findViewById(R.id.friend_search)).setText("陈大海");
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));   // the shown row stays until the search is done
        until(() -> rows(list, R.id.friend_name).isEmpty() && "无更多好友".equals(text(contacts, R.id.loading_tv)));
        contacts.findViewById(R.id.friend_search_cancel).performClick();
        until(() -> rows(list, R.id.friend_name).size() == 2);
    }

    // Find people by name or phone, send a friend request
    @Test
    public void findPeopleAndSendARequest() throws Exception {
        FriendsActivity contacts = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        contacts.findViewById(R.id.right_image).performClick();
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_listview)).performItemClick(0);
        SearchFriendsActivity search = Backend.next(contacts, SearchFriendsActivity.class);
        ((EditText) search.findViewById(R.id.friend_search)).setText("13000000000");
        ListView list = search.findViewById(R.id.friends_grid_view);
        until(() -> rows(list, R.id.name).size() == 1);
        assertEquals("[小呼啦]", rows(list, R.id.name).toString());
        list.getChildAt(1).findViewById(R.id.add).performClick();
        assertEquals(search.getString(R.string.user_profile_request_success), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.rows("requests").stream().anyMatch(f -> f.get("user_id").getAsInt() == me.getId() && f.get("friend_id").getAsInt() == OFFICIAL));
    }

    @Test
    public void searchComesInPagesOfTenAndNoMatchSaysSo() throws Exception {
        for (int i = 0; i < 12; i++) Backend.signIn("1380000000" + (char) ('a' + i), "队员" + i, "secret");
        Profile.setUser(me);
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ListView list = search.findViewById(R.id.friends_grid_view);
        ((EditText) search.findViewById(R.id.friend_search)).setText("队员");
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);   // and header, footer
        // the list's last item is its "查看更多" footer
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        until(() -> list.getAdapter().getCount() == 12 + 2);

        ((EditText) search.findViewById(R.id.friend_search)).setText("没有这个人");
        until(() -> text(search, R.id.loading_tv).equals("无更多联系人,请点击刷新"));
    }

    // Points: level and privileges from the daily login points, the rules page, the points log
    @Test
    public void pointsLevelPrivilegesAndHistory() throws Exception {
        MainActivity main = startSignedIn();   // its sign-in earns the daily login points
        until(() -> row("user", me.getId()).get("point").getAsInt() == 5);
        main.getActionBar().getCustomView().findViewById(R.id.main_page_point).performClick();
        IntegralActivity points = Backend.next(main, IntegralActivity.class);
        Backend.idle(100);
        assertEquals("5", text(points, R.id.integral_score));
        assertEquals("新人", text(points, R.id.integral_grade));
        assertEquals("小v", text(points, R.id.integral_start_next_level));
        assertEquals("距离下一个等级还需95经验值", text(points, R.id.lastPositionTip));
        ViewGroup privileges = points.findViewById(R.id.integral_gridView);
        until(() -> privileges.getChildCount() == 3);
        List<Integer> locks = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            locks.add(shadowOf(((ImageView) privileges.getChildAt(i).findViewById(R.id.integral_level_auth_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(java.util.Arrays.asList(R.drawable.integral_unlocked, R.drawable.integral_locked, R.drawable.integral_locked), locks);

        points.findViewById(R.id.rule).performClick();
        BaseWebview rules = Backend.next(points, BaseWebview.class);
        assertEquals("积分规则", text(rules, R.id.head));
        assertEquals(Constant.POINT_AUTH_URL, shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
        Backend.idle(100);
        for (int day = 0; day < 11; day++) {   // a share a day for eleven days: with the login, twelve rows
            for (JsonObject h : StubServer.rows("point_history")) h.addProperty("create_time", "2000-01-01 00:00:00");
            assertTrue(RestApiManager.userShare("event", "1"));
        }
        points.findViewById(R.id.integral_view_history).performClick();
        IntegralHistoryActivity history = Backend.next(points, IntegralHistoryActivity.class);
        until(() -> ((TextView) history.findViewById(R.id.item_score)) != null);
        assertEquals("分享", text(history, R.id.item_action));
        assertEquals("3", text(history, R.id.item_score));
        PullToRefreshStaggeredGridView pulled = history.findViewById(R.id.integral_history_listview);
        StaggeredGridView grid = pulled.getRefreshableView();
        assertEquals(10, grid.getAdapter().getCount());
        history.onPullUpToRefresh(pulled);
        Thread.sleep(1000);   // page 1 arrives while the main thread lays the grid out
        Backend.layOut(grid);
        Backend.idle(100);
        until(() -> grid.getAdapter().getCount() == 12);
        history.onPullDownToRefresh(pulled);
        Backend.layOut(grid);   // the pull's hint row lays the grid out again
        Backend.idle(100);
        until(() -> grid.getAdapter().getCount() == 10);
    }

    // The login points asked for by a sign-in go to the user it sets just after asking (LoginActivity, SplashActivity)
    @Test
    public void loginPointsAskedForBeforeTheUserIsSetGoToThatUser() throws Exception {
        Profile.setUser(null);
        PointUtils.loginPointTips(RuntimeEnvironment.getApplication());
        Thread.sleep(300);   // the sign-in's step goes on
        Profile.setUser(me);
        until(() -> row("user", me.getId()).get("point").getAsInt() == 5);
    }

    // Settings: hobbies, about, legal pages, update check, sign out
    @Test
    public void settingsPagesAndSignOut() throws Exception {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.drawer_setting).performClick();
        SettingActivity settings = Backend.next(main, SettingActivity.class);
        assertEquals("当前版本（v" + BuildConfig.VERSION_NAME + "）", text(settings, R.id.version));

        settings.findViewById(R.id.setting_about).performClick();
        AboutActivity about = Backend.next(settings, AboutActivity.class);
        assertEquals(BuildConfig.VERSION_NAME, text(about, R.id.about_version));
        assertEquals(Constant.EMAIL, text(about, R.id.about_email));
        settings.findViewById(R.id.setting_user_agreement).performClick();
        assertEquals(Constant.USER_AGREEMENT_URL, shadowOf((WebView) Backend.next(settings, UserAgreementActivity.class).findViewById(R.id.agreement)).getLastLoadedUrl());
        settings.findViewById(R.id.setting_private_policy).performClick();
        assertEquals(Constant.PRIVACY_URL, shadowOf((WebView) Backend.next(settings, PrivacyActivity.class).findViewById(R.id.privacy)).getLastLoadedUrl());
        settings.findViewById(R.id.setting_service_policy).performClick();
        assertEquals(Constant.ABOUT_URL, shadowOf((WebView) Backend.next(settings, TermActivity.class).findViewById(R.id.term)).getLastLoadedUrl());
        settings.findViewById(R.id.setting_checkUpdate).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        Backend.idle(100);   // ButterKnife takes one click per frame
        settings.findViewById(R.id.setting_hobby).performClick();
        assertEquals(2, Backend.next(settings, ChooseCategoriesActivity.class).getIntent().getIntExtra("from", 0));

        settings.findViewById(R.id.sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user_profile", Context.MODE_PRIVATE).getAll().isEmpty());
        Backend.next(settings, WelcomeActivity.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idle(3000);
        Backend.next(splash, WelcomeActivity.class);
    }
}
