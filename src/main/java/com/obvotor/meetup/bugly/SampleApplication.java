/*
 * Application class the system starts; it hands Tinker the delegate's fully qualified class name
 * and loader with all patch types enabled, so the name string must match LocationApplication's
 * package and class.
 */
package com.obvotor.meetup.bugly;

import android.os.Handler;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {

    public static Handler handler = new Handler();

    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.obvotor.meetup.bugly.LocationApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
