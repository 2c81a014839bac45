package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.appointment.LocationManager1;
import com.obvotor.meetup.model.Location;

/**
 * 选择活动地点
 * <p/>
 * Started by CreateEventActivity with "locationStr" (the current text) and "location" (an earlier
 * pick, may be null). The place comes from the location client (LocationManager1); its address
 * can be edited. Confirm returns RESULT_OK with the Serializable "location" and its text
 * "locationStr". A typed address that differs from the located one is returned as a Location
 * holding only that address; a fix that came without an address takes the typed one as its name.
 */
public class MapActivity extends Activity {

    private TextView stateView;
    private EditText addressEdit;
    private Location location;

    // what == 0: locating failed, otherwise obj carries the new Location
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                stateView.setText("定位失败");
            } else {
                stateView.setText("成功定位");
                location = (Location) msg.obj;
                if (location.getFormatted_address() != null) {
                    addressEdit.setText(location.getFormatted_address());
                }
            }
        }
    };

    private void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView head = (TextView) findViewById(R.id.head);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head.setText("选择地点");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        initTitleBar();
        stateView = (TextView) findViewById(R.id.map_location_state);
        addressEdit = (EditText) findViewById(R.id.map_address);
        Button locateButton = (Button) findViewById(R.id.map_locate);
        Button confirmButton = (Button) findViewById(R.id.map_confirm);

        location = (Location) getIntent().getSerializableExtra("location");
        String locationStr = getIntent().getStringExtra("locationStr");
        if (locationStr != null) {
            addressEdit.setText(locationStr);
        }

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = addressEdit.getText().toString().trim();
                if (address.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.create_event_empty_location, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (location == null || (location.getFormatted_address() != null && !address.equals(location.getFormatted_address()))) {
                    location = new Location();
                }
                location.setFormatted_address(address);
                Intent data = new Intent();
                data.putExtra("location", location);
                data.putExtra("locationStr", address);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Without an earlier pick the current position is looked up right away.
        if (location == null) {
            startLocation();
        }
    }

    private void startLocation() {
        stateView.setText("正在定位");
        LocationManager1.getLocationManager(getApplicationContext(), locationHandler).startLocation();
    }
}
