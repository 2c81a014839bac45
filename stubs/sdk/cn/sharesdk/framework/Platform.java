/*
 * Stand-in for ShareSDK's Platform (Mob's sign-in/share service): a third-party account (WeChat,
 * QQ, Sina Weibo). No outside host is reached: showUser signs in with the platform's local account
 * and reports its profile to the listener at once; share records what was shared in ShareSDK.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Signs in and reports the profile: nickname, unionid, headimgurl and figureurl (the icon). */
    public void showUser(String account) {
        db.signIn(name);
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", db.getUserName());
        res.put("unionid", db.getUserId());
        res.put("headimgurl", db.getUserIcon());
        res.put("figureurl", db.getUserIcon());
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    public void share(ShareParams params) {
        ShareSDK.record(name, params);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** What to share, by key: title, titleUrl, text, imagePath, imageUrl, url, site, siteUrl, shareType. */
    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
