/*
 * Edits an event's description text. The field is prefilled from the "detail_string" extra, and
 * the save button returns the edited text to the caller as the "description" extra.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;

/**
 * 创建活动 活动介绍
 */
public class EventDescriptionActivity extends Activity {

	private EditText descriptionEdit; 
	private Button saveButton;
	private String detail;

	private void initHeader() {
		ImageView returnView = (ImageView) findViewById(R.id.back);
		TextView headtext = (TextView) findViewById(R.id.head);
		returnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		headtext.setText("活动介绍");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_description);
		initHeader();

		Intent intent = getIntent();
		detail = intent.getStringExtra("detail_string");

		saveButton = (Button) findViewById(R.id.create_event_description);
		descriptionEdit = (EditText) findViewById(R.id.editText1);
		descriptionEdit.setText(detail);

		//保存，返回创建活动参数，修改描述字段
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(EventDescriptionActivity.this,CreateEventActivity.class);
				intent.putExtra("description", descriptionEdit.getText().toString());
				// The result code is 2, not RESULT_OK, so the caller must test for 2. Leaving
				// through the header back button sets no result, so the caller gets
				// RESULT_CANCELED.
				setResult(2, intent);
				finish();
			}
		});
	}

}
