package com.obvotor.meetup.event;

import static com.obvotor.meetup.Backend.createEvent;
import static com.obvotor.meetup.MainScreenTest.opens;
import static com.obvotor.meetup.Backend.waitFor;
import static com.obvotor.meetup.MainScreenTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotor.meetup.Backend;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.AllEventActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.EventSearchActivity;
import com.obvotor.meetup.event.activity.EventTagDetailActivity;
import com.obvotor.meetup.event.activity.RecommendedEventActivity;
import com.obvotor.meetup.event.activity.TwitterListActivity;
import com.obvotor.meetup.model.CreateInvite;
import com.obvotor.meetup.model.InviteBasicInfo;
import com.obvotor.meetup.ticket.InvitePayWebview;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.obvotor.meetup.webview.TwitterDetailWebview;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Finding events from the home feed: search, all events and nearby invites, my events, highlights, events of a tag. */
@RunWith(RobolectricTestRunner.class)
public class FindEventsMainTest {
    static final double LAT = 31.2, LON = 121.4;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13900000002", "Hua", "secret");
        createEvent("户外徒步");
        createEvent("摄影展");
        invite("周末羽毛球");
        RestApiManager.getSearchEvent("徒步", 0, 10);
        RestApiManager.getSearchEvent("徒步", 0, 10);
        Backend.signIn("13900000001", "Ming", "secret");
    }

    @Test
    public void searchShowsHotAndRecentKeysFindsEventsAndClearsKeys() throws Exception {
        RestApiManager.getSearchEvent("音乐", 0, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView head = waitFor(() -> { // the header is set up again once the hot searches arrive
            TextView h = (TextView) main.getActionBar().getCustomView().findViewById(R.id.head);
            return "徒步".equals(String.valueOf(h.getHint())) ? h : null;
        });
        EventSearchActivity search = start(opens(head, EventSearchActivity.class), EventSearchActivity.class);

        waitFor(() -> withText(search.findViewById(R.id.all_search_list), "徒步"));
        waitFor(() -> withText(search.findViewById(R.id.search_history_list), "音乐"));
        assertEquals("户外徒步", waitFor(() -> firstTitle(search)));

        EditText edit = search.findViewById(R.id.event_search_edit);
        edit.setText("新年");
        edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);   // the keyboard's action key
        waitFor(() -> "新年音乐会".equals(firstTitle(search)) ? true : null);
        assertTrue(StubServer.rows("searches").stream().anyMatch(s -> "新年".equals(s.get("key").getAsString())));

        search.findViewById(R.id.clear_my_search).performClick();
        waitFor(() -> search.findViewById(R.id.my_search_list_root).getVisibility() == View.GONE ? true : null);
        assertTrue(StubServer.rows("searches").stream().noneMatch(s -> s.get("user_id").getAsInt() == com.obvotor.meetup.common.Profile.getUser().getId()));
    }

    @Test
    public void aKeyWithNoMatchShowsTheEmptyResult() throws Exception {
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        waitFor(() -> firstTitle(search));
        ((EditText) search.findViewById(R.id.event_search_edit)).setText("不存在的活动");
        ((EditText) search.findViewById(R.id.event_search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView status = (TextView) search.findViewById(R.id.loading).findViewById(R.id.loading_tv);
        waitFor(() -> "无更多活动，请点击刷新".equals(status.getText().toString()) ? true : null);
        assertEquals(0, grid(search).getCount());
    }

    @Test
    public void allEventsShowNearbyInvitesAndEvents() throws Exception {
        Backend.locate(LAT, LON);
        AllEventActivity all = start(opens(home().findViewById(R.id.all_event_ll), AllEventActivity.class), AllEventActivity.class);
        ListView invites = (ListView) all.findViewById(R.id.invite_grid_view);
        waitFor(() -> invites.getAdapter() != null && invites.getAdapter().getCount() > 2 ? true : null);
        assertEquals("成功定位", ((TextView) all.findViewById(R.id.invite_fragment_location_tv)).getText().toString());
        assertNotNull(withText(invites.getAdapter().getView(invites.getHeaderViewsCount(), null, invites), "周末羽毛球"));

        all.findViewById(R.id.event_titile_tv).performClick();
        assertEquals(View.GONE, all.findViewById(R.id.invite_rl).getVisibility());
        waitFor(() -> grid(all) != null && grid(all).getCount() == 3 ? true : null);
        assertEquals("摄影展", ((TextView) grid(all).getView(0, null, null).findViewById(R.id.event_cell_title)).getText().toString());
    }

    @Test
    public void recommendedListsMyEventsAndMyInvites() throws Exception {
        int mine = createEvent("读书会");
        invite("夜跑");
        RecommendedEventActivity list = start(opens(home().findViewById(R.id.tj_event_ll), RecommendedEventActivity.class), RecommendedEventActivity.class);
        ListView events = (ListView) list.findViewById(R.id.event_listview), invites = (ListView) list.findViewById(R.id.invite_listview);
        waitFor(() -> events.getAdapter() != null ? true : null);
        assertEquals(1, events.getAdapter().getCount());
        View cell = events.getAdapter().getView(0, null, events);
        assertEquals("读书会", ((TextView) cell.findViewById(R.id.event_cell_title)).getText().toString());
        assertEquals("夜跑", ((TextView) invites.getAdapter().getView(0, null, invites).findViewById(R.id.invite_title)).getText().toString());
        Intent detail = opens(find(cell, View::hasOnClickListeners), EventDetailNewActivity.class);
        assertEquals(String.valueOf(mine), detail.getStringExtra("eventId"));
    }

    @Test
    public void highlightsListEachKindOpenEachAndFollow() throws Exception {
        TwitterListActivity list = start(opens(home().findViewById(R.id.rl_find_splendid), TwitterListActivity.class), TwitterListActivity.class);
        ListView items = (ListView) list.findViewById(R.id.twitter_xlistView);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() >= 5 ? true : null);
        View article = row(items, "本周精选"), event = row(items, "户外徒步"), invite = row(items, "周末羽毛球");

        assertTrue(opens(article.findViewById(R.id.img_bg), TwitterDetailWebview.class).getStringExtra("webview_url").endsWith("/web/highlight/1"));
        assertEquals("户外徒步", ((TextView) event.findViewById(R.id.event_name)).getText().toString());
        assertNotNull(opens(event.findViewById(R.id.buy_ll), EventDetailNewActivity.class).getStringExtra("eventId"));
        assertEquals("周末羽毛球", opens(invite.findViewById(R.id.buy_ll), InvitePayWebview.class).getStringExtra("title"));

        View follow = event.findViewById(R.id.interest);
        follow.performClick();
        waitFor(() -> Integer.valueOf(1).equals(follow.getTag()) ? true : null);
        assertEquals(1, row(items, "户外徒步").findViewById(R.id.interest).getTag()); // a redrawn row still shows the follow
        assertEquals("Hua", StubServer.rows("user").stream().filter(u -> u.get("id").getAsInt() == StubServer.rows("follows").get(0).get("follow_id").getAsInt())
                .findFirst().get().get("name").getAsString());
    }

    @Test
    public void aTagOfTheHomeFeedListsItsEvents() throws Exception {
        for (int i = 1; i <= 10; i++) createEvent("摄影" + i);
        EventTagDetailActivity tag = start(opens(home().findViewById(R.id.collect_tag1), EventTagDetailActivity.class), EventTagDetailActivity.class);
        assertEquals("摄影", ((TextView) tag.findViewById(R.id.head)).getText().toString());
        waitFor(() -> grid(tag) != null && grid(tag).getCount() == 10 ? true : null);
        assertEquals("摄影10", ((TextView) grid(tag).getView(0, null, null).findViewById(R.id.event_cell_title)).getText().toString());
        tag.onPullUpToRefresh(null);   // the second page joins the first
        waitFor(() -> grid(tag).getCount() == 11 ? true : null);
        assertEquals("摄影展", ((TextView) grid(tag).getView(10, null, null).findViewById(R.id.event_cell_title)).getText().toString());
    }

    // ---- helpers ----

    static MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.collect_tag_name1)).getText().length() > 0 ? true : null);
        return main;
    }

    static <T extends Activity> T start(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ListAdapter grid(Activity a) {
        return ((PullToRefreshStaggeredGridView) a.findViewById(R.id.public_grid_view)).getRefreshableView().getAdapter();
    }

    static String firstTitle(Activity a) {
        ListAdapter g = grid(a);
        return g == null || g.getCount() == 0 ? null : ((TextView) g.getView(0, null, null).findViewById(R.id.event_cell_title)).getText().toString();
    }

    /** The list's row whose title shows the given text. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (withText(v, title) != null) return v;
        }
        throw new AssertionError("no row " + title);
    }

    static View find(View v, java.util.function.Predicate<View> p) {
        return com.obvotor.meetup.MainScreenTest.find(v, p);
    }

    /** An invite by the signed-in user near the test's place, created through RestApiManager as its form does. */
    static void invite(String title) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis(), day = 86400000L;
        InviteBasicInfo info = new InviteBasicInfo();
        info.setTitle(title);
        info.setDescription(title);
        info.setLocation("体育馆");
        info.setMax_people(4);
        info.setType("");
        info.setCreate_time(f.format(new Date(now)));
        info.setStart_time(f.format(new Date(now + day)));
        info.setEnd_time(f.format(new Date(now + 2 * day)));
        com.obvotor.meetup.model.Location at = new com.obvotor.meetup.model.Location();
        at.setLatitude((float) LAT);
        at.setLongitude((float) LON);
        CreateInvite invite = new CreateInvite();
        invite.setBasic_info(info);
        invite.setLocation(at);
        invite.setTag_id(5);
        assertTrue(RestApiManager.createInvite(invite));
    }
}
