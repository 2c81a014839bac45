/*
 * Edits an event's description URL, prefilled from the "detail_url_string" extra. Cancel closes
 * the screen, preview opens the address in EventDescWebViewActivity, and save returns the text to
 * the caller with result code 2.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;

/**
 * 创建活动 描述网址
 */
public class EventDescriptionURLActivity extends Activity implements OnClickListener {

	private Button saveButton;
	private TextView cancelView;
	private TextView previewView;
	private EditText urlEdit;
	private String detailUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_description_url);

		Intent intent = getIntent();
		detailUrl = intent.getStringExtra("detail_url_string");

		//初始化数据
		cancelView = (TextView) findViewById(R.id.cancel);
		previewView = (TextView) findViewById(R.id.preview);
		saveButton = (Button) findViewById(R.id.save);
		urlEdit = (EditText) findViewById(R.id.desc);
		urlEdit.setText(detailUrl);

		//注册单击事件
		cancelView.setOnClickListener(this);
		previewView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.cancel:
			finish();
			break;
		case R.id.preview:
			// This local shadows the detailUrl field and holds the trimmed current input, not the
			// value passed in.
			String detailUrl = urlEdit.getText().toString().trim();

			//根据url是否为空返回不同信息
			if ("".equals(detailUrl)){
				// Input that is empty after trimming, including spaces only, shows a toast and
				// opens no page.
				showToast("网址不能为空");
			}else if(detailUrl.startsWith("http://") || detailUrl.startsWith("https://")){
				Intent intent = new Intent(EventDescriptionURLActivity.this, EventDescWebViewActivity.class);
				intent.putExtra("url", detailUrl);
				startActivity(intent);
			}else{
				Intent intent = new Intent(EventDescriptionURLActivity.this, EventDescWebViewActivity.class);
				intent.putExtra("url", "http://"+detailUrl);
				startActivity(intent);

			}

			break;
		case R.id.save:
			Intent intent = new Intent(EventDescriptionURLActivity.this,CreateEventActivity.class);
			intent.putExtra("description_url", urlEdit.getText().toString());
			setResult(2, intent);
			finish();
			break;
		}

	}

	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

}
