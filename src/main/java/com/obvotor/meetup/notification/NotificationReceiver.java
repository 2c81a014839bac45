/*
 * Handles JPush broadcasts by action. A registration stores the device token on Profile; a custom
 * message is rebroadcast in-app while MainActivity is in the foreground; an opened notification
 * first makes sure a user is logged in, restoring the session from saved preferences when Profile
 * has none, then opens InboxActivity or NotificationActivity by the event_type in the push extras.
 * A failed or empty login clears the user and opens LoginActivity, and other actions are only
 * logged.
 */
package com.obvotor.meetup.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.inbox.InboxActivity;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.user.login.LoginActivity;
import com.obvotor.meetup.util.PointUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Clears the cached user and starts the login screen; FLAG_ACTIVITY_NEW_TASK is required
     * because a receiver's context is not an Activity.
     */
    private void redirectToLogin(Context context) {
        Profile.setUser(null);
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
            // The stored token is fetched again from JPushInterface; the regId from the extras is
            // only logged.
            Profile.device_token = JPushInterface.getRegistrationID(context);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            broadcastMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            // The notification ID is only logged; a plain delivery changes no state.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");

            // log in again from the saved credentials if no user is loaded
            SharedPreferences prefs = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
            String phone = prefs.getString("phone", "");
            String password = prefs.getString("password", "");
            String qq_id = prefs.getString("qq_id", "");
            String wechat_id = prefs.getString("wechat_id", "");
            String sjtu_id = prefs.getString("sjtu_id", "");
            String sina_weibo_id = prefs.getString("sina_weibo_id", "");
            String partnerType = prefs.getString("partner_type", "");
            // isThird picks the path: third-party login by SJTU id or partner ids, otherwise phone
            // and password.
            boolean isThirdPartyLogin = prefs.getBoolean("isThird", false);

            User user = Profile.getUser();
            if(user == null){
                if(isThirdPartyLogin){
                    Log.i("JPush", "login using third part");
                    // A non-empty SJTU id takes priority over the other partner ids; an exception
                    // or a null user sends the app to login, the null case after showing the point
                    // tip.
                    if(!"".equals(sjtu_id)) {
                        try {
                            user = RestApiManager.sjtuLogin(sjtu_id);
                        }catch(Exception e){
                            redirectToLogin(context);
                            return;
                        }
                        if( user == null){
                            PointUtils.loginPointTips(context);
                            redirectToLogin(context);
                            return;
                        }
                        user.setSjtu_id(sjtu_id);
                    }else{
                        // The stored partner ids go onto a fresh User set on Profile before the
                        // call, which itself receives only the partner type.
                        user = new User();
                        user.setQq_id(qq_id);
                        user.setWechat_id(wechat_id);
                        user.setSina_weibo_id(sina_weibo_id);
                        Profile.setUser(user);
                        try {
                            user = RestApiManager.verifyThirdPartnerUser(partnerType);
                        } catch (Exception e) {
                            e.printStackTrace();
                            redirectToLogin(context);
                            return;
                        }
                    }

                    // login succeed, give point
                    PointUtils.loginPointTips(context);

                    Profile.setUser(user);
                }else {
                    // This path does not put the user on Profile here; the shared check below does
                    // that once the username is validated.
                    try {
                        user = RestApiManager.login(phone,password);
                    } catch (Exception e) {
                        e.printStackTrace();
                        redirectToLogin(context);
                        return;
                    }
                    // login succeed, give point
                    PointUtils.loginPointTips(context);
                }
            }
            // Every path meets this check: a null user or a username that is null, empty or only
            // spaces, such as "  ", goes back to login.
            if(user == null || user.getUsername() == null || user.getUsername().trim().length()==0){
                redirectToLogin(context);
                return;
            }
            Profile.setUser(user);

            // event_type stays empty when the extra JSON is malformed or lacks data.event_type,
            // which routes to NotificationActivity.
            String event_type = "";
            String extraInfo = bundle.getString("cn.jpush.android.EXTRA");
            try {
                event_type = (new JSONObject(extraInfo)).getJSONObject("data").getString("event_type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent openIntent;
            Log.v("dev****","test1");
            // Only the event type "sendMessage" opens the inbox; any other value, including empty,
            // opens the notification list.
            if("sendMessage".equals(event_type)){
                openIntent = new Intent(context, InboxActivity.class);
            }
            else openIntent = new Intent(context, NotificationActivity.class);
            openIntent.putExtras(bundle);
            // NEW_TASK is needed to start from a receiver; CLEAR_TOP reuses an existing instance
            // in the task and closes activities above it, and the push extras ride along.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // Print all extras
    private static String dumpBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key is read with the getter for its known type: the notification ID as int, the
        // connection flag as boolean, everything else as a string, where Bundle.getString returns
        // null for a non-string value.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // Rebroadcast the custom message while MainActivity is in the foreground
    private void broadcastMessage(Context context, Bundle bundle) {
        // Nothing is sent unless MainActivity is in the foreground; the message text is always
        // attached, the extras only when they are non-blank, parseable JSON with at least one key,
        // so "{}" or malformed text is dropped without error.
        if (MainActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            if (extras!= null && extras.trim().length()!= 0) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {
                }
            }
            context.sendBroadcast(msgIntent);
        }
    }
}
