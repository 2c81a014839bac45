/*
 * Stand-in for JPush's JPushInterface (JiGuang push service, the phone's push client). Init gives
 * this install a registration id (kept in the "jpush" preferences), announces it with the
 * "cn.jpush.android.intent.REGISTRATION" broadcast, and starts a background thread that fetches the
 * notification pushes for that id from the backend stand-in (push/receive at Constant.SERVER, the
 * app's meetup.server setting; it stands for JPush's server) about once a second while the app runs,
 * delivering each as a "cn.jpush.android.intent.NOTIFICATION_RECEIVED" (a later init stops the
 * earlier thread). Deliver sends a push the way the service would, as a broadcast to this app
 * with an action such as "cn.jpush.android.intent.MESSAGE_RECEIVED" or
 * "cn.jpush.android.intent.NOTIFICATION_OPENED" and extras such as "cn.jpush.android.MESSAGE" and
 * "cn.jpush.android.EXTRA". A notification push ("cn.jpush.android.intent.NOTIFICATION_RECEIVED") is
 * also shown in the status bar with its "cn.jpush.android.ALERT" text (titled with the app's name
 * unless the push gives a title); tapping it delivers "cn.jpush.android.intent.NOTIFICATION_OPENED"
 * with the same extras.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static volatile Thread poller;   // the thread fetching this install's pushes
    private static int shown;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, regId).commit();
        }
        Bundle extras = new Bundle();
        extras.putString("cn.jpush.android.REGISTRATION_ID", regId);
        deliver(context, "cn.jpush.android.intent.REGISTRATION", extras);
        String url = com.obvotor.meetup.common.Constant.REST_API_URL + "push/receive?registration_id=" + regId;
        Thread thread = new Thread(() -> {
            while (poller == Thread.currentThread()) {
                try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                    JSONArray pushes = new JSONArray(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    for (int i = 0; i < pushes.length(); i++) {
                        Bundle push = new Bundle();
                        push.putString("cn.jpush.android.ALERT", pushes.getJSONObject(i).optString("alert"));
                        push.putString("cn.jpush.android.EXTRA", pushes.getJSONObject(i).optString("extras", "{}"));
                        new Handler(Looper.getMainLooper()).post(() -> deliver(context, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", push));
                    }
                } catch (Exception e) {   // no backend yet: try again
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "jpush");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    /** The id given by init, or "" before it. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    /** Sends a push to this app's receivers as the push service would. */
    public static void deliver(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            int id = ++shown;   // each push its own place in the status bar
            intent.putExtra("cn.jpush.android.NOTIFICATION_ID", id);
            Intent opened = new Intent(intent).setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
            Notification n = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(extras.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE",
                            context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))   // the app's name by default
                    .setContentText(extras.getString("cn.jpush.android.ALERT"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
        }
        context.sendBroadcast(intent);
    }
}
