/*
 * Stand-in for ShareSDK (Mob's sign-in/share service): hands out one Platform per name and keeps
 * a record of everything shared, so a test or a person can see what left the app.
 */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final List<HashMap<String, Object>> shared = new ArrayList<HashMap<String, Object>>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Every share so far, oldest first: the share's values plus "platform", its platform's name. */
    public static synchronized List<HashMap<String, Object>> getShared() {
        return new ArrayList<HashMap<String, Object>>(shared);
    }

    static synchronized void record(String platformName, Platform.ShareParams params) {
        HashMap<String, Object> entry = new HashMap<String, Object>(params.values);
        entry.put("platform", platformName);
        shared.add(entry);
    }
}
