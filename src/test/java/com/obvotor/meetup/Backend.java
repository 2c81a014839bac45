package com.obvotor.meetup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.obvotor.meetup.appointment.LocationManager1;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.model.CreateEventInfo;
import com.obvotor.meetup.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Test helpers: the backend stand-in on this machine, and following the screens the app starts. */
public final class Backend {
    private static boolean started;

    private Backend() {}

    /** Starts the stand-in once per test run (all tests share one Robolectric sandbox), with a fresh store. */
    public static synchronized void start() throws Exception {
        if (!started) {
            StubServer.start(StubServer.PORT, StubServer.SOCKET_PORT);
            started = true;
        } else {
            StubServer.reset();
        }
        giveNotificationSound();
    }

    /** The device's notification sound, which MainActivity plays when a live message arrives (Robolectric has none). */
    public static void giveNotificationSound() {
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                org.robolectric.RuntimeEnvironment.getApplication(), android.provider.Settings.System.DEFAULT_NOTIFICATION_URI),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Registers a user through the app's own RestApiManager, logs in and keeps the user in Profile, as the login screens do. */
    public static User signIn(String phone, String name, String password) throws Exception {
        User user = new User();
        user.setUsername(phone);
        user.setName(name);
        user.setPassword(password);
        RestApiManager.register(user);
        User loggedIn = RestApiManager.login(phone, password);
        Profile.setUser(loggedIn);
        return loggedIn;
    }

    /** Closes the app's socket, as a new run of the app finds it; once more after a moment, so that a connect still under way can't leave it marked connected. */
    public static void offline(Context app) throws InterruptedException {
        SocketManager socket = SocketManager.getManager(app);
        socket.offline();
        Thread.sleep(200);
        socket.offline();
    }

    /** A pull down from the top of the list, let go. */
    public static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** A layout pass of the view now, as a frame falling between two of the main thread's messages makes one. */
    public static void layOut(View v) {
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** Runs the main looper for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Builds the activity that `from` started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper in short steps until the supplier answers non-null (background calls run on real threads). */
    public static <T> T waitFor(Supplier<T> s) {
        for (int i = 0; i < 600; i++) {
            T t = s.get();
            if (t != null) return t;
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper in short steps until the condition holds. */
    public static void until(BooleanSupplier done) {
        waitFor(() -> done.getAsBoolean() ? true : null);
    }

    /** The text the view with that id shows, or null when it is no TextView. */
    public static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Rows of a list that hold data (header and footer not counted). */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list's last item, its "查看更多" footer, as its adapter builds it. */
    public static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Taps an item of the list popup shown last (DialogFactory's menus). */
    public static void popupItem(int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_listview);
        list.performItemClick(null, position, position);
    }

    /** The device reports a fix at lat, lon (LocationManager1 keeps one manager per process; each test is a fresh app). */
    public static void locate(double lat, double lon) throws Exception {
        Field instance = LocationManager1.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Creates an event as the signed-in user, through RestApiManager as CreateEventActivity does. */
    public static int createEvent(String title) {
        CreateEventInfo info = new CreateEventInfo();
        long day = 86400000L, now = System.currentTimeMillis();
        info.getBasic_info().setTitle(title);
        info.getBasic_info().setDescription(title);
        info.getBasic_info().setLocation("图书馆");
        info.getBasic_info().setType("public");
        info.getBasic_info().setPhone_required("0");
        info.getBasic_info().setStart_time(new Date(now + 2 * day));
        info.getBasic_info().setEnd_time(new Date(now + 3 * day));
        info.getBasic_info().setDeadline(new Date(now + day));
        return RestApiManager.CreateEvent(info).getEvent_detail().getBasic_info().getId();
    }

    /** What the WebView would fetch: the page (posted with the form, if any), sent with the WebView's cookies. */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) c.setRequestProperty("Cookie", cookies);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }
}
