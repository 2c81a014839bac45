package com.obvotor.meetup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.User;

import org.robolectric.Robolectric;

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
}
