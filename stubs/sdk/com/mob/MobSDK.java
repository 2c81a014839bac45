/*
 * Stand-in for Mob's MobSDK (start-up of the ShareSDK and SMSSDK services). The stand-ins of those
 * services need no start-up and reach no outside host, so init does nothing.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
