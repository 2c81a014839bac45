/*
 * Shows the user service agreement: a title bar whose back button finishes the activity, and a
 * WebView loading Constant.USER_AGREEMENT_URL.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.common.Constant;

/**
 * 用户协议
 *
 */
public class UserAgreementActivity extends Activity {

    /**
     * Called from onCreate after setContentView, because both views are looked up in the
     * activity_user_agreement layout.
     */
    private void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView head = (TextView) findViewById(R.id.head);
        // Clicking back only finishes this screen, returning to whatever activity opened it.
        back.setOnClickListener(view -> onBackClick(view));
        head.setText("用户服务协议");

    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initTitleBar();
        WebView mWebView = (WebView) findViewById(R.id.agreement);
        mWebView.loadUrl(Constant.USER_AGREEMENT_URL);

    }
}
