package com.obvotor.meetup.event;

import static com.obvotor.meetup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.event.activity.ChooseCategoriesActivity;
import com.obvotor.meetup.event.activity.CreateEventActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.MapActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13900000007", "Alice", "secret7");
    }

    /** Create menu → form (title, times, place, category, picture, phone) → saved, shown in detail and my events. */
    @Test
    public void createEventFromTheCreateMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_third_sec).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_add_event_btn).performClick();
        Backend.idle(500);
        CreateEventActivity form = Backend.next(main, CreateEventActivity.class);

        ((EditText) form.findViewById(R.id.create_event_title)).setText("周末读书会");
        form.findViewById(R.id.create_event_start_date).performClick();
        pick(2031, 5, 1, 14, 30);
        assertEquals("2031-06-01 15:30", text(form, R.id.create_event_end_date));

        Backend.locate(31.03, 121.44);
        form.findViewById(R.id.create_event_map_address).performClick();
        MapActivity map = Backend.next(form, MapActivity.class);
        Backend.idle(500);
        assertEquals("成功定位", text(map, R.id.map_location_state));
        ((EditText) map.findViewById(R.id.map_address)).setText("东川路800号");
        map.findViewById(R.id.map_confirm).performClick();
        returnResult(form, map);
        assertEquals("东川路800号", text(form, R.id.create_event_address));

        form.findViewById(R.id.create_event_category).performClick();
        ChooseCategoriesActivity choose = Backend.next(form, ChooseCategoriesActivity.class);
        GridView grid = (GridView) choose.findViewById(R.id.event_category_grid);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(4), 4, 4);   // 读书
        choose.findViewById(R.id.choose_category).performClick();
        returnResult(form, choose);
        assertEquals("[读书]", text(form, R.id.create_event_category));

        pickPhoto(form);
        form.findViewById(R.id.is_need_mobile).performClick();
        form.findViewById(R.id.create_event_confirm_btn).performClick();

        JsonObject ev = StubServer.rows("events").get(StubServer.rows("events").size() - 1);
        JsonObject basic = ev.getAsJsonObject("basic_info");
        assertEquals("周末读书会", basic.get("title").getAsString());
        assertEquals("2031-06-01 14:30:00", basic.get("start_time").getAsString());
        assertEquals("true", basic.get("phone_required").getAsString());
        assertEquals(5, ev.getAsJsonArray("categories").get(0).getAsInt());
        assertEquals(31.03, ev.getAsJsonObject("location").get("latitude").getAsDouble(), 0.001);
        assertEquals("东川路800号", ev.getAsJsonObject("location").get("formatted_address").getAsString());
        assertTrue(basic.get("image").getAsString().startsWith("uploads/"));
        assertEquals(basic.get("image"), ev.getAsJsonArray("introduction_images").get(0));

        EventDetailNewActivity detail = Backend.next(form, EventDetailNewActivity.class);
        waitFor(detail, "周末读书会");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(home, "周末读书会");
    }

    /** The organizer's edit on the detail screen loads the event and saves the same event. */
    @Test
    public void editEventFromItsDetail() throws Exception {
        int id = Backend.createEvent("旧标题"), count = StubServer.rows("events").size();
        String deadline = event(id).getAsJsonObject("basic_info").get("deadline").getAsString();
        EventDetailNewActivity detail = Robolectric.buildActivity(EventDetailNewActivity.class,
                new Intent().putExtra("eventId", "" + id)).setup().get();
        waitFor(detail, "旧标题");
        detail.findViewById(R.id.head_menu).performClick();
        Backend.popupItem(1);   // 编辑
        CreateEventActivity form = Backend.next(detail, CreateEventActivity.class);
        assertEquals("旧标题", text(form, R.id.create_event_title));
        assertEquals("编辑活动", text(form, R.id.head));

        ((EditText) form.findViewById(R.id.create_event_title)).setText("新标题");
        form.findViewById(R.id.create_event_confirm_btn).performClick();

        assertEquals(count, StubServer.rows("events").size());
        assertEquals("新标题", event(id).getAsJsonObject("basic_info").get("title").getAsString());
        assertEquals(deadline.substring(0, 16), event(id).getAsJsonObject("basic_info").get("deadline").getAsString().substring(0, 16));
        waitFor(Backend.next(form, EventDetailNewActivity.class), "新标题");
    }

    /** My hobbies (me tab) are listed checked, and the new choice is saved. */
    @Test
    public void editHobbiesFromTheMeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fifth_sec).performClick();
        // the me tab wires its entries once my profile has loaded
        Backend.until(() -> main.findViewById(R.id.personal_hobbies) != null && main.findViewById(R.id.personal_hobbies).hasOnClickListeners());
        main.findViewById(R.id.personal_hobbies).performClick();
        ChooseCategoriesActivity hobbies = Backend.next(main, ChooseCategoriesActivity.class);
        GridView grid = (GridView) hobbies.findViewById(R.id.event_category_grid);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);   // 音乐
        grid.performItemClick(grid.getChildAt(5), 5, 5);   // 电影
        hobbies.findViewById(R.id.choose_category).performClick();
        assertEquals(hobbies.getString(R.string.update_hobby_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[1, 6]", hobbyIds());

        main.findViewById(R.id.personal_hobbies).performClick();
        grid = (GridView) Backend.next(main, ChooseCategoriesActivity.class).findViewById(R.id.event_category_grid);
        shadowOf(grid).populateItems();
        assertEquals(1, grid.getChildAt(0).getTag());
        assertEquals(0, grid.getChildAt(1).getTag());
        assertEquals(1, grid.getChildAt(5).getTag());
    }

    @Test
    public void eventWithoutTitleIsRefused() {
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.create_event_address)).setText("图书馆");
        form.findViewById(R.id.create_event_confirm_btn).performClick();
        assertEquals(form.getString(R.string.create_event_empty_title), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(1, StubServer.rows("events").size());   // only the operators' event
    }

    @Test
    public void startInThePastAndEndBeforeStartAreRefused() {
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        String start = text(form, R.id.create_event_start_date), end = text(form, R.id.create_event_end_date);
        form.findViewById(R.id.create_event_start_date).performClick();
        pick(2020, 0, 1, 10, 0);
        assertEquals("开始时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(start, text(form, R.id.create_event_start_date));
        form.findViewById(R.id.create_event_end_date).performClick();
        pick(2020, 0, 1, 10, 0);
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(end, text(form, R.id.create_event_end_date));
    }

    @Test
    public void categoryPickedForAnEventIsNotSavedAsHobby() {
        Intent forEvent = new Intent().putExtra("from", 1).putExtra("category_list", new ArrayList<Integer>());
        ChooseCategoriesActivity choose = Robolectric.buildActivity(ChooseCategoriesActivity.class, forEvent).setup().get();
        GridView grid = (GridView) choose.findViewById(R.id.event_category_grid);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        choose.findViewById(R.id.choose_category).performClick();
        choose = Robolectric.buildActivity(ChooseCategoriesActivity.class, new Intent().putExtra("from", 2)).setup().get();
        choose.findViewById(R.id.choose_category).performClick();
        assertEquals("[]", hobbyIds());
    }

    static String hobbyIds() {
        return StubServer.rows("user_hobby").stream().map(h -> h.get("category_id").getAsInt()).sorted().collect(Collectors.toList()).toString();
    }

    static JsonObject event(int id) {
        return StubServer.rows("events").stream().filter(e -> e.get("id").getAsInt() == id).findFirst().get();
    }

    // ---- helpers ----

    /** Sets the date-time dialog the app just opened and taps 确定. */
    static void pick(int year, int month, int day, int hour, int minute) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        date.updateDate(year, month, day);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle(100);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Hands what a finished sub-screen set as its result back to the screen that started it. */
    static void returnResult(Activity caller, Activity sub) {
        assertTrue(sub.isFinishing());
        shadowOf(caller).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** A picture picked from the gallery (a photo in the device's media store). */
    static void pickPhoto(Activity form) throws Exception {
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.Images.Media.DISPLAY_NAME, "shelf.jpg");
        entry.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
        try (OutputStream out = form.getContentResolver().openOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.findViewById(R.id.event_image).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // 相册中选择
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Waits until some TextView under the activity's window shows the text. */
    public static void waitFor(Activity a, String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            Backend.idle(100);
            if (shows(a.getWindow().getDecorView(), text)) return;
            Thread.sleep(50);
        }
        throw new AssertionError(a.getClass().getSimpleName() + " does not show " + text);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
