package com.obvotor.meetup.event;

import static com.obvotor.meetup.event.EventDetailTest.createEvent;
import static com.obvotor.meetup.Backend.text;
import static com.obvotor.meetup.Backend.waitFor;
import static com.obvotor.meetup.event.EventDetailTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obvotor.meetup.Backend;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EndEventActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.EventFavoriteActivity;
import com.obvotor.meetup.event.activity.JoinEventByCodeActivity;
import com.obvotor.meetup.model.CreateEventInfo;
import com.obvotor.meetup.model.EventReviewModel;
import com.obvotor.meetup.model.User;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Screens the side menu opens: join by code, my favourite events, my ended events. */
@RunWith(RobolectricTestRunner.class)
public class EventListsTest {
    User organizer;
    int eventId;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        organizer = Backend.signIn("13100000001", "Olga", "pw");
        eventId = createEvent("Picnic", "0");
        Backend.signIn("13100000002", "Gus", "pw");
    }

    @Test
    public void aJoinCodeOpensItsEvent() throws Exception {
        String code = String.valueOf(EventDetailTest.event(eventId).get("join_code").getAsInt());
        JoinEventByCodeActivity search = Robolectric.buildActivity(JoinEventByCodeActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.invitation_code_input)).setText(code);
        search.findViewById(R.id.search_event_by_invitation_code).performClick();
        EventDetailNewActivity detail = Backend.next(search, EventDetailNewActivity.class);
        waitFor(() -> "Picnic".equals(text(detail, R.id.head)) ? true : null);
    }

    @Test
    public void aWrongJoinCodeIsRefused() throws Exception {
        JoinEventByCodeActivity search = Robolectric.buildActivity(JoinEventByCodeActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.invitation_code_input)).setText("99");
        search.findViewById(R.id.search_event_by_invitation_code).performClick();
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void myFavouriteEventsAreListed() throws Exception {
        EventReviewModel like = new EventReviewModel();
        like.setEvent_id(eventId);
        like.setReview_result(true);
        RestApiManager.reviewEvent(like);
        EventFavoriteActivity favourites = Robolectric.buildActivity(EventFavoriteActivity.class).setup().get();
        assertNotNull(waitFor(() -> withText(favourites, "Picnic")));
        favourites.onPullDownToRefresh(favourites.mPullToRefreshStaggerdGridView);
        favourites.mPullToRefreshStaggerdGridView.getRefreshableView().requestLayout();   // the pull's hint row lays the grid out again
        Backend.idle(100);
        assertNotNull(waitFor(() -> withText(favourites, "Picnic")));
    }

    @Test
    public void myEndedEventsAreListed() throws Exception {
        Backend.signIn("13100000001", "Olga", "pw");
        CreateEventInfo info = new CreateEventInfo();
        long day = 86400000L, now = System.currentTimeMillis();
        info.getBasic_info().setTitle("Last year");
        info.getBasic_info().setStart_time(new Date(now - 3 * day));
        info.getBasic_info().setEnd_time(new Date(now - 2 * day));
        info.getBasic_info().setDeadline(new Date(now - 4 * day));
        RestApiManager.CreateEvent(info);
        EndEventActivity ended = Robolectric.buildActivity(EndEventActivity.class).setup().get();
        assertNotNull(waitFor(() -> withText(ended, "Last year")));
        assertNull(withText(ended, "Picnic"));
    }
}
