package com.obvotor.meetup.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.bugly.LocationApplication;
import com.obvotor.meetup.model.AD;
import com.obvotor.meetup.model.User;

/**
 * The signed-in user's state for this process: the user with its token, the unread message count
 * and the badge that shows it, and the push device token. The saved phone and password live in
 * the "user_profile" preferences, which the sign-in screens read and write themselves; the
 * latest ad is kept in the "ad" preferences so that the next start can show it.
 */
public class Profile {

    private static User user;

    private static int unReadedMessageCount = 0;

    private static ImageView messageView;

    private static AD ad;

    public static String device_token;

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        Profile.user = user;
    }

    public static int getUnReadedMessageCount() {
        return unReadedMessageCount;
    }

    public static void setUnReadedMessageCount(int unReadedMessageCount) {
        Profile.unReadedMessageCount = unReadedMessageCount;
    }

    public static ImageView getMessageView() {
        return messageView;
    }

    public static void setMessageView(ImageView messageView) {
        Profile.messageView = messageView;
    }

    public static void saveAD(AD ad) {
        Profile.ad = ad;
        getAdPreferences().edit().putString("ad_json", JSON.toJSONString(ad)).apply();
    }

    public static AD getAD() {
        if (ad == null) {
            String json = getAdPreferences().getString("ad_json", null);
            if (json != null) {
                ad = JSON.parseObject(json, AD.class);
            }
        }
        return ad;
    }

    private static SharedPreferences getAdPreferences() {
        return LocationApplication.getInstance().getApplication()
                .getSharedPreferences("ad", Context.MODE_PRIVATE);
    }
}
