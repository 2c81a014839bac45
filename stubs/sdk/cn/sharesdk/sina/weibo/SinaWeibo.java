/*
 * Stand-in for ShareSDK's SinaWeibo platform (Mob's sign-in/share service): see cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
