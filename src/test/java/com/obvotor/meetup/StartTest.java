package com.obvotor.meetup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.obvotor.meetup.bugly.LocationApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void launcherReachesWelcomeWhenNothingIsSaved() {
        assertNotNull(LocationApplication.getInstance());
        RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE)
                .edit().putBoolean("version" + BuildConfig.VERSION_CODE, false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();   // away and back within the delay
        Backend.idle(1000);
        WelcomeActivity welcome = Backend.next(splash, WelcomeActivity.class);
        assertNull(shadowOf(splash).getNextStartedActivity());   // routed once
        assertTrue(splash.isFinishing());
        assertNotNull(welcome.getWindow().getDecorView());
    }
}
