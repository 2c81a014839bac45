/*
 * Stand-in for ShareSDK's PlatformActionListener (Mob's sign-in/share service): how a Platform
 * reports the end of an authorization, a profile request or a share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
