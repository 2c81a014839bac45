package com.obvotor.meetup.user.register;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;

/**
 * 注册第二步：设置昵称和密码
 * <p/>
 * The phone verified by SMS on WelcomeActivity arrives in prefs "user_profile" under "phone". The
 * new account is registered with that phone as its username, then logged in the way LoginActivity
 * logs in.
 */
public class RegisterNamePasswordActivity extends Activity implements View.OnClickListener {

    private Activity activity;
    private EditText nameInput;
    private EditText passwordInput;
    private PopupWindow bindMobilePopup;
    private String phone;

    private void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView head = (TextView) findViewById(R.id.head);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head.setText("注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_name_password);
        activity = this;
        initTitleBar();
        phone = getSharedPreferences("user_profile", MODE_PRIVATE).getString("phone", "");
        nameInput = (EditText) findViewById(R.id.register_name);
        passwordInput = (EditText) findViewById(R.id.register_password);
        Button registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (RestApiManager.checkWhetherUserNameExits(phone) != null) {
            Toast.makeText(this, R.string.user_already_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        User newUser = new User();
        newUser.setUsername(phone);
        newUser.setName(name);
        newUser.setPassword(password);
        if (RestApiManager.register(newUser) == null) {
            Toast.makeText(this, "注册失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        // 注册成功后登录
        User user;
        try {
            user = RestApiManager.login(phone, password);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (user == null || user.getUsername() == null) {
            Toast.makeText(getApplicationContext(), R.string.invalid_username_or_password, Toast.LENGTH_SHORT).show();
            return;
        }
        Profile.setUser(user);
        PointUtils.loginPointTips(activity);

        SharedPreferences pref = getSharedPreferences("user_profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("phone", phone);
        editor.putString("password", password);
        editor.putBoolean("isThird", false);
        editor.apply();
        Common.hideSoftInput(getApplicationContext(), nameInput.getWindowToken());
        Intent socketIntent = new Intent(this, SocketService.class);
        startService(socketIntent);

        if (user.getMobile_verified() == 0) {
            showBindMobileDialog();
        } else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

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
}
