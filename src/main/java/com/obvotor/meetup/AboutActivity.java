/*
 * Shows the about screen: a header whose back arrow finishes the activity, then the app version,
 * contact number and email. The version comes from VersionControlUtils, and Constant supplies the
 * fallback version and the contact details.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.update.VersionControlUtils;

public class AboutActivity extends Activity {

    private void setupHeader() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView header = (TextView) findViewById(R.id.head);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });

        header.setText("系统版本信息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupHeader();
        TextView version = (TextView) findViewById(R.id.about_version);
        // Any exception from the version lookup is caught, so the screen still opens and shows
        // Constant.VERSION.
        try {
            version.setText(VersionControlUtils.getVersionName(this));
        } catch (Exception e) {
            version.setText(Constant.VERSION);
        }
        TextView phone = (TextView) findViewById(R.id.about_phone);
        phone.setText(Constant.CONTACT_NUM);

        TextView email = (TextView) findViewById(R.id.about_email);
        email.setText(Constant.EMAIL);

    }
}
