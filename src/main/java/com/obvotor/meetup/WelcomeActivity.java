/*
 * Entry screen for users who are not logged in, offering register and login. Registration goes
 * through the SMSSDK registration page. Its callback warns with a toast when the entered value
 * already belongs to a user, and after a completed verification it saves the phone and opens
 * RegisterNamePasswordActivity. A global SMSSDK event handler is registered in onCreate and
 * unregistered in onDestroy. An intent extra "force" of 1 shows a notice that the account logged
 * in on another device.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage1;

import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.user.login.LoginActivity;
import com.obvotor.meetup.user.register.RegisterNamePasswordActivity;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.mob.MobSDK;

import java.util.HashMap;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends Activity implements Handler.Callback {

    /**
     * MobSDK is initialised before the handler is registered. Events are relayed through a Handler
     * created here on the main thread, so handleMessage runs on that thread whichever thread the
     * SDK calls from.
     */
    private void initSmsSdk() {
        MobSDK.init(this);
        final Handler handler = new Handler(this);
        smsEventHandler = new EventHandler() {
            public void beforeEvent(int event, Object data) {
                // arg2 is never set here, so messages from beforeEvent carry a result of 0.
                Message msg = new Message();
                msg.arg1 = event;
                msg.obj = data;
                handler.sendMessage(msg);
            }

            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Only event 5 with a result other than RESULT_COMPLETE is acted on: data is cast to Throwable
     * and its stack trace printed. Returning false lets the Handler run its own handleMessage as
     * well.
     */
    public boolean handleMessage(Message msg) {
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        if (event == 5) {
            if (result != SMSSDK.RESULT_COMPLETE) {
                ((Throwable) data).printStackTrace();

            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Defaults to 0 when the extra is absent, so the notice appears only when a caller passes
        // force=1; its button listener does nothing itself.
        int offlineNoticeInt = getIntent().getIntExtra("force", 0);
        if (offlineNoticeInt == 1) {
            Dialog offlineNotice = DialogFactory.getOfflineNotice(this, "提醒",
                    "该账户在其他设备上登陆，请确认！", "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            offlineNotice.show();
        }

        initSmsSdk();
        ImageView regImageView = (ImageView) findViewById(R.id.reg_iv);
        ImageView loginImageView = (ImageView) findViewById(R.id.login_iv);
        if (Common.isZh(this)) {
            regImageView.setImageResource(R.drawable.login_register_zh);
            loginImageView.setImageResource(R.drawable.login_btn_zh);
        }

        regImageView.setOnClickListener(view -> showRegisterPage(view));

        loginImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(mainIntent);
            }
        });




    }

    @Override
    protected void onDestroy() {
        // The null check and reset mean the handler from initSmsSdk is unregistered at most once.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
            smsEventHandler = null;
        }
        super.onDestroy();
    }

    private EventHandler smsEventHandler;

    private RegisterPage1 registerPage;

    /**
     * A new registration page is built on each tap; its callback is separate from the global
     * handler registered in initSmsSdk.
     */
    private void showRegisterPage(View v) {
        registerPage = new RegisterPage1();
        registerPage.show(this);

        registerPage.setRegisterCallback(new EventHandler() {
            @Override
            public void beforeEvent(int event, Object data) {
               // A non-null answer only shows a toast; the registration flow is not stopped.
               if(RestApiManager.checkWhetherUserNameExits(data.toString())!=null){
                   Toast.makeText(WelcomeActivity.this, R.string.user_already_exist,Toast.LENGTH_SHORT).show();
               }
            }

            @Override
            public void afterEvent(int event, int result, Object data) {
                // On completion data is a map holding "country" and "phone". Only the phone is
                // kept, written with commit so it is saved before the next screen opens;
                // SplashActivity later reads the same key as the login name.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // 获取电话号码，国家
                    HashMap<String, Object> countryPhoneMap = (HashMap<String, Object>) data;
                    String country = (String) countryPhoneMap.get("country");
                    String phone = (String) countryPhoneMap.get("phone");
                    SharedPreferences preferences = getSharedPreferences("user_profile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("phone", phone);
                    editor.commit();

                    Intent intent = new Intent(WelcomeActivity.this, RegisterNamePasswordActivity.class);
                    startActivity(intent);
                }
            }
        });


    }


}
