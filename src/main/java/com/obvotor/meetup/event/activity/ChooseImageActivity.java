/*
 * Fetches the photos of the event named by the "event_id" extra and shows them in a grid. On
 * confirm, the ids and paths of checked photos go into two lists, the "from" extra is echoed back,
 * and the result returns with code 1. The fetched response is kept in a static field exposed
 * through getList. The adapter's static selectedCount is reset on confirm.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.GetEventPhotosResponse;
import com.obvotor.meetup.model.photo;

import java.util.ArrayList;

import unnamed.ChoosePhotoAdapter;
import unnamed.PhotoItemClickListener;

public class ChooseImageActivity extends Activity {

	private ChoosePhotoAdapter photoAdapter;
	private String from = null ;
	private int eventId ;
	
	
	/**
	 * Replaced on every onCreate; getList returns the response loaded most recently, or null if
	 * that fetch failed.
	 */
	private static GetEventPhotosResponse photoList;

	public static GetEventPhotosResponse getList() {
		return photoList;
	}


	private void initTitleBar() {
		ImageView imageBack = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.head);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title.setText("选择图片");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_imge);
		initTitleBar();
		// Defaults to 0 when the caller passes no event id.
		eventId = getIntent().getIntExtra("event_id", 0);
	
		Log.v("TEST",""+eventId);
		
		photoList = RestApiManager.getEventPhotos(eventId);
		
		from = getIntent().getStringExtra("from");

		final GridView photoView = (GridView) findViewById(R.id.choose_image_grid);
		// With a null response the grid gets no adapter, and confirm returns two empty lists.
		if (photoList != null) {
			photoAdapter = new ChoosePhotoAdapter(this, photoList);
			photoView.setAdapter(photoAdapter);
		}
		photoView.setOnItemClickListener(new PhotoItemClickListener());
		Button btn = (Button) findViewById(R.id.choose_image_confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				ArrayList<Integer> idList = new ArrayList<Integer>();
				ArrayList<String> pathList = new ArrayList<String>();
				
				if (photoList != null)
				for (photo item : photoList.getPhotos()) {
					if (item.getChecked() == true) {
						idList.add(item.getId());
						pathList.add(item.getPath());
					}
				}
				
				Intent intent = new Intent(ChooseImageActivity.this, QuickShareActivity.class);
				intent.putIntegerArrayListExtra("image_id_list",idList);
				intent.putStringArrayListExtra("image_path_list", pathList);
				intent.putExtra("from", from);
				setResult(1,intent);
				
				Log.v("TEST", "DONE!!!");
				// Zeroed on the confirm path only.
				ChoosePhotoAdapter.selectedCount = 0;
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Handles the action-bar home button by closing without a result.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
