package com.obvotor.meetup.event;

import static com.obvotor.meetup.event.EventDetailTest.createEvent;
import static com.obvotor.meetup.event.EventDetailTest.find;
import static com.obvotor.meetup.event.EventDetailTest.join;
import static com.obvotor.meetup.event.EventDetailTest.open;
import static com.obvotor.meetup.Backend.text;
import static com.obvotor.meetup.Backend.waitFor;
import static com.obvotor.meetup.event.EventDetailTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.JsonObject;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.AddEventPicActivity;
import com.obvotor.meetup.event.activity.ChooseImageActivity;
import com.obvotor.meetup.event.activity.EventAttendeesListActivity;
import com.obvotor.meetup.event.activity.EventCommentsActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.EventImageViewPagerActivity;
import com.obvotor.meetup.event.activity.InviteFriendsActivity;
import com.obvotor.meetup.event.activity.PhotoCommentActivity;
import com.obvotor.meetup.event.activity.QuickShareActivity;
import com.obvotor.meetup.event.activity.ViewAnnouncementActivity;
import com.obvotor.meetup.model.User;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the event detail screen opens: comments, photos, attendees, announcements, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class EventPartsTest {
    User organizer, guest;
    int eventId;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        guest = Backend.signIn("13100000002", "Gus", "pw");
        organizer = Backend.signIn("13100000001", "Olga", "pw");
        eventId = createEvent("Picnic", "0");
    }

    @Test
    public void commentsAreListedPostedAndAnswered() throws Exception {
        Backend.signIn("13100000002", "Gus", "pw");
        RestApiManager.addComments("First!", eventId, 0);
        Backend.signIn("13100000001", "Olga", "pw");
        EventDetailNewActivity detail = open(eventId, "Picnic");
        detail.findViewById(R.id.add_comments).performClick();
        EventCommentsActivity comments = Backend.next(detail, EventCommentsActivity.class);
        Backend.idle(100);

        comments.findViewById(R.id.comment_submit).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.rows("comments").size());

        waitFor(() -> withText(comments, "First!")).performClick(); // reply to Gus
        ((EditText) comments.findViewById(R.id.comment_input)).setText("Welcome");
        comments.findViewById(R.id.comment_submit).performClick();
        JsonObject reply = StubServer.rows("comments").get(1);
        assertEquals("Welcome", reply.get("content").getAsString());
        assertEquals(guest.getId(), reply.get("to_id").getAsInt());
        assertNotNull(waitFor(() -> withText(comments, "@Gus Welcome")));
    }

    @Test
    public void photosAreUploadedOnceShownLikedCaptionedCommentedAndDeleted() throws Exception {
        EventDetailNewActivity detail = open(eventId, "Picnic");
        detail.findViewById(R.id.add_pics).performClick();
        AddEventPicActivity pics = Backend.next(detail, AddEventPicActivity.class);
        pick(pics, "a.jpg");
        pick(pics, "b.jpg");
        assertEquals(2, StubServer.rows("photos").size()); // the second upload sends only b.jpg
        GridView grid = (GridView) pics.findViewById(R.id.event_photos_grid);
        waitFor(() -> grid.getChildCount() == 2 ? true : null);
        ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.event_pic_item); // loads the upload's -200x200.jpg
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null ? true : null);

        grid.getChildAt(0).findViewById(R.id.event_pic_item).performClick();
        EventImageViewPagerActivity viewer = Backend.next(pics, EventImageViewPagerActivity.class);
        assertEquals("1/2", text(viewer, R.id.image_number_view));
        viewer.findViewById(R.id.photo_up).performClick();
        assertEquals("1 赞", text(viewer, R.id.photo_up_count));
        assertEquals(1, StubServer.rows("photo_reviews").get(0).get("review_result").getAsInt());
        ((EditText) viewer.findViewById(R.id.photo_description)).setText("Pier & boats");
        viewer.findViewById(R.id.description_submit).performClick();
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertTrue(StubServer.rows("photos").stream().anyMatch(p -> "Pier & boats".equals(p.get("description").getAsString())));

        viewer.findViewById(R.id.photo_comment).performClick();
        PhotoCommentActivity photoComments = Backend.next(viewer, PhotoCommentActivity.class);
        ((EditText) photoComments.findViewById(R.id.comment_input)).setText("Nice");
        photoComments.findViewById(R.id.comment_submit).performClick();
        assertEquals("Nice", StubServer.rows("photo_comments").get(0).get("content").getAsString());
        assertNotNull(waitFor(() -> withText(photoComments, "Nice")));

        grid.getChildAt(1).findViewById(R.id.event_pic_item).performLongClick();
        EventDetailTest.latestPopup().getContentView().findViewById(R.id.delete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.rows("photos").size());
    }

    @Test
    public void chosenPhotosAreSharedWithAComment() throws Exception {
        EventDetailNewActivity detail = open(eventId, "Picnic");
        detail.findViewById(R.id.add_pics).performClick();
        AddEventPicActivity pics = Backend.next(detail, AddEventPicActivity.class);
        pick(pics, "a.jpg");
        pics.findViewById(R.id.share_photos).performClick();
        Intent choose = shadowOf(pics).getNextStartedActivity();
        ChooseImageActivity chooser = org.robolectric.Robolectric.buildActivity(ChooseImageActivity.class, choose).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.choose_image_grid);
        waitFor(() -> grid.getChildCount() == 1 ? true : null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        chooser.findViewById(R.id.choose_image_confirm).performClick();
        shadowOf(pics).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        QuickShareActivity share = Backend.next(pics, QuickShareActivity.class);
        ((EditText) share.findViewById(R.id.share_title)).setText("Look");
        int shared = ShareSDK.getShared().size();
        share.findViewById(R.id.share_to_wechat).performClick();
        waitFor(() -> share.isFinishing() ? true : null);
        JsonObject row = StubServer.rows("shares").get(0);
        assertEquals("Look", row.get("comment").getAsString());
        assertEquals(StubServer.rows("photos").get(0).get("id").getAsInt(), row.getAsJsonArray("photos").get(0).getAsInt());
        assertTrue(ShareSDK.getShared().get(shared).get("titleUrl").toString().endsWith(row.get("url").getAsString()));
        assertTrue(Backend.http(ShareSDK.getShared().get(shared).get("titleUrl").toString(), null).contains("<img src=\"/images/" + StubServer.rows("photos").get(0).get("path").getAsString())); // the shared link's page shows the photo
    }

    @Test
    public void attendeesAreListedPageByPage() throws Exception {
        for (int i = 0; i < 10; i++) join(eventId, Backend.signIn("132000000" + (10 + i), "M" + i, "pw"));
        guest = Backend.signIn("13100000002", "Gus", "pw");
        EventDetailNewActivity detail = open(eventId, "Picnic");
        detail.findViewById(R.id.event_detail_show_all).performClick();
        for (int opened = 0; opened < 2; opened++) {   // opened again, the list starts at its first page
            EventAttendeesListActivity list = Backend.next(detail, EventAttendeesListActivity.class);
            ListView view = (ListView) list.findViewById(R.id.attendee_list_view);
            assertEquals(10, ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount());
            list.onLoadMore(); // pulled up to the end
            waitFor(() -> ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() == 11 ? true : null);
            list.finish();
            Backend.idle(100);
            detail.findViewById(R.id.event_detail_show_all).performClick();
        }
    }

    @Test
    public void theEventsAnnouncementsAreListed() throws Exception {
        Backend.signIn("13100000002", "Gus", "pw");
        EventDetailNewActivity detail = open(1, "新年音乐会");
        assertEquals("演出提前半小时入场。", text(detail, R.id.event_detail_latest_announce));
        detail.findViewById(R.id.get_announcement).performClick();
        for (int opened = 0; opened < 2; opened++) {   // opened again, the list starts at its first page
            ViewAnnouncementActivity list = Backend.next(detail, ViewAnnouncementActivity.class);
            ListView view = (ListView) list.findViewById(R.id.notification_view);
            waitFor(() -> ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() == 10 ? true : null);
            assertNotNull(waitFor(() -> withText(list, "演出提前半小时入场。")));
            assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
            list.onLoadMore();
            Backend.idle(2000);
            waitFor(() -> ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() == 13 ? true : null);
            list.finish();
            Backend.idle(100);
            detail.findViewById(R.id.get_announcement).performClick();
        }
    }

    @Test
    public void friendsAreInvitedAndTheLinkShared() throws Exception {
        User hal = Backend.signIn("13100000003", "Hal", "pw");
        for (User friend : new User[] {guest, hal}) {
            Profile.setUser(organizer);
            RestApiManager.requestFriend(String.valueOf(friend.getId()));
            Profile.setUser(friend);
            RestApiManager.reviewFriendRequest(organizer.getId(), true);
        }
        Profile.setUser(organizer);
        EventDetailNewActivity detail = open(eventId, "Picnic");
        detail.findViewById(R.id.invite_friends_join).performClick();
        InviteFriendsActivity invite = Backend.next(detail, InviteFriendsActivity.class);

        invite.findViewById(R.id.wechat_rel).performClick();
        int shared = ShareSDK.getShared().size();
        invite.findViewById(R.id.invite_friends_confirm).performClick();
        assertEquals("Picnic", ShareSDK.getShared().get(shared).get("title"));

        withText(invite, "好友").performClick();
        Backend.idle(100);
        AdapterView<?> friends = (AdapterView<?>) find(invite.getWindow().getDecorView(), v -> v.getId() == R.id.invite_friends_grid_view);
        waitFor(() -> friends.getChildCount() == 2 ? true : null);
        int gus = "Gus".equals(((TextView) friends.getChildAt(0).findViewById(R.id.friend_name)).getText().toString()) ? 0 : 1;
        friends.performItemClick(friends.getChildAt(gus), gus, 0);
        View reused = friends.getAdapter().getView(1 - gus, friends.getChildAt(gus), friends); // Gus's marked row, scrolled onto Hal
        assertNull(((ImageView) reused.findViewById(R.id.friendSelImage)).getDrawable());
        invite.findViewById(R.id.invite_friends_confirm).performClick();
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.rows("user_event").stream().anyMatch(ue -> ue.get("user_id").getAsInt() == guest.getId() && "invite".equals(ue.get("action").getAsString())));
        assertTrue(EventDetailTest.notices().contains("Olga 邀请你参加活动 Picnic"));
    }

    /** "Add a photo", "from the album", and the gallery answers with a picture file. */
    static void pick(AddEventPicActivity pics, String name) throws Exception {
        waitFor(() -> ((GridView) pics.findViewById(R.id.event_photos_grid)).getAdapter());
        pics.findViewById(R.id.add_pic_confirm).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0); // 相册中选择
        Intent chooser = shadowOf(pics).getNextStartedActivity();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(pics).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
