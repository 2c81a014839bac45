package com.obvotor.meetup;

import static com.obvotor.meetup.Backend.createEvent;
import static com.obvotor.meetup.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotor.meetup.appointment.CreateAppointmentActivity;
import com.obvotor.meetup.collection.activity.MyCollectionActivity;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.CreateEventActivity;
import com.obvotor.meetup.event.activity.EndEventActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.EventFavoriteActivity;
import com.obvotor.meetup.event.activity.EventSearchActivity;
import com.obvotor.meetup.event.activity.JoinEventByCodeActivity;
import com.obvotor.meetup.event.fragment.PublicFragment;
import com.obvotor.meetup.friends.FriendsActivity;
import com.obvotor.meetup.integral.IntegralActivity;
import com.obvotor.meetup.model.CollectionBasic;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.notification.NotificationActivity;
import com.obvotor.meetup.user.PersonalDetailActivity;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.obvotor.meetup.webview.ADWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The main screen: its sections, side menu, create menu, ad popup, device token and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    User me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.signIn("13900000001", "Ming", "secret");
    }

    @Test
    public void sectionsAndMenusOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> StubServer.rows("user").stream().anyMatch(u -> u.get("id").getAsInt() == me.getId() && u.has("device_token")) ? true : null);

        opens(main.getActionBar().getCustomView().findViewById(R.id.main_page_point), IntegralActivity.class);
        opens(main.getActionBar().getCustomView().findViewById(R.id.head), EventSearchActivity.class);
        int[] drawer = {R.id.drawer_contacts, R.id.drawer_notifications, R.id.drawer_collections, R.id.portrait_layout, R.id.drawer_setting,
                R.id.drawer_join_by_code, R.id.drawer_favorite_events, R.id.drawer_ended_events};
        Class<?>[] screens = {FriendsActivity.class, NotificationActivity.class, MyCollectionActivity.class, PersonalDetailActivity.class, SettingActivity.class,
                JoinEventByCodeActivity.class, EventFavoriteActivity.class, EndEventActivity.class};
        for (int i = 0; i <= drawer.length; i++) { // each entry of the slid-open menu opens its screen and closes the menu
            main.getSlidingMenu().toggle();
            assertEquals(View.VISIBLE, main.getSlidingMenu().getMenuFrame().getVisibility());
            if (i < drawer.length) opens(main.findViewById(drawer[i]), screens[i]);
            else main.findViewById(R.id.drawer_main).performClick();
            Backend.idle(300); // the content slides back, then the menu is hidden
            assertEquals(View.INVISIBLE, main.getSlidingMenu().getMenuFrame().getVisibility());
        }

        main.findViewById(R.id.main_second_sec).performClick();
        assertEquals("活动", headText(main, R.id.public_event));
        main.findViewById(R.id.main_forth_sec).performClick();
        assertEquals("消息", headText(main, R.id.head));
        opens(main.getActionBar().getCustomView().findViewById(R.id.my_friend_tv), FriendsActivity.class);
        main.findViewById(R.id.main_fifth_sec).performClick();
        assertEquals("我的", headText(main, R.id.head));

        int[] create = {R.id.main_add_event_btn, R.id.main_add_yue_btn, R.id.main_add_collection_btn};
        String[] opened = {CreateEventActivity.class.getName(), CreateAppointmentActivity.class.getName(), "luminous.MultiplePickActivity"};
        for (int i = 0; i < create.length; i++) {
            main.findViewById(R.id.main_third_sec).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(create[i]).performClick();
            assertFalse(dialog.isShowing());
            Backend.idle(400);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i], next.getComponent() != null ? next.getComponent().getClassName()
                    : main.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        }
    }

    @Test
    public void theAdShowsOnTheNextStartAtMostOnceAnHour() throws Exception {
        Profile.saveAD(null); // a first install has no ad yet
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.ad_imageView) == null);
        waitFor(Profile::getAD);

        c.pause().stop().restart().start().resume();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.ad_imageView).performClick();
        Intent page = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ADWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("新年音乐会", page.getStringExtra("webview_name"));
        assertTrue(page.getStringExtra("webview_url").endsWith("/web/event/1"));
        assertFalse(ad.isShowing());

        c.pause().stop().restart().start().resume();
        assertTrue(ShadowDialog.getLatestDialog() == ad && !ad.isShowing());
    }

    @Test
    public void backMustBePressedTwiceToLeave() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        main.getSlidingMenu().toggle();   // Back with the menu open closes it
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Backend.idle(300);
        assertEquals(View.INVISIBLE, main.getSlidingMenu().getMenuFrame().getVisibility());
    }

    @Test
    public void homeFeedShowsEachSectionAndFollowsFromIt() throws Exception {
        Backend.signIn("13900000002", "Hua", "secret");
        post("周末爬山");
        Backend.signIn("13900000001", "Ming", "secret");
        createEvent("读书会");
        createEvent("夜跑");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView mine = (ListView) main.findViewById(R.id.event_listview);
        waitFor(() -> mine.getAdapter() != null ? true : null);
        assertEquals("读书会", ((TextView) mine.getAdapter().getView(1, null, mine).findViewById(R.id.event_cell_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_order).getVisibility());
        assertEquals("摄影", ((TextView) main.findViewById(R.id.collect_tag_name1)).getText().toString());
        assertEquals("美食", ((TextView) main.findViewById(R.id.collect_tag_name2)).getText().toString());
        ListView posts = (ListView) main.findViewById(R.id.lv_collection);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2 ? true : null);
        Backend.idle(100); // laid out: the page scrolls, so the list is as tall as all its rows
        assertEquals(posts.getAdapter().getCount(), posts.getChildCount());
        assertEquals(2, mine.getChildCount());   // my events too
        assertNotNull(withText(posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts), "周末爬山"));
        View banner = waitFor(() -> find(main.findViewById(R.id.viewPager), v -> v.hasOnClickListeners()));
        assertEquals("1", opens(banner, EventDetailNewActivity.class).getStringExtra("eventId"));

        View highlight = (View) waitFor(() -> withText(main.findViewById(R.id.find_splendid_viewPager), "本周精选")).getParent();
        Backend.idle(100);
        assertTrue(highlight.findViewById(R.id.title).getBottom() <= highlight.getHeight());   // the whole card shows, its title too
        View follow = highlight.findViewById(R.id.interest);
        follow.performClick();
        waitFor(() -> Integer.valueOf(1).equals(follow.getTag()) ? true : null);
        assertEquals(26109, StubServer.rows("follows").get(0).get("follow_id").getAsInt());
        follow.performClick();
        waitFor(() -> Integer.valueOf(0).equals(follow.getTag()) ? true : null);
        assertTrue(StubServer.rows("follows").isEmpty());
    }

    @Test
    public void publicEventsFilterByATagAndLoadMorePages() throws Exception {
        Backend.signIn("13900000002", "Hua", "secret");
        createEvent("户外徒步");
        for (int i = 1; i <= 10; i++) createEvent("读书会" + i);
        Backend.signIn("13900000001", "Ming", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_second_sec).performClick();
        main.getActionBar().getCustomView().findViewById(R.id.public_event).performClick();

        PullToRefreshStaggeredGridView pull = waitFor(() -> (PullToRefreshStaggeredGridView) find(main.getWindow().getDecorView(), v -> v.getId() == R.id.public_grid_view));
        waitFor(() -> pull.getRefreshableView().getAdapter() != null && pull.getRefreshableView().getAdapter().getCount() == 10 ? true : null);
        ListAdapter grid = pull.getRefreshableView().getAdapter();
        PublicFragment events = (PublicFragment) main.getFragmentManager().getFragments().stream().filter(f -> f instanceof PublicFragment).findFirst().get();
        events.onPullUpToRefresh(pull); // what the frame calls on a pull past the grid's end
        waitFor(() -> grid.getCount() == 12 ? true : null);

        waitFor(() -> withText(main.findViewById(R.id.tag_layout1), "户外")).performClick();
        waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 1 ? true : null);
        assertEquals("户外徒步", ((TextView) pull.getRefreshableView().getAdapter().getView(0, null, null).findViewById(R.id.event_cell_title)).getText().toString());
        withText(main.findViewById(R.id.tag_layout1), "全部").performClick();
        waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 10 ? true : null);
    }

    // ---- helpers, shared by the event/*MainTest files ----

    /** Taps a view and checks the screen the app starts. */
    public static Intent opens(View v, Class<?> screen) {
        v.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started for " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static String headText(MainActivity main, int id) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    public static View find(View v, Predicate<View> p) {
        if (v.getVisibility() == View.VISIBLE && p.test(v)) return v;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown TextView with this text, under root. */
    public static TextView withText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Posts a public collection of one photo as the signed-in user, through RestApiManager. */
    public static void post(String comment) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        CollectionBasic basic = new CollectionBasic();
        basic.setComment(comment);
        basic.setRole("public");
        basic.setType("public");
        basic.setStatus("active");
        RestApiManager.saveCollection(Collections.singletonList(photo.getPath()), basic);
    }
}
