package com.obvotor.meetup.collection;

import static com.obvotor.meetup.Backend.footer;
import static com.obvotor.meetup.Backend.popupItem;
import static com.obvotor.meetup.Backend.rows;
import static com.obvotor.meetup.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.activity.CollectionActivity;
import com.obvotor.meetup.collection.activity.CollectionCommentsActivity;
import com.obvotor.meetup.collection.activity.CollectionPreViewActivity;
import com.obvotor.meetup.collection.activity.MyCollectionActivity;
import com.obvotor.meetup.collection.activity.TagChooseActivity;
import com.obvotor.meetup.collection.activity.TagCollectionActivity;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EventSearchActivity;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.CollectionBasic;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.user.UserProfileActivity;
import com.obvotor.meetup.util.dialog.CollectionImageViewDialog;
import com.obvotor.meetup.util.view.expandabletextview.ExpandableTextView;
import com.obvotor.meetup.webview.EbayWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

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

/** Collections: browse, act on a post, comment, publish through the picker, edit, and the lists of mine, a user's and a tag's. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        CollectionFragment.needNotification = false;                        // the comment screen's hand-back is static
        CollectionFragment.addNum = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    // ---- jobs ----

    @Test
    public void feedListsPublicPostsPagesRefreshesAndOpensPictures() throws Exception {
        Backend.signIn("13900000002", "Bob", "pw123456");
        for (int i = 0; i < 11; i++) post("post " + i, "", "public");
        post("hidden", "", "private");
        Backend.signIn("13900000001", "Ann", "pw123456");
        ListView feed = feed(main());
        assertEquals(10, rows(feed));
        assertEquals("post 10", text(cell(feed, 0), R.id.etv));
        assertEquals("Bob", text(cell(feed, 0), R.id.collection_organizer));

        footer(feed).performClick();                       // "查看更多"
        until(() -> rows(feed) == 12);                                    // 11 of Bob's and the operators' linked post
        for (int i = 0; i < 12; i++) assertFalse("hidden".equals(text(cell(feed, i), R.id.etv)));

        post("post 11", "", "public");                                      // a new one shows after a pull down
        Backend.pull(feed);
        until(() -> rows(feed) == 10 && "post 11".equals(text(cell(feed, 0), R.id.etv)));

        picture(feed, 0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof CollectionImageViewDialog && viewer.isShowing());
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.collection_image_number_view)).getText().toString());
    }

    @Test
    public void cellLikesSharesReportsDeletesAndOpensLinkedPage() throws Exception {
        Backend.signIn("13900000002", "Bob", "pw123456");
        Collection bobs = post("bob's", "", "public");
        Backend.signIn("13900000001", "Ann", "pw123456");
        post("mine", "", "public");
        MainActivity main = main();
        ListView home = main.findViewById(R.id.lv_collection);             // the home screen's strip of posts
        until(() -> rows(home) == 3);
        View bob = cell(home, 1);

        bob.findViewById(R.id.collection_up).performClick();
        assertEquals("1", text(bob, R.id.collection_up_tv));
        assertEquals(1, StubServer.rows("blog_reviews").get(0).get("review_result").getAsInt());
        bob.findViewById(R.id.collection_up).performClick();
        assertEquals("0", text(bob, R.id.collection_up_tv));
        assertEquals(0, StubServer.rows("blog_reviews").get(0).get("review_result").getAsInt());

        ListView feed = feed(main);                                         // the collections tab
        bob = cell(feed, 1);
        bob.findViewById(R.id.collection_share).performClick();
        assertTrue(ShareSDK.getShared().toString().contains("/web/blog/" + bobs.getBasic_info().getId() + ".html"));

        bob.findViewById(R.id.collection_more).performClick();              // someone else's: 举报
        popupItem(0);
        popupItem(1);                                                       // 欺诈骗钱
        JsonObject report = StubServer.rows("reports").get(0);
        assertEquals(bobs.getBasic_info().getId(), report.get("object_id").getAsInt());
        assertEquals("欺诈骗钱", report.get("reason").getAsString());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        cell(feed, 0).findViewById(R.id.collection_more).performClick();    // mine: 删除, 编辑
        popupItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle(100);
        until(() -> rows(feed) == 2 && "bob's".equals(text(cell(feed, 0), R.id.etv)));
        assertEquals(2, StubServer.rows("blogs").size());

        picture(feed, 1).performClick();
        EbayWebview page = open(EbayWebview.class);                         // the operators' post links a page
        assertTrue(page.getIntent().getStringExtra("webview_url").endsWith("/web/highlight/1"));
    }

    @Test
    public void commentsListPostAndReply() throws Exception {
        Backend.signIn("13900000002", "Bob", "pw123456");
        post("bob's", "", "public");
        User ann = Backend.signIn("13900000001", "Ann", "pw123456");
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        ListView feed = feed(mainScreen.get());
        cell(feed, 0).findViewById(R.id.collection_comment).performClick();
        mainScreen.pause().stop();
        CollectionCommentsActivity comments = open(CollectionCommentsActivity.class);

        comment(comments, "nice");
        android.widget.AbsListView list = comments.findViewById(R.id.event_comments_grid_view);
        assertEquals("nice", text(list.getAdapter().getView(0, null, list), R.id.comment_content));
        list.getAdapter().getView(0, null, list).findViewById(R.id.comment_content).performClick();   // reply to that comment's author
        comment(comments, "thanks");
        assertEquals("@Ann thanks", text(list.getAdapter().getView(0, null, list), R.id.comment_content));
        List<JsonObject> rows = StubServer.rows("blog_comments");
        assertEquals(2, rows.size());
        assertEquals(ann.getId(), rows.get(1).get("to_id").getAsInt());
        comments.findViewById(R.id.back).performClick();
        mainScreen.restart().start().resume();
        assertEquals("2", text(cell(feed, 0), R.id.collection_comment_tv));  // the feed's count, handed back
    }

    @Test
    public void publishFromCreateMenuThroughPickerWithTag() throws Exception {
        photo("a.jpg");
        photo("b.jpg");
        Backend.signIn("13900000001", "Ann", "pw123456");
        MainActivity main = main();
        main.findViewById(R.id.main_third_sec).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_add_collection_btn).performClick();
        Backend.idle(500);
        Activity picker = open(null);
        pick(picker, 2, 0, 1);                                              // both of the device's images

        CollectionPreViewActivity preview = open(CollectionPreViewActivity.class);
        assertNotNull(preview.pic2.getTag());
        preview.inputComm.setText("two photos");
        preview.tagAdd.performClick();
        TagChooseActivity chooser = open(TagChooseActivity.class);
        until(() -> chooser.tagListView.getAdapter() != null);
        chooser.searchEdit.setText("跑步");
        chooser.tagListView.getAdapter().getView(0, null, chooser.tagListView).performClick();
        shadowOf(preview).receiveResult(shadowOf(preview).peekNextStartedActivityForResult().intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        preview.saveBtn.performClick();
        until(() -> preview.isFinishing());

        JsonObject blog = StubServer.rows("blogs").get(1);
        assertEquals(2, blog.getAsJsonArray("images").size());
        assertEquals("#跑步", blog.getAsJsonObject("basic_info").get("role").getAsString());
        until(() -> StubServer.rows("object_tags").size() == 1);
        ListView feed = feed(main());
        assertEquals("two photos", text(cell(feed, 0), R.id.etv));
    }

    @Test
    public void editSendsTheIdAndUpdatesThePost() throws Exception {
        Backend.signIn("13900000001", "Ann", "pw123456");
        Collection mine = post("old words", "#run", "public");
        ListView feed = feed(main());
        cell(feed, 0).findViewById(R.id.collection_more).performClick();
        popupItem(1);                                                       // 编辑
        CollectionPreViewActivity edit = open(CollectionPreViewActivity.class);
        assertEquals("old words", edit.inputComm.getText().toString());
        edit.inputComm.setText("new words");
        edit.saveBtn.performClick();
        until(() -> edit.isFinishing());

        assertEquals(2, StubServer.rows("blogs").size());
        JsonObject blog = StubServer.rows("blogs").get(1);
        assertEquals(mine.getBasic_info().getId(), blog.get("id").getAsInt());
        assertEquals("new words", blog.getAsJsonObject("basic_info").get("comment").getAsString());
        assertEquals("#run", blog.getAsJsonObject("basic_info").get("role").getAsString());
        assertEquals(1, blog.getAsJsonArray("images").size());
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发布即刻成功"));
        assertEquals("发布即刻成功，当前积分5", ShadowToast.getTextOfLatestToast());   // only the new post earned points
    }

    @Test
    public void myUsersAndTagsCollections() throws Exception {
        Backend.signIn("13900000002", "Bob", "pw123456");
        post("bob runs", "#run", "public");
        Backend.signIn("13900000001", "Ann", "pw123456");
        post("ann runs", "#run", "public");
        post("ann alone", "", "private");
        MainActivity main = main();

        main.findViewById(R.id.drawer_collections).performClick();
        MyCollectionActivity my = open(MyCollectionActivity.class);
        ListView myList = my.findViewById(R.id.my_collection_grid_view);
        until(() -> rows(myList) == 2);
        assertEquals("ann alone", text(cell(myList, 0), R.id.etv));

        ListView feed = feed(main);
        View bobsCell = cell(feed, 1);
        ((android.view.ViewGroup) bobsCell.findViewById(R.id.tags_ll)).getChildAt(0).findViewById(R.id.collect_tag_tv).performClick();
        TagCollectionActivity tag = open(TagCollectionActivity.class);
        until(() -> tag.findViewById(R.id.public_grid_view) != null && tagRows(tag) == 2);

        bobsCell.findViewById(R.id.collection_portrait).performClick();
        UserProfileActivity profile = open(UserProfileActivity.class);
        Backend.idle(1000);
        ListView profileList = (ListView) exactly(profile.getWindow().getDecorView(), com.obvotor.meetup.util.view.ProfileListView.class);   // its collections tab
        footer(profileList).performClick();
        CollectionActivity bobs = open(CollectionActivity.class);
        ListView bobsList = bobs.findViewById(R.id.my_collection_grid_view);
        until(() -> rows(bobsList) == 1);
        assertEquals("bob runs", text(cell(bobsList, 0), R.id.etv));
    }

    // ---- rules and error paths ----

    @Test
    public void emptyCommentIsRefused() throws Exception {
        Backend.signIn("13900000001", "Ann", "pw123456");
        post("mine", "", "public");
        ListView feed = feed(main());
        cell(feed, 0).findViewById(R.id.collection_comment).performClick();
        CollectionCommentsActivity comments = open(CollectionCommentsActivity.class);
        comments.findViewById(R.id.comment_submit).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.rows("blog_comments").isEmpty());
    }

    @Test
    public void commentFromTheHomeStripThenTheCollectionsTab() throws Exception {
        Backend.signIn("13900000001", "Ann", "pw123456");
        post("mine", "", "public");
        MainActivity main = main();
        ListView home = main.findViewById(R.id.lv_collection);
        until(() -> rows(home) == 2);
        cell(home, 0).findViewById(R.id.collection_comment).performClick();
        comment(open(CollectionCommentsActivity.class), "first");
        ListView feed = feed(main);                                         // its first page already counts the comment
        assertEquals("1", text(cell(feed, 0), R.id.collection_comment_tv));
    }

    @Test
    public void privatePostIsOnlyInMyCollections() throws Exception {
        photo("a.jpg");
        Backend.signIn("13900000001", "Ann", "pw123456");
        ActivityController<MyCollectionActivity> myScreen = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        MyCollectionActivity my = myScreen.get();
        my.findViewById(R.id.my_collection_add).performClick();
        Activity picker = open(null);
        pick(picker, 1, 0);
        CollectionPreViewActivity preview = open(CollectionPreViewActivity.class);
        preview.setting.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 否: not public
        Backend.idle(100);
        assertEquals("- 不公开", preview.collectionType.getText().toString());
        preview.saveBtn.performClick();
        until(() -> preview.isFinishing());

        assertEquals("private", StubServer.rows("blogs").get(1).getAsJsonObject("basic_info").get("type").getAsString());
        ListView feed = feed(main());
        assertEquals(1, rows(feed));                                        // the operators' post only
        ListView myList = my.findViewById(R.id.my_collection_grid_view);
        myScreen.pause().resume();
        until(() -> rows(myList) == 1);
    }

    @Test
    public void tagChooserOffersTheTypedNameThenMatchingTags() throws Exception {
        Backend.signIn("13900000001", "Ann", "pw123456");
        TagChooseActivity chooser = Robolectric.buildActivity(TagChooseActivity.class).setup().get();
        until(() -> chooser.tagListView.getAdapter() != null);
        chooser.searchEdit.setText("户");
        ListView list = chooser.tagListView;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("户", text(list.getAdapter().getView(0, null, list), R.id.tagName));
        assertEquals("户外", text(list.getAdapter().getView(1, null, list), R.id.tagName));
    }

    @Test
    public void onePhotoPickedForAResultShowsThatPhoto() throws Exception {
        String path = photo("only.jpg");
        Backend.signIn("13900000001", "Ann", "pw123456");
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        search.findViewById(R.id.quick_share_public).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        Activity picker = open(request.intent, null);
        shadowOf(picker).setCallingActivity(search.getComponentName());
        pick(picker, 1, 0);
        search.onActivityResult(request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(path, ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** An image file on the device, where the picker finds it. */
    private static String photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getPath();
    }

    /** A post of the signed-in user, saved through the app's RestApiManager. */
    private static Collection post(String comment, String role, String type) throws Exception {
        CollectionBasic basic = new CollectionBasic();
        basic.setComment(comment);
        basic.setRole(role);
        basic.setType(type);
        basic.setStatus("active");
        return RestApiManager.saveCollection(Collections.singletonList(photo("p.jpg")), basic);
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idle(500);
        return main;
    }

    /** The collections tab of the main screen, once its first page is in. */
    private static ListView feed(MainActivity main) {
        main.findViewById(R.id.main_second_sec).performClick();
        until(() -> main.findViewById(R.id.collection_grid_view) != null && rows(main.findViewById(R.id.collection_grid_view)) > 0);
        return main.findViewById(R.id.collection_grid_view);
    }

    private static int tagRows(TagCollectionActivity tag) {
        android.widget.ListAdapter a = ((com.obvotor.meetup.util.PullToRefreshStaggeredGridView) tag.findViewById(R.id.public_grid_view)).getRefreshableView().getAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** The row the list shows at that position, as its adapter builds it. */
    private static View cell(ListView list, int position) {
        View cell = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        cell.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cell.layout(0, 0, 480, cell.getMeasuredHeight());
        return cell;
    }

    /** The first picture of a row on screen (the pager fills itself once the row is in the window). */
    private static View picture(ListView list, int position) {
        list.setSelection(position + list.getHeaderViewsCount());
        Backend.idle(100);
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return ((android.view.ViewGroup) row.findViewById(R.id.image_viewPager)).getChildAt(0);
    }

    private static View exactly(View root, Class<?> cls) {
        if (root.getClass() == cls) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = exactly(((android.view.ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return String.valueOf(v instanceof ExpandableTextView ? ((ExpandableTextView) v).getText() : ((TextView) v).getText());
    }

    private static void comment(CollectionCommentsActivity comments, String words) {
        ((EditText) comments.findViewById(R.id.comment_input)).setText(words);
        comments.findViewById(R.id.comment_submit).performClick();
    }

    /** In the picker, which lists `shown` images: ticks the rows and taps its OK button. */
    private static void pick(Activity picker, int shown, int... rows) {
        ListView images = (ListView) exactly(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(shown, images.getCount());
        for (int row : rows) images.performItemClick(null, row, row);
        clickText(picker, "确定(" + rows.length + ")");
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        found.get(0).performClick();
    }

    /** Builds the activity the app started last, resolving an implicit intent as Android would; cls null takes any. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Class<T> cls) throws Exception {
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent, Class<T> cls) throws Exception {
        assertNotNull("nothing was started", intent);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent, info);
            name = info.activityInfo.name;
        }
        if (cls != null) assertEquals(cls.getName(), name);
        return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
    }
}
