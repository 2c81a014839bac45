/*
 * Stand-in for Umeng's UMConfigure (start-up of the analytics service). The real SDK contacts
 * outside hosts at init; this one does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
