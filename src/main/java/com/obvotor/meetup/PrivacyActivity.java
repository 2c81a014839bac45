/*
 * Shows the privacy policy page from Constant.PRIVACY_URL in a WebView, under a header whose back
 * arrow finishes the activity.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.common.Constant;

public class PrivacyActivity extends Activity {


    private void setupHeader() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView header = (TextView) findViewById(R.id.head);

        // The lambda forwards to closeOnClick, which ignores the clicked view and only finishes.
        back.setOnClickListener(view -> closeOnClick(view));

        header.setText("隐私政策");
    }

    private void closeOnClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        setupHeader();

        WebView privacyWeb = (WebView) findViewById(R.id.privacy);

        privacyWeb.loadUrl(Constant.PRIVACY_URL);
    }
}
