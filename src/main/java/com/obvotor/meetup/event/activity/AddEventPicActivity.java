/*
 * Shows an event's photos in a grid and lets the user add more. Photos are added one at a time
 * from the camera or gallery, or several at once through ChooseImageActivity and then
 * QuickShareActivity. onCreate loads the list with RestApiManager.getEventPhotos and hands the
 * response to a PhotoGridAdapter. onActivityResult dispatches on request codes 0 to 3. For a
 * camera or gallery photo it re-encodes the image as JPEG at quality 80 into a new file, uploads
 * it with saveEventPhotos, and merges the returned photos into photosResponse, which must already
 * be loaded, along with photoAdapter, by the time a result arrives.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.model.GetEventPhotosResponse;
import com.obvotor.meetup.model.photo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.PhotoGridAdapter;

public class AddEventPicActivity extends Activity {

	private static String TAG = "AddEventPicActivity";
	private GetEventPhotosResponse photosResponse;
	private PhotoGridAdapter photoAdapter;
	private GridView photoGrid;
	private Activity activity;
	/**
	 * Public and static, it holds the photo list taken from the last grid load for other classes
	 * to read.
	 */
	public static List<photo> imageList;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();
	private int eventId;
	private Button addPicButton;
	private Button sharePhotosButton;
	private void initTitleBar() {
		ImageView backbtn = (ImageView) findViewById(R.id.back);
		TextView titletext = (TextView) findViewById(R.id.head);

		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddEventPicActivity.this.finish();
			}
		});

		titletext.setText("晒图片");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event_pic);
		this.initTitleBar();
		activity = this;
		addPicButton = (Button) this.findViewById(R.id.add_pic_confirm);
		sharePhotosButton = (Button)findViewById(R.id.share_photos);
		Intent intent = getIntent();
		eventId = intent.getIntExtra("event_id", 0);
		photoGrid = (GridView) this.findViewById(R.id.event_photos_grid);
		// The thread only posts a Runnable to handler, so the fetch and adapter setup inside it
		// run on the main thread, where the grid may be touched.
		Thread thread = new Thread() {
			public void run() {
				super.run();
				handler.post(new Runnable() {
					@Override
					public void run() {
						photosResponse = RestApiManager.getEventPhotos(eventId);
						imageList = photosResponse.getPhotos();
						List<String> paths = new ArrayList<String>();
						for (photo p : photosResponse.getPhotos()) {
							paths.add(p.getPath());
						}
						// The adapter gets the whole response object; after each upload,
						// setResponse hands it the merged photosResponse.
						photoAdapter = new PhotoGridAdapter(activity,
								photosResponse);
						photoGrid.setAdapter(photoAdapter);
						photoAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		thread.start();
		// When the joined extra is true, both buttons are hidden and get no listeners. When it is
		// false or missing, they open the pick dialog and the multi-photo chooser.
		if (getIntent().getBooleanExtra("joined", false)) {
			addPicButton.setVisibility(View.GONE);
			sharePhotosButton.setVisibility(View.GONE);
		} else {
			this.addPicButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPickDialog();
				}
			});
			this.sharePhotosButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent chooseIntent = new Intent(AddEventPicActivity.this,ChooseImageActivity.class);
					chooseIntent.putExtra("event_id", eventId);
					// Request code 2 is handled in onActivityResult, which forwards the chosen ids
					// and paths to QuickShareActivity.
					AddEventPicActivity.this.startActivityForResult(chooseIntent, 2);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void showPickDialog() {
		// Clicks are matched on the label text, so any change to these strings must also be made
		// in the comparisons below.
		final CharSequence[] items = { "相册中选择", "现在拍摄", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals("现在拍摄")) {
					// The camera writes its image to temp.jpg at the external storage root, and
					// request code 0 reads it back from there.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, 0);
				} else if (items[which].equals("相册中选择")) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "选择图片"), 1);

				} else if (items[which].equals("取消")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();

	}

	/**
	 * The photos of one upload: cleared before each pick, so an upload sends only the newly
	 * picked photo.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			File file = new File(Environment.getExternalStorageDirectory()
					.toString());
			// Scans the storage root for temp.jpg; if no entry matches, file still points to the
			// root directory itself.
			for (File f : file.listFiles()) {
				if (f.getName().equals("temp.jpg")) {
					file = f;
					break;
				}
			}
			Bitmap bitmap = null;
			try {
				byte[] bytes = Utils.decodeBitmap(file.getAbsolutePath());
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

				File out = Utils.getFilePath(Environment
						.getExternalStorageDirectory().toString(),
						(System.currentTimeMillis()) + ".jpg");
				// The re-encoded copy goes to a new file named after the current time in
				// milliseconds, so repeated uploads get distinct names.
				FileOutputStream fos = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
				this.selectedPaths.clear();
				this.selectedPaths.add(out.getAbsolutePath());
				Toast.makeText(getApplicationContext(), "正在上传图片...",
						Toast.LENGTH_SHORT).show();
				final GetEventPhotosResponse res = RestApiManager
						.saveEventPhotos(selectedPaths, eventId);
				// appendPhotos adds the returned photos to photosResponse and raises its count.
				// setResponse then passes the merged response to the grid.
				this.appendPhotos(res);
				photoAdapter.setResponse(photosResponse);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "压缩图片失败",
						Toast.LENGTH_SHORT).show();

			} finally {

				// Runs whether the upload succeeded or failed, so the camera's temp.jpg is removed
				// either way.
				if (file.exists()) {
					file.delete();
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap = null;
				}
				System.gc();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			try {
				Uri uri = data.getData();
				// The content Uri returned by the picker is resolved to a file path before
				// decoding.
				String path = Utils.getPathByUri4kitkat(activity, uri);
				byte[] bytes = Utils.decodeBitmap(path);
				bitmap = BitmapFactory
						.decodeByteArray(
								bytes,
								0,
								Utils.decodeBitmap(path).length);
				File out = Utils.getFilePath(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + ".temp_tmp", (System
						.currentTimeMillis()) + ".jpg");
				// Unlike the camera branch, this copy is written under a .temp_tmp folder in
				// external storage.
				if (!out.exists()) {
					out.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
				this.selectedPaths.clear();
				this.selectedPaths.add(out.getAbsolutePath());
				Toast.makeText(getApplicationContext(), "正在上传图片...",
						Toast.LENGTH_SHORT).show();
				final GetEventPhotosResponse res = RestApiManager
						.saveEventPhotos(selectedPaths, eventId);
				this.appendPhotos(res);
				photoAdapter.setResponse(photosResponse);

			} catch (Exception e) {
				Log.v(TAG, e.toString());
				Toast.makeText(getApplicationContext(), "压缩图片失败",
						Toast.LENGTH_SHORT).show();

			} finally {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap = null;
				}
				System.gc();
			}

		}else if(requestCode == 2 && resultCode == 1)
		{
			Log.v("TEST1","result"+data.getIntegerArrayListExtra("image_id_list").toString());
			Intent intent = new Intent(AddEventPicActivity.this,QuickShareActivity.class);
			intent.putExtra("from", "album");
			intent.putIntegerArrayListExtra("image_id_list", data.getIntegerArrayListExtra("image_id_list"));
			intent.putStringArrayListExtra("image_path_list", data.getStringArrayListExtra("image_path_list"));
			intent.putExtra("event_id", eventId);
			startActivityForResult(intent,3);
		}else if(requestCode == 3 && resultCode == 1)
		{
			Toast.makeText(getApplicationContext(), "分享成功！！",  Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The count grows by the number of returned photos, for example 5 shown plus 2 uploaded gives
	 * 7. The photos themselves are appended after the existing ones.
	 */
	private void appendPhotos(GetEventPhotosResponse res) {
		this.photosResponse.setCount(this.photosResponse.getCount()
				+ res.getPhotos().size());
		this.photosResponse.getPhotos().addAll(res.getPhotos());
	}
}
