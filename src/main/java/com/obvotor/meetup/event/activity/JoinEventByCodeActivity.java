/*
 * Lets a user enter an invitation code, asks RestApiManager for the event id behind it and opens
 * EventDetailNewActivity for that event. The back control finishes the screen, and a code that
 * maps to no event shows a toast instead of navigating.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;

public class JoinEventByCodeActivity extends Activity {

    private EditText codeInput;
    private Button searchButton;
    private final String TAG = "JoinEventByCodeActivity";
    private void initHeader() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        TextView headTextView = (TextView) findViewById(R.id.head);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headTextView.setText("搜索活动");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_event);

        initHeader();

        codeInput = (EditText) findViewById(R.id.invitation_code_input);
        searchButton = (Button) findViewById(R.id.search_event_by_invitation_code);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built before the checks but is only started once a nonzero id is
                // found.
                Intent intent = new Intent(JoinEventByCodeActivity.this, EventDetailNewActivity.class);
                // An empty field still passes this check; its text goes to the lookup as an empty
                // string and is then handled by the 0 check below.
                if (codeInput.getText() == null) {
                    Toast.makeText(getApplicationContext(), R.string.null_invitation_code,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(TAG,codeInput.getText().toString());
                    // The id becomes a String by concatenation, so it can be compared with "0" and
                    // passed on as a String extra.
                    String activityId = "" + RestApiManager.getEventIDFromInviteCode
                            (codeInput.getText().toString());
                    Log.i(TAG,activityId);
                    // An unknown (or empty) code is answered with 0: no event to open.
                    if ("0".equals(activityId)) {
                        Toast.makeText(getApplicationContext(), R.string.null_invitation_code,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The id travels as a String under the key eventId, so the detail screen must
                    // read it as a string extra.
                    intent.putExtra("eventId", activityId);
                    startActivity(intent);
                }
            }
        });
    }

}
