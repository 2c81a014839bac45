/*
 * Runs the login screen, which offers phone-and-password login against RestApiManager and
 * third-party login through ShareSDK. onCreate hides the buttons of apps that are not installed
 * and prefills the saved credentials from the "user_profile" preferences. A password login is
 * handled entirely inside onClick. A third-party click instead starts authorizePlatform, and
 * ShareSDK answers through onComplete, onError or onCancel, which post codes 4, 3 or 2 to handler;
 * handleMessage then builds the user, checks it with the server and registers it if the server
 * does not know it. Both paths store the result in the static Profile user, then open MainActivity
 * or the bind-mobile popup depending on getMobile_verified.
 */
package com.obvotor.meetup.user.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.gui.CommonDialog;

import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.PrivacyActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.UserAgreementActivity;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.event.activity.BillWebViewActivity;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 用户登录界面
 *
 * @see Activity
 */
public class LoginActivity extends Activity implements Callback, OnClickListener, PlatformActionListener {


    /**
     * Holds this activity so the anonymous popup listener in showBindMobileDialog has a Context
     * for its Intent.
     */
    Activity activity;
    /**
     * Created in onCreate with this activity as its Callback, so every ShareSDK result ends up in
     * handleMessage; a platform click before onCreate would find it null.
     */
    private Handler handler;
    private OnLoginListener loginListener;
    /**
     * Replaced on every click but shown only by the third-party branches; handleMessage dismisses
     * it before acting on any result.
     */
    private Dialog progressDialog;
    private EditText phoneInput;
    private EditText passwordInput;
    private PopupWindow bindMobilePopup;

    /**
     * The platform chosen last; the QQ and Weibo branches of handleMessage read ids from its
     * PlatformDb, so it must still be the platform that produced the message.
     */
    private Platform sharePlatform;

