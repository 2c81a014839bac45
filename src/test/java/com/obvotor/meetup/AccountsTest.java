package com.obvotor.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.event.activity.BillWebViewActivity;
import com.obvotor.meetup.model.SjtuRegInfo;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.user.login.LoginActivity;
import com.obvotor.meetup.user.register.RegisterNamePasswordActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start and the account jobs: guide, register, log in (password, partner, jAccount), bind a mobile, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Profile.setUser(null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void guidePagesOnEntersAndIsSkippedOnTheNextStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idle(1000);
        GuideActivity guide = Backend.next(splash, GuideActivity.class);
        View enter = guide.findViewById(R.id.into_app);
        assertEquals(View.GONE, enter.getVisibility());
        guide.findViewById(R.id.guide_v3).performClick();
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.guide_viewpager)).getCurrentItem());
        enter.performClick();
        Backend.next(guide, LoginActivity.class);  // nothing saved
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idle(1000);
        Backend.next(splash, WelcomeActivity.class);
    }

    @Test
    public void registerWithAnSmsCheckedPhoneAndLandOnTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog page = askForCode(welcome, "13800000001");
        String sms = ((TextView) page.findViewById(R.id.smssdk_sms)).getText().toString();
        ((EditText) page.findViewById(R.id.smssdk_code)).setText(sms.replaceAll("\\D", ""));
        page.findViewById(R.id.smssdk_submit).performClick();
        RegisterNamePasswordActivity form = Backend.next(welcome, RegisterNamePasswordActivity.class);
        ((EditText) form.findViewById(R.id.register_name)).setText("Zhang");
        ((EditText) form.findViewById(R.id.register_password)).setText("pw1");
        form.findViewById(R.id.register_btn).performClick();
        Backend.next(form, MainActivity.class);
        assertEquals("Zhang", Profile.getUser().getName());
        assertEquals("pw1", saved().getString("password", ""));
    }

    @Test
    public void aPhoneThatIsRegisteredAlreadyIsToldSo() throws Exception {
        Backend.signIn("13800000002", "Old", "pw");
        askForCode(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), "13800000002");
        assertEquals(app.getString(R.string.user_already_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndSavesTheRightOne() throws Exception {
        Backend.signIn("13800000003", "Chen", "right");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPhone, "13800000003");
        type(login, R.id.loginPassword, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(app.getString(R.string.invalid_username_or_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.loginPassword, "right");
        login.findViewById(R.id.loginBtn).performClick();
        Backend.next(login, MainActivity.class);
        assertEquals("right", saved().getString("password", ""));
    }

    @Test
    public void weChatLoginRegistersAPartnerWithNoUserAndSignsIn() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(app.getPackageManager()).installPackage(weChat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvWeixin).performClick();
        Backend.idle(0);
        assertEquals("wechat_local_user", Profile.getUser().getWechat_id());
        assertEquals(Profile.getUser().getToken(), user("wechat_id", "wechat_local_user").get("token").getAsString());
        assertTrue(popup().isShowing());  // no mobile bound yet
    }

    @Test
    public void jAccountLoginRegistersTheCampusAccountOnFirstUse() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvSjtu).performClick();
        BillWebViewActivity page = Backend.next(login, BillWebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        String info = "{\"code\":\"5140309\",\"name\":\"Zhao\",\"img\":\"\",\"gender\":\"female\"}";
        String url = Constant.SERVER + "/web/jaccount/done?ja_info=" + Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertEquals("Zhao", user("sjtu_id", "5140309").get("name").getAsString());
        assertEquals("5140309", saved().getString("sjtu_id", ""));
        assertTrue(popup().isShowing());
        assertTrue(Backend.http(Constant.SERVER + "/web/jaccount/login", "code=&name=Nobody").contains("请填写学号"));   // an empty student number is refused
        SjtuRegInfo nobody = new SjtuRegInfo();
        nobody.setId("");
        assertNull(RestApiManager.sjtuLogin("", nobody));
    }

    @Test
    public void bindingAMobileRefusesAWrongCodeThenBindsThePhone() throws Exception {
        Backend.signIn("zhou", "Zhou", "pw");  // signed up without a phone
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPhone, "zhou");
        type(login, R.id.loginPassword, "pw");
        login.findViewById(R.id.loginBtn).performClick();
        PopupWindow popup = popup();
        View view = popup.getContentView();
        ((EditText) view.findViewById(R.id.mobile)).setText("13800000004");
        view.findViewById(R.id.send_code).performClick();
        List<JsonObject> sms = StubServer.rows("sms");
        String code = sms.get(sms.size() - 1).get("code").getAsString();
        ((EditText) view.findViewById(R.id.code)).setText(code + "0");
        view.findViewById(R.id.ok).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.code)).setText(code);
        view.findViewById(R.id.ok).performClick();
        assertFalse(popup.isShowing());
        Backend.next(login, MainActivity.class);
        assertEquals(1, user("phone", "13800000004").get("mobile_verified").getAsInt());
    }

    @Test
    public void savedLoginsSignInOnStartAndARejectedOneGoesToWelcome() throws Exception {
        Backend.signIn("13800000005", "Sun", "pw");
        saved().edit().putString("phone", "13800000005").putString("password", "pw").commit();
        assertEquals(MainActivity.class.getName(), startFromSplash());
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        User partner = new User();
        partner.setUsername("wx-user");
        partner.setWechat_id("wx-1");
        Profile.setUser(partner);
        Profile.setUser(RestApiManager.registerForThirdPartner());
        RestApiManager.bindMobile("13800000006");
        saved().edit().putBoolean("isThird", true).putString("wechat_id", "wx-1").putString("partner_type", "wechat").commit();
        assertEquals(MainActivity.class.getName(), startFromSplash());

        SjtuRegInfo campus = new SjtuRegInfo();
        campus.setName("Qian");
        campus.setUsername("sjtu-user");
        Profile.setUser(RestApiManager.sjtuLogin("5140001", campus));
        RestApiManager.bindMobile("13800000007");
        saved().edit().putString("sjtu_id", "5140001").commit();
        assertEquals(MainActivity.class.getName(), startFromSplash());

        saved().edit().putBoolean("isThird", false).putString("password", "changed").commit();
        assertEquals(WelcomeActivity.class.getName(), startFromSplash());
    }

    /** Starts the app from its launcher (guide seen) and answers the screen it goes to after the splash. */
    private String startFromSplash() {
        app.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("version" + BuildConfig.VERSION_CODE, false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.idle(1000);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Welcome's register button, then the SMS page's "get code" for the phone. */
    private static Dialog askForCode(WelcomeActivity welcome, String phone) {
        welcome.findViewById(R.id.reg_iv).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        ((EditText) page.findViewById(R.id.smssdk_phone)).setText(phone);
        page.findViewById(R.id.smssdk_get_code).performClick();
        return page;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private SharedPreferences saved() {
        return app.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static JsonObject user(String field, String value) {
        for (JsonObject u : StubServer.rows("user")) {
            if (u.has(field) && value.equals(u.get(field).getAsString())) return u;
        }
        throw new AssertionError("no user with " + field + " " + value);
    }
}
