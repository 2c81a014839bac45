/*
 * Stand-in for SMSSDK's registration page (Mob's SMS verification service): a plain full-screen
 * page (layout smssdk_register_page) that takes a phone number, "sends" a code (the SMS text is
 * shown on the page), and checks the code typed in. The registered callback is told before a code
 * is sent (data: the phone) and after a code is checked (on success a map with "country" and
 * "phone", and the page closes; otherwise the Throwable, and the page stays).
 */
package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class RegisterPage1 {

    private static final String COUNTRY = "86";

    private EventHandler callback;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Dialog page = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        page.setContentView(res.getIdentifier("smssdk_register_page", "layout", pkg));
        final EditText phoneInput = (EditText) page.findViewById(res.getIdentifier("smssdk_phone", "id", pkg));
        final EditText codeInput = (EditText) page.findViewById(res.getIdentifier("smssdk_code", "id", pkg));
        final TextView smsView = (TextView) page.findViewById(res.getIdentifier("smssdk_sms", "id", pkg));

        page.findViewById(res.getIdentifier("smssdk_get_code", "id", pkg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                if (phone.isEmpty()) {
                    return;
                }
                if (callback != null) {
                    callback.beforeEvent(SMSSDK.EVENT_GET_VERIFICATION_CODE, phone);
                }
                smsView.setText(SMSSDK.getVerificationCode(COUNTRY, phone));
            }
        });
        page.findViewById(res.getIdentifier("smssdk_submit", "id", pkg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                Object data = SMSSDK.submitVerificationCode(COUNTRY, phone, codeInput.getText().toString().trim());
                int result = data instanceof Throwable ? SMSSDK.RESULT_ERROR : SMSSDK.RESULT_COMPLETE;
                if (result == SMSSDK.RESULT_COMPLETE) {
                    page.dismiss();
                } else {
                    smsView.setText("验证码错误");
                }
                if (callback != null) {
                    callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, result, data);
                }
            }
        });
        page.show();
    }
}
