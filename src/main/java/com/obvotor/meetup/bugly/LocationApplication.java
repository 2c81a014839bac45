/*
 * Acts as the application delegate that Tinker loads, setting up hot-patching and third-party SDKs
 * across two lifecycle steps. onBaseContextAttached runs first and installs MultiDex, then Tinker
 * through Bugly's Beta, then marks the device as a development device when Constant.isDebug is
 * set. onCreate then publishes this instance for getInstance and initialises crash reporting, the
 * Baidu map SDK, MobSDK, Umeng analytics and JPush, each against the real Application from
 * getApplication().
 */
package com.obvotor.meetup.bugly;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.obvotor.meetup.common.Constant;
import com.mob.MobSDK;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.commonsdk.UMConfigure;

public class LocationApplication extends DefaultApplicationLike {

    public static final String TAG = "Tinker.SampleApplicationLike";

    /**
     * Assigned in onCreate, so getInstance returns null before then.
     */
    private static LocationApplication application;
    private static Handler mainHandler = null;

    public static synchronized LocationApplication getInstance(){
        return application;
    }

    public LocationApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * Builds the handler on the first call and reuses it afterwards; it always posts to the main
     * thread, whichever thread calls this.
     */
    public static Handler getMainHandler(){
        if(mainHandler==null){
            mainHandler = new Handler(Looper.getMainLooper());
            return mainHandler;
        }else{
            return mainHandler;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", Constant.isDebug);
        SDKInitializer.initialize(getApplication());
        MobSDK.init(getApplication());
        UMConfigure.init(getApplication(), "YOUR_UMENG_APP_KEY","Umeng_android", UMConfigure.DEVICE_TYPE_PHONE,"");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex goes in first so classes from secondary dex files can load before Tinker and
        // the SDKs use them.
        MultiDex.install(base);
        Beta.installTinker(this);
        Bugly.setIsDevelopmentDevice(getApplication(), Constant.isDebug);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // The delegate is not an Application itself, so registration goes to the wrapped one.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}
