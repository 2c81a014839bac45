/*
 * Settings screen: shows the current version and sends taps on its entries to other screens, an
 * upgrade check or a confirmed logout. ButterKnife fills version and settings and binds onClick to
 * the listed ids. Logout goes through a confirmation dialog that is built on first use. Its
 * confirm button calls logout, which finishes this screen and MainActivity, clears the saved user
 * profile and opens WelcomeActivity. It also removes any valid QQ, Weibo or WeChat authorisation
 * and takes the socket offline.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.event.activity.ChooseCategoriesActivity;
import com.obvotor.meetup.update.VersionControlUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity {


    @BindView(R.id.version)
    TextView version;
    private Dialog logoutDialog;
    @BindString(R.string.settings)
    String settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // Must run after setContentView so the views exist; setupTitle then reads the bound
        // settings string.
        ButterKnife.bind(this);
        setupTitle();
        String versionName;
        try {
            versionName = VersionControlUtils.getVersionName(this);
        } catch (Exception e) {
            versionName = Constant.VERSION;
        }
        // For version name 1.3.22 the label reads 当前版本（v1.3.22）; Constant.VERSION is used if the
        // lookup throws.
        version.setText(String.format("当前版本（v%s）", versionName));
    }

    private void setupTitle() {
        ((TextView) findViewById(R.id.head)).setText(settings);
    }

    @OnClick({R.id.setting_about,
            R.id.sign_out,
            R.id.setting_checkUpdate,
            R.id.setting_feedback,
            R.id.setting_user_agreement,
            R.id.setting_private_policy,
            R.id.setting_service_policy,
            R.id.setting_hobby,
            R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;
            case R.id.sign_out:
                // The dialog is built once and reused, so repeated sign-out taps show the same
                // instance.
                if (logoutDialog == null) {
                    logoutDialog = DialogFactory.getNotice(this, "提示", "你确定退出吗？",
                            "取消", this::onLogoutCancelled,
                            "确定", this::onLogoutConfirmed
                    );
                }
                logoutDialog.show();
                break;
            case R.id.setting_checkUpdate:
                Beta.checkUpgrade(true, false);
                break;
            case R.id.setting_feedback:
                // Feedback has no action.
                break;
            case R.id.setting_user_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.setting_private_policy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.setting_service_policy:
                startActivity(new Intent(this, TermActivity.class));
                break;
            case R.id.setting_hobby:
                Intent pairIntent = new Intent(this, ChooseCategoriesActivity.class);
                pairIntent.putExtra("from", 2);
                startActivity(pairIntent);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void onLogoutConfirmed(View view) {
        logout();
    }

    /**
     * Cancel only dismisses; the cached dialog is shown again on the next sign-out tap.
     */
    private void onLogoutCancelled(View view) {
        logoutDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below, so analytics sees each stretch of time this
        // screen is in front.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Dismisses the dialog, signs off the analytics profile, and finishes this screen and
     * MainActivity.main. It then clears every key in user_profile, the preferences GuideActivity
     * reads its login details from.
     */
    private void logout() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        MobclickAgent.onProfileSignOff();
        finish();
        MainActivity.main.finish();
        SharedPreferences userPrefs = getSharedPreferences("user_profile",
                MODE_PRIVATE);
        userPrefs.edit().clear().apply();

        Intent intent = new Intent(this, WelcomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing WelcomeActivity in the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // Each platform account is removed only while its authorisation is still valid.
        if (qq.isAuthValid()) {
            qq.removeAccount(true);
        }
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (weibo.isAuthValid()) {
            weibo.removeAccount(true);
        }
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
        // The socket goes offline last, after WelcomeActivity has been started.
        SocketManager.getManager(this).offline();
    }
}
