/*
 * Lets a user write a text comment on an event. The event id arrives as the int extra event_id and
 * is kept as the confirm button's tag. On click, non-empty text is posted with
 * RestApiManager.addComments, and a non-null result opens EventDetailNewActivity for the same
 * event.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;

public class AddCommentActivity extends Activity{
	private Button confirmButton;
	private EditText contentInput;
	private static String TAG = "AddCommentsActivity";

	private void initTitleBar()
	{
		ImageView backbtn = (ImageView)findViewById(R.id.back);
		TextView titletext = (TextView)findViewById(R.id.head);
		
		// The back arrow only finishes this screen, returning to whatever started it.
		backbtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				AddCommentActivity.this.finish();
			}
		});
		
		titletext.setText("添加评论");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);
		this.initTitleBar();
		confirmButton = (Button)this.findViewById(R.id.add_comment_confirm);
		contentInput = (EditText)this.findViewById(R.id.input_comment_content);
		Intent intent = getIntent();
		// A missing extra yields 0, which is still stored as the tag and sent as the event id.
		int eventId = intent.getIntExtra("event_id",0);
		confirmButton.setTag(eventId);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String content = null;
				if (contentInput.getText() != null) {
					content = contentInput.getText().toString();
				}
				// Empty text stops here with a toast, so no request is made.
				if (content == null || content.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							R.string.empty_comment, Toast.LENGTH_SHORT).show();
					return;
				}
				int id = 0;
				id = (Integer)v.getTag();			
				// A null result leaves the user on this screen with no message.
				com.obvotor.meetup.model.Comment res = RestApiManager.addComments(content, id ,-1);
				if(res != null)
				{
					Intent intent = new Intent(AddCommentActivity.this,EventDetailNewActivity.class);
					// The detail screen receives the id as a String under the key eventId, a
					// different key and type from the int event_id read above.
					intent.putExtra("eventId", id+"");
					startActivity(intent);
				}
			}
		});
	}
}
