/*
 * Stand-in for Tencent Bugly (crash reporting and upgrade service). The real SDK reports to
 * outside hosts from init on; this one keeps the application context for Beta and reports nothing.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    private static Context context;

    public static void init(Context context, String appId, boolean debug) {
        Bugly.context = context.getApplicationContext();
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    /** The context given to init, or null before it (for Beta). */
    public static Context getContext() {
        return context;
    }
}
