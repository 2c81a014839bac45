/*
 * Decides where the app goes at launch. When the "isSplashEnabled" preference is true or absent,
 * onResume waits one second and then routes the user. A first launch for this version code goes to
 * GuideActivity. Otherwise the saved credentials in the "user_profile" preferences are used to log
 * in again, by SJTU id, by another partner type, or by phone and password. A user with a non-blank
 * username starts SocketService and opens MainActivity, a user whose mobile is unverified gets the
 * bind-mobile popup, and failures go to WelcomeActivity. The logged-in user is shared with other
 * screens through Profile.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.user.login.LoginActivity;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;

/**
 * 欢迎页
 *
 */
public class SplashActivity extends Activity {
    /**
     * Set in onCreate and used as the context for PointUtils tips and for the intents started from
     * the bind-mobile popup.
     */
    Activity activity;
    private final int splashDelay = 1000;
    /**
     * Built on the first call to showBindMobileDialog and reused afterwards, so repeated calls
     * never stack popups.
     */
    private PopupWindow popupWindow;
    /** Made on the main thread with the activity, so the delayed login below runs there. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        activity = SplashActivity.this;
    }

    /**
     * Clears the shared Profile user before leaving, so a failed or partial login leaves no user
     * behind for WelcomeActivity and later screens.
     */
    private void goToWelcome(){
        Profile.setUser(null);
        startActivity(new Intent(SplashActivity.this,WelcomeActivity.class));
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The preference defaults to true, so the delayed login path runs unless it was explicitly
        // turned off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "isSplashEnabled", true)) {
            // onPause drops a run still waiting, so each showing of the splash routes once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // A first launch skips the login attempt entirely.
                    if (isFirstLaunch()) {
                        intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // These are the same "user_profile" preferences where WelcomeActivity
                        // stores the registered phone. Any missing entry reads as an empty string
                        // and isThird defaults to false, so a fresh install takes the phone and
                        // password path with two empty strings.
                        SharedPreferences preferences = getSharedPreferences("user_profile", MODE_PRIVATE);
                        String username = preferences.getString("phone", "");
                        String password = preferences.getString("password", "");
                        String qq_id = preferences.getString("qq_id", "");
                        String wechat_id = preferences.getString("wechat_id", "");
                        String sjtu_id = preferences.getString("sjtu_id", "");
                        String sina_weibo_id = preferences.getString("sina_weibo_id", "");
                        String partner_type = preferences.getString("partner_type", "");

                        boolean isThird = preferences.getBoolean("isThird", false);
                        User resultUser = new User();

                        User user;
                        if (isThird) {
                            String TAG = "SplashActivity";
                            Log.i(TAG, "login using third part");
                            // A non-empty SJTU id takes priority over the other partner ids; an
                            // exception or a null user from the request ends at WelcomeActivity.
                            if (!"".equals(sjtu_id)) {
                                try {
                                    user = RestApiManager.sjtuLogin(sjtu_id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    goToWelcome();
                                    return;
                                }
                                resultUser = user;
                                if (user == null) {
                                    //登录成功的积分提示
                                    PointUtils.loginPointTips(activity);
                                    goToWelcome();
                                    return;
                                }
                                // A mobile_verified of 0 puts the user into Profile and stops at
                                // the bind-mobile popup instead of opening MainActivity.
                                if (resultUser.getMobile_verified() == 0) {
                                    Profile.setUser(resultUser);
                                    showBindMobileDialog();
                                    return;
                                }
                                // The returned user gets the local SJTU id attached before it is
                                // stored in Profile below.
                                resultUser.setSjtu_id(sjtu_id);
                            } else {
                                // For other partners the saved ids are placed in Profile before
                                // the request, which itself receives only partner_type. A null
                                // result falls through to the username check, which sends it to
                                // WelcomeActivity.
                                resultUser.setQq_id(qq_id);
                                resultUser.setWechat_id(wechat_id);
                                resultUser.setSina_weibo_id(sina_weibo_id);
                                Profile.setUser(resultUser);
                                try {
                                    user = RestApiManager.verifyThirdPartnerUser(partner_type);
                                    resultUser = user;
                                    if (resultUser != null && resultUser.getMobile_verified() == 0) {
                                        Profile.setUser(resultUser);
                                        showBindMobileDialog();
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    goToWelcome();
                                    return;
                                }
                            }
                            // Stores whatever the third-party path produced, including null,
                            // before the final routing.
                            Profile.setUser(resultUser);
                            if (resultUser != null && resultUser.getUsername()!= null && resultUser.getUsername().trim().length()!=0 && resultUser.getMobile_verified() == 0) {
                                Profile.setUser(resultUser);
                                showBindMobileDialog();
                                return;
                            }

                        } else {
                            //用户名密码登陆
                            try {
                                // An exception here goes to WelcomeActivity; a null result falls
                                // through to the username check below and ends there too.
                                user = RestApiManager.login(username, password);
                                resultUser = user;
                                if (resultUser != null && resultUser.getMobile_verified() == 0) {
                                    Profile.setUser(resultUser);
                                    showBindMobileDialog();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                goToWelcome();
                                return;
                            }
                        }
                        finish();
                        // Login counts as successful only with a non-blank username: a username of
                        // "  " trims to length 0 and goes to WelcomeActivity, just like a null
                        // user.
                        if(resultUser!=null&&resultUser.getUsername()!=null&&resultUser.getUsername().trim().length()!=0) {
                            PointUtils.loginPointTips(activity);
                            Profile.setUser(resultUser);
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                            // The socket service is started only here, for a logged-in user,
                            // before MainActivity opens.
                            startService(new Intent(SplashActivity.this, SocketService.class));
                            startActivity(intent);
                            finish();
                        }else{
                            goToWelcome();
                        }
                    }
                }
            }, splashDelay);
        } else {
            // With the splash disabled no login is attempted: the app goes straight to
            // GuideActivity or WelcomeActivity.
            if (isFirstLaunch()) {
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    //显示绑定手机对话框
    private void showBindMobileDialog() {
        if (null == popupWindow) {
            popupWindow = DialogFactory.bindMobileDailog(this, new DialogFactory.MyPupupclicklistener() {
                @Override
                public void onClick(PopupWindow popupWindow, int tag) {
                    // Tag 1 opens MainActivity and any other tag opens LoginActivity; this
                    // activity is not finished in either case.
                    if (tag == 1) {
                        //tag==1 为跳过
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                    } else {
                        //否则跳转到登录界面
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    }

                }
            });
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * True until some code stores false under the version key. Each new version code therefore
     * counts as a first launch again: versionCode 12 reads the key "version12", and after an
     * upgrade to 13 the key "version13" is read, which is still unset.
     */
    private boolean isFirstLaunch() {
        return getSharedPreferences("first", MODE_PRIVATE).
                getBoolean(getVersion(), true);
    }

    /**
     * Builds the key used by isFirstLaunch; if the package lookup throws, the plain key "version"
     * is used instead.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return "version" + info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "version";
        }
    }


}
