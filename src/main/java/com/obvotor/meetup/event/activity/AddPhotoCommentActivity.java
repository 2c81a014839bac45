/*
 * Lets a user comment on a photo. A PhotoComment arrives as the serializable extra photoComment
 * and is kept as the confirm button's tag. On click it receives the typed text and is sent with
 * RestApiManager.postPhotoComments. The screen reuses the add_comment layout and closes after
 * sending.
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
import com.obvotor.meetup.model.PhotoComment;

public class AddPhotoCommentActivity extends Activity{
	private Button confirmButton;
	private EditText contentInput;
	private static String TAG = "AddPhotoCommentsActivity";

	private void initTitleBar()
	{
		ImageView backbtn = (ImageView)findViewById(R.id.back);
		TextView titletext = (TextView)findViewById(R.id.head);
		
		backbtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				AddPhotoCommentActivity.this.finish();
			}
		});
		
		titletext.setText("添加图片评论");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);
		this.initTitleBar();
		confirmButton = (Button)this.findViewById(R.id.add_comment_confirm);
		contentInput = (EditText)this.findViewById(R.id.input_comment_content);
		Intent intent = getIntent();
		// This deserialized object is the one later filled with content and posted, so its other
		// fields are sent exactly as they arrived.
		PhotoComment photoComment = (PhotoComment)intent.getSerializableExtra("photoComment");
		confirmButton.setTag(photoComment);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String content = null;
				if (contentInput.getText() != null) {
					content = contentInput.getText().toString();
				}
				// Empty text shows a toast and sends nothing.
				if (content == null || content.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							R.string.empty_comment, Toast.LENGTH_SHORT).show();
					return;
				}
				PhotoComment pc = (PhotoComment)v.getTag();	
				pc.setContent(content);
				PhotoComment res = RestApiManager.postPhotoComments(pc);
				// Both branches finish the screen, so the result is not otherwise used.
				if(res != null)
				{
					AddPhotoCommentActivity.this.finish();
				}
				else{
					AddPhotoCommentActivity.this.finish();
				}
			}
		});
	}
}
