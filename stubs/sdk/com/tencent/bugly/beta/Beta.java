/*
 * Stand-in for Tencent Bugly's Beta (upgrade and hot-patch service). No upgrade server is reached:
 * an upgrade check finds the installed version is the newest and says so; no patch is installed.
 */
package com.tencent.bugly.beta;

import android.content.Context;
import android.widget.Toast;

import com.tencent.bugly.Bugly;
import com.tencent.tinker.loader.app.ApplicationLike;

public class Beta {

    public static void installTinker(ApplicationLike applicationLike) {
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Context context = Bugly.getContext();
        if (isManual && !isSilence && context != null) {
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