    /**
     * Keeps each installed package whose FLAG_SYSTEM bit is clear and logs its name; since the
     * flag is one bit, the AND is either 0 (kept) or that bit (skipped), e.g. flags 0x81 with
     * FLAG_SYSTEM 0x1 gives 1 and is dropped.
     */
    public static List<PackageInfo> getAllApps(Context context) {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = context.getPackageManager();
        //获取手机内所有应用
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);

        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            //判断是否为非系统预装的应用程序
            if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
                Log.i("installed:", pak.packageName);
                apps.add(pak);
            }
        }

        return apps;
    }

    private boolean isWeixinInstalled() {
        String wechat_pkgname = "com.tencent.mm";
        return isAppInstalled(wechat_pkgname);
    }

    private boolean isQqInstalled() {
        String qq_pkgname = "com.tencent.mobileqq";
        return isAppInstalled(qq_pkgname);
    }

    /**
     * Always returns false, so onCreate hides the Weibo button and never attaches the click
     * listener to it.
     */
    private boolean isWeiboInstalled() {
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package; the catch leaves
     * packageInfo null, which becomes false.
     */
    private boolean isAppInstalled(String pkgname) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Back arrow closes the screen; the header text is fixed.
     */
    private void initTitleBar() {
        ImageView mImageViewBack = (ImageView) findViewById(R.id.back);
        TextView mHead = (TextView) findViewById(R.id.head);
        mImageViewBack.setOnClickListener(v -> onBackClick(v));
        mHead.setText("登录");
    }
    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_new);
        initTitleBar();
        initContext(this);
        activity = this;

        // onCreate runs on the main thread, so this handler's messages are handled there, where
        // Toast and startActivity can be called.
        handler = new Handler(this);

        // Only installed apps get a click listener; the others are set to GONE and cannot be
        // tapped.
        if (isWeixinInstalled())
            findViewById(R.id.tvWeixin).setOnClickListener(this);
        else {
            findViewById(R.id.tvWeixin).setVisibility(View.GONE);
        }
        if (isQqInstalled())
            findViewById(R.id.tvQq).setOnClickListener(this);
        else {
            findViewById(R.id.tvQq).setVisibility(View.GONE);
        }

        if (isWeiboInstalled())
            findViewById(R.id.tvWeibo).setOnClickListener(this);
        else {
            findViewById(R.id.tvWeibo).setVisibility(View.GONE);
        }

        findViewById(R.id.tvSjtu).setOnClickListener(this);

        findViewById(R.id.loginBtn).setOnClickListener(this);

        ScrollView sv = (ScrollView)findViewById(R.id.my_scroll);
        phoneInput = (EditText) findViewById(R.id.loginPhone);
        passwordInput = (EditText) findViewById(R.id.loginPassword);
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rel_root);
        // Treats a gap of more than 100 px between the window's root view and this layout as the
        // soft keyboard being up; e.g. root 1920 px and layout 1100 px gives 820, so the form is
        // scrolled. The 10 ms delay lets the new layout settle, and 10000 is meant to lie past the
        // end so the view stops at its bottom.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 软键盘弹出时滚动到底部
                if (rootLayout.getRootView().getHeight() - rootLayout.getHeight() > 100) {
                    final ScrollView view = (ScrollView) LoginActivity.this.findViewById(R.id.my_scroll);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.smoothScrollTo(0, 10000);
                        }
                    }, 10);
                }
            }
        });

        // Reads the same keys the login paths write; on first launch both default to "" and the
        // fields stay empty.
        SharedPreferences pref = getSharedPreferences("user_profile", MODE_PRIVATE);
        String username = pref.getString("phone", "");
        String password = pref.getString("password", "");

        phoneInput.setText(username);
        passwordInput.setText(password);
    }

    @Override
    public void onClick(View v) {
        // A new progress dialog for every click; only the third-party branches show it.
        progressDialog = CommonDialog.ProgressDialog(this);
        switch (v.getId()) {

            case R.id.loginBtn:
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                User user = null;
                try {
                    // The server call runs directly in the click handler; on an exception a toast
                    // is shown and nothing is stored or started.
                    user = RestApiManager.login(phone, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null user or one without a username counts as wrong credentials, and the
                // method stops before touching Profile or preferences.
                if (user == null || user.getUsername() == null) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_username_or_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                // From here on the login succeeded: award the login points, publish the user in
                // Profile, save the credentials, hide the keyboard and start SocketService.
                PointUtils.loginPointTips(activity);
                Profile.setUser(user);

                // Stores the typed phone and password under the keys onCreate reads, so the next
                // launch prefills them.
                SharedPreferences pref = getSharedPreferences("user_profile", MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putString("phone", phone);
                editor.putString("password", password);
                editor.apply();
                Common.hideSoftInput(getApplicationContext(), phoneInput.getWindowToken());
                Intent socketIntent = new Intent(this, SocketService.class);
                startService(socketIntent);

                // A mobile_verified value of 0 shows the bind-mobile popup instead of going to
                // MainActivity; any other value goes straight there.
                if (user.getMobile_verified() == 0) {
                    showBindMobileDialog();
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivity(mainIntent);
                }
                break;

            case R.id.tvSjtu: //上海交通大学统一身份认证

                // Sign-in through this page is handled by BillWebViewActivity; this branch leaves
                // Profile and preferences untouched.
                Intent intent = new Intent(LoginActivity.this, BillWebViewActivity.class);
                intent.putExtra("webview_url", Constant.JACCOUNT_URL);
                intent.putExtra("webview_name", "上海交通大学统一身份认证");
                intent.putExtra("need_cookie", false);
                intent.putExtra("clean_cookie", true);
                startActivity(intent);

                break;

            case R.id.tvWeixin: //微信登录
                // Each platform branch picks the platform, starts authorization and shows the
                // progress dialog, which stays up until handleMessage receives a result.
                sharePlatform = ShareSDK.getPlatform(Wechat.NAME);
                authorizePlatform(sharePlatform);
                progressDialog.show();
                break;
            case R.id.tvQq: //QQ登录
                sharePlatform = ShareSDK.getPlatform(QQ.NAME);
                authorizePlatform(sharePlatform);
                progressDialog.show();
                break;
            case R.id.tvWeibo: //微博登录

                sharePlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorizePlatform(sharePlatform);
                progressDialog.show();
                break;
            case R.id.tv_user_agreement: //用户协议
                Intent userAgreementIntent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(userAgreementIntent);
                break;
            case R.id.tv_privacy1: //隐私政策
                Intent privacyIntent = new Intent(LoginActivity.this, PrivacyActivity.class);
                startActivity(privacyIntent);
                break;
            default:
                break;
        }
    }

    /**
     * A null platform requests nothing, so no callback and no message follow; otherwise this
     * activity becomes the listener and showUser asks for the profile, which arrives as
     * ACTION_USER_INFOR.
     */
    private void authorizePlatform(Platform platform) {
        if (platform != null) {
            //设置回调处理者
            platform.setPlatformActionListener(this);
            platform.SSOSetting(true);
            //获取用户资料
            platform.showUser(null);
        }

    }

    /**
     * 设置登录监听器
     *
     * @param listener 实现了OnLoginListner接口的监听器
     */
    public void setOnLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the profile request is forwarded; the name and map are packed as {name, map} and
        // unpacked in the same order in handleMessage, which then runs on the thread that created
        // handler.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = new Object[]{platform.getName(), hashMap};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // An error in the profile request is posted as code 3; the stack trace is printed for
        // every action.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(3);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled profile request is posted as code 2.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(2);
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Dismissed first, so the dialog closes whatever the result.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        switch (msg.what) {
            case 3: {
                Toast.makeText(getApplicationContext(), R.string.auth_error, Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: {
                Toast.makeText(getApplicationContext(), R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case 4: {
                //成功获取第三方平台用户信息
                Toast.makeText(getApplicationContext(), R.string.auth_complete, Toast.LENGTH_SHORT).show();
                Object[] objs = (Object[]) msg.obj;
                String platForm = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

                // WeChat supplies nickname, headimgurl and unionid in the result map; the unionid
                // becomes the account's WeChat id.
                if (platForm == Wechat.NAME) {
                    Log.i("", "wechat authroized");
                    String name = res.get("nickname").toString();
                    String icon = res.get("headimgurl").toString();
                    String wechatId = res.get("unionid").toString();

                    User user = new User();
                    user.setImage(icon);
                    user.setName(name);

                    Log.v("wechat ID: ", wechatId);

                    user.setWechat_id(wechatId);
                    // Profile holds this partly built user before the verify call, which receives
                    // only the partner type string.
                    Profile.setUser(user);
                    User unionUser = null;
                    try {
                        unionUser = RestApiManager.verifyThirdPartnerUser("wechat");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // No match, or a match without a WeChat id, means a new account: Profile's
                    // user gets a random UUID username and registration must return a user
                    // carrying the WeChat id. Only the sign-in branch writes the preferences
                    // through saveThirdPartnerUser.
                    if (unionUser == null || unionUser.getWechat_id() == null) {
                        //need register
                        Profile.getUser().setUsername(UUID.randomUUID().toString());
                        User registerUser = RestApiManager.registerForThirdPartner();
                        if (registerUser != null && registerUser.getWechat_id() != null) {
                            Profile.setUser(registerUser);
                        } else {
                            Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        //sign in
                        Profile.setUser(unionUser);
                        saveThirdPartnerUser(unionUser, true, "wechat");
                    }
                }

                // Same flow as WeChat, except the QQ id comes from the platform's stored data, not
                // the map.
                if (platForm == QQ.NAME) {
                    String name = res.get("nickname").toString();
                    String icon = res.get("figureurl").toString();
                    String qqId = sharePlatform.getDb().getUserId();
                    User user = new User();
                    user.setImage(icon);
                    user.setName(name);
                    user.setQq_id(qqId);
                    Profile.setUser(user);
                    User unionUser = null;
                    try {
                        unionUser = RestApiManager.verifyThirdPartnerUser("qq");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    if (unionUser == null || unionUser.getQq_id() == null) {
                        //need register
                        Profile.getUser().setUsername(UUID.randomUUID().toString());
                        User registerUser = RestApiManager.registerForThirdPartner();
                        if (registerUser != null && registerUser.getQq_id() != null) {
                            Profile.setUser(registerUser);
                        } else {
                            Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        //sign in
                        Profile.setUser(unionUser);
                        saveThirdPartnerUser(unionUser, true, "qq");
                    }
                }

                if (platForm == SinaWeibo.NAME) {
                    // For Weibo every value, including the user id, is taken from the stored
                    // platform data rather than the result map.
                    PlatformDb platformDb = sharePlatform.getDb();
                    String token = platformDb.getToken();
                    String gender = platformDb.getUserGender();
                    String icon = platformDb.getUserIcon();
                    String sinaWeiboId = platformDb.getUserId();
                    String name = platformDb.getUserName();

                    User user = new User();
                    user.setImage(icon);
                    user.setName(name);
                    user.setSina_weibo_id(sinaWeiboId);
                    Profile.setUser(user);
                    User unionUser = null;
                    try {
                        unionUser = RestApiManager.verifyThirdPartnerUser("sinaWeibo");
                    }  catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    if (unionUser == null || unionUser.getSina_weibo_id() == null) {
                        //need register
                        Profile.getUser().setUsername(UUID.randomUUID().toString());
                        User registerUser = RestApiManager.registerForThirdPartner();
                        if (registerUser != null && registerUser.getSina_weibo_id() != null) {
                            Profile.setUser(registerUser);
                        } else {
                            Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        //sign in
                        Profile.setUser(unionUser);
                        saveThirdPartnerUser(unionUser, true, "sinaWeibo");
                    }
                }
                // Shared by all platforms: the user now in Profile decides between the bind-mobile
                // popup and MainActivity, and only the MainActivity path reports the sign-in with
                // the user id as text.
                if (Profile.getUser().getMobile_verified() == 0) {
                    showBindMobileDialog();
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivity(mainIntent);
                    MobclickAgent.onProfileSignIn(Profile.getUser().getId() + "");
                }
            }
            break;
        }
        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // by default.
        return false;
    }

    /**
     * Builds the popup once and reuses it; a later call shows it again only when it is hidden. In
     * its listener, option 1 opens MainActivity and other values do nothing here.
     */
    private void showBindMobileDialog() {
        if (bindMobilePopup == null) {
            bindMobilePopup = DialogFactory.bindMobileDailog(this, new DialogFactory.MyPupupclicklistener() {

                @Override
                public void onClick(final PopupWindow popupWindow, int num) {
                    if (num == 1) {
                        Intent mainIntent = new Intent(activity, MainActivity.class);
                        startActivity(mainIntent);
                    }
                }
            });
            bindMobilePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else if (!bindMobilePopup.isShowing()) {
            bindMobilePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Overwrites the phone and password keys with the server user's username and password, so
     * onCreate later prefills those. It also records the partner flag, all three partner ids and
     * the type, writes with commit, which returns only after the write, then starts SocketService.
     */
    private void saveThirdPartnerUser(User user, boolean isThirdPartnerUser, String partnerType) {
        SharedPreferences pref = getSharedPreferences("user_profile", MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("phone", user.getUsername());
        editor.putString("password", user.getPassword());
        editor.putBoolean("isThird", isThirdPartnerUser);
        editor.putString("wechat_id", user.getWechat_id());
        editor.putString("qq_id", user.getQq_id());
        editor.putString("sina_weibo_id", user.getSina_weibo_id());
        editor.putString("partner_type", partnerType);
        editor.commit();
        Intent socketIntent = new Intent(this, SocketService.class);
        startService(socketIntent);
    }


    private void initContext(Context context){
	}
}
