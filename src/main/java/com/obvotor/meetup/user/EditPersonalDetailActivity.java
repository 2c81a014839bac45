/*
 * Lets the signed-in user view and edit their profile. onCreate fetches the profile from
 * RestApiManager by the Profile user's id and fills the bound views. The confirm button copies the
 * edited text onto the Profile user and sends it with updateProfile. Every tap goes through one
 * onClick switch, which opens the city chooser, the two-item sex dialog or the photo dialog.
 * Camera and gallery images are cropped by UCrop and come back to onActivityResult, which shows
 * the bitmap, writes it as a JPEG and uploads it with savePortrait, while originalPhoto holds the
 * earlier portrait to restore on failure.
 */
package com.obvotor.meetup.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvotor.meetup.event.activity.ChooseCityActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserProfile;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.FileUtil;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Acts as its own click listener; ButterKnife fills the annotated view fields during onCreate, so
 * they are null until bind runs.
 */
public class EditPersonalDetailActivity extends Activity implements
		OnClickListener {
	private Activity activity;
	@BindView(R.id.editNickName)
	public EditText name;
	@BindView(R.id.editCity)
	public TextView city;
	@BindView(R.id.editSex)
	public TextView sex;
	@BindView(R.id.edit_personal_profile_portrait)
	public ImageView portriat;
	@BindView(R.id.editPersonalPhone)
	public EditText phone;
	@BindView(R.id.tagLine)
	public EditText tagline;
	@BindView(R.id.update_person_confirm_btn)
	public Button updateBtn;
	@BindView(R.id.real_name)
	public TextView real_name;
	@BindView(R.id.school_name)
	public TextView school_name;
	@BindView(R.id.post_address)
	public EditText postAddress;

	/**
	 * Set only when a camera result (code 200) arrives; the UCrop branch checks it for null
	 * because a gallery pick never sets it.
	 */
	protected File tempFile;

	/**
	 * Snapshot of the portrait taken when an item in the photo dialog is tapped; put back in the
	 * view when the UCrop upload fails.
	 */
	protected Bitmap originalPhoto;
	protected Bitmap photo;
	protected Bitmap laterPhoto;
	/**
	 * Positions in the photo dialog's item list, matched against the tapped index in addPhoto's
	 * switch.
	 */
	public final int SET_CONTACT_PHOTO_CAMERA = 0;
	public final int SET_CONTACT_PHOTO_GALLERY = 1;
	/**
	 * Shared by addPhoto, which creates the camera output file, and onActivityResult, which
	 * rebuilds the same path to hand to the cropper.
	 */
	public static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	private void initTitleBar() {
		ImageView backButton = (ImageView) findViewById(R.id.back);
		TextView header = (TextView) findViewById(R.id.head);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the keyboard using the nickname field's window token before the activity
				// closes.
				Common.hideSoftInput(getApplicationContext(),
						name.getWindowToken());
				finish();
			}
		});
		header.setText("更新个人资料");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_personal_detail);
		this.activity = this;
		// Must run after setContentView so the views exist, and before any bound field is touched.
		ButterKnife.bind(this);
		initTitleBar();
		this.portriat.setOnClickListener(this);
		// Fetched directly in onCreate; a null result or missing basic_info skips all filling and
		// listener wiring, so city, sex and the confirm button stay inert and only the portrait
		// responds.
		final UserProfile userProfile = RestApiManager
				.getUserProfile(Profile.getUser().getId());

		if(userProfile!=null && userProfile.getBasic_info()!=null){
			String photoUrl = userProfile.getBasic_info().getImage();
			if(photoUrl != null && !photoUrl.isEmpty()){
				// A value containing "http" in any letter case is used as a full URL; otherwise it
				// is treated as a path, e.g. "a.jpg" is loaded from IMAGE_SERVICE_URL + "a.jpg".
				if(photoUrl.toLowerCase().contains("http")){
					BaseViewAdapter.loadBitmap(portriat, photoUrl, null);
				}else{
					BaseViewAdapter.loadBitmap(portriat, Constant.IMAGE_SERVICE_URL + photoUrl, null);
				}
			}

			this.name.setText(userProfile.getBasic_info().getName());
			this.city.setText(userProfile.getBasic_info().getCity());
			this.city.setOnClickListener(this);
			// The boolean flag is shown as text, true as "女" and false as "男"; the save path in
			// onClick maps the text back the same way.
			String sex = userProfile.getBasic_info().isSex() ? "女" : "男";
			this.sex.setText(sex);
			this.sex.setOnClickListener(this);
			if (userProfile.getBasic_info().getPhone() != null) {
				this.phone.setText(userProfile.getBasic_info().getPhone());
			}
			if (userProfile.getBasic_info().getTagline() != null) {
				this.tagline.setText(userProfile.getBasic_info().getTagline());
			}
			this.real_name.setText(userProfile.getBasic_info().getReal_name());
			this.school_name.setText(userProfile.getBasic_info().getSchool_name());
			this.postAddress.setText(userProfile.getBasic_info().getPost_address());
			this.updateBtn.setOnClickListener(this);
		}else {
			Toast.makeText(getApplicationContext(),
							R.string.check_your_internet, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.editCity:
				openCityChooser();
				break;
			case R.id.editSex:
				showSexDialog();
				break;
			case R.id.edit_personal_profile_portrait:
				addPhoto();
				break;
			case R.id.update_person_confirm_btn:
				User oldUser = Profile.getUser();
				User newUser = Profile.getUser();
				newUser.setName(this.name.getText().toString());
				newUser.setSex("女".equals(this.sex.getText().toString()) ? true
						: false);
				newUser.setCity(this.city.getText().toString());
				// Phone, tagline, real name, school and address are copied only when non-empty, so
				// clearing one of them in the form leaves the user's previous value in place.
				if (this.phone.getText() != null && !this.phone.getText().toString().isEmpty()) {
					newUser.setPhone(this.phone.getText().toString());
				}
				if (this.tagline.getText() != null && !this.tagline.getText().toString().isEmpty()) {
					newUser.setTagline(this.tagline.getText().toString());
				}
				if(StringUtils.isNotEmpty(this.real_name.getText().toString())){
					newUser.setReal_name(this.real_name.getText().toString());
				}

				if(StringUtils.isNotEmpty(this.school_name.getText().toString())){
					newUser.setSchool_name(this.school_name.getText().toString());
				}

				if(StringUtils.isNotEmpty(this.postAddress.getText().toString())){
					newUser.setPost_address(this.postAddress.getText().toString());
				}
				if (RestApiManager.updateProfile(Profile.getUser())) {
					Toast.makeText(getApplicationContext(), "更新成功",
							Toast.LENGTH_SHORT).show();
					Common.hideSoftInput(getApplicationContext(),
							name.getApplicationWindowToken());
				} else {
					Profile.setUser(oldUser);
					Toast.makeText(getApplicationContext(), "更新失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// Gallery result: only data is checked, not resultCode, so a pick that returns no data
		// does nothing; the picked Uri goes on to the cropper.
		if (requestCode == 201) {
			// 从相册响应
			if (data != null) {
				startCrop(data.getData());
			}
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			// 拍照响应
			tempFile = new File(FileUtil.getTempAppFolderPath(), PHOTO_FILE_NAME);
			// The camera wrote into the file prepared in addPhoto; its content Uri goes to UCrop,
			// whose result returns under UCrop.REQUEST_CROP.
			startCrop(FileUtil.getImageContentUri(tempFile,
					getContentResolver()));

		} else if (requestCode == 202) {// get a cutted imageview
			// Handles a crop returned as a bitmap extra under "data"; startCrop uses UCrop, whose
			// results arrive in the REQUEST_CROP branch instead. Any exception here is only
			// printed.
			try {
				photo = (Bitmap) data.getParcelableExtra("data");
				portriat.setImageBitmap(photo);
				File file = new File(FileUtil.getTempAppFolderPath(),
						"cut_temp.jpg");
				OutputStream oStream = new FileOutputStream(file);
				// Saved at JPEG quality 20, against 100 in the UCrop branch; the stream is flushed
				// and closed before the file path goes to savePortrait.
				photo.compress(Bitmap.CompressFormat.JPEG, 20, oStream);
				oStream.flush();
				oStream.close();
				User savedUser = RestApiManager.savePortrait(file.getAbsolutePath());
				if (savedUser != null) {
					// Only the image field of the Profile user is taken from the server's reply.
					Profile.getUser().setImage(savedUser.getImage());
				}
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 203) {// get the current's location
			// The chosen city arrives as the "city" extra; a chooser closed without data leaves
			// the current text unchanged.
			if (data != null) {
				String cityString = data.getStringExtra("city");
				city.setText(cityString);
			}
		} else if (requestCode == UCrop.REQUEST_CROP) { // get the cropped image from ucrop
			// data can be null when the crop is cancelled; resultUri is then null and the final
			// else branch shows its toast.
			final Uri resultUri = data != null ? UCrop.getOutput(data) : null;

			if (resultUri != null) {
				try {
					photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
					portriat.setImageBitmap(photo);
					File file = new File(FileUtil.getTempAppFolderPath(),
							"cut_temp.jpg");
					OutputStream oStream = new FileOutputStream(file);
					// startCrop already limits the image to 300x300, so it is written at full JPEG
					// quality into cut_temp.jpg, replacing any earlier file.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
					oStream.flush();
					oStream.close();
					User savedUser = RestApiManager.savePortrait(file.getAbsolutePath());
					if (savedUser != null) {
						Profile.getUser().setImage(savedUser.getImage());
					} else {
						// A null reply from savePortrait counts as a failed upload, so the
						// snapshot taken in addPhoto is shown again.
						portriat.setImageBitmap(originalPhoto);
						Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
					}
					// tempFile is null when the image came from the gallery.
					if (tempFile != null) {
						tempFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while decoding, writing or uploading also puts the snapshot back.
					portriat.setImageBitmap(originalPhoto);
					Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
		// Every request code, handled or not, is still passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startCrop(Uri uri) {
		// Each crop writes to the same file in the cache directory, replacing the previous result.
		Uri destinationUri = Uri.fromFile(new File(this.getCacheDir(), "SampleCropImage.jpeg"));
		UCrop uCrop = UCrop.of(uri, destinationUri);
		UCrop.Options options = new UCrop.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
		uCrop.withOptions(options);
		// Caps the output at 300x300 pixels; UCrop returns the result to onActivityResult under
		// UCrop.REQUEST_CROP.
		uCrop.withMaxResultSize(300,300);
		uCrop.start(EditPersonalDetailActivity.this);
	}

	protected Dialog mSexDialog;
	private void showSexDialog() {
		// Built once and reused; the tapped position indexes sexItems, so position 0 sets "男" and
		// position 1 sets "女".
		if (mSexDialog == null) {
			final String[] sexItems = { "男", "女" };
			mSexDialog = DialogFactory.getListItem(this,
					sexItems,
					new DialogFactory.Myclicklistener() {
						@Override
						public void onClick(Dialog dialog, int position) {
							sex.setText(sexItems[position]);
							dialog.dismiss();
						}
					});
		}
		mSexDialog.show();
	}

	private void openCityChooser(){
		Intent intent = new Intent(EditPersonalDetailActivity.this,
				ChooseCityActivity.class);
		// 203 is the request code that onActivityResult matches in order to read the "city" extra.
		startActivityForResult(intent, 203);
	}


	protected Dialog mListDialog;
	public void addPhoto() {
		// Built once and reused; every tap on either item first snapshots the current portrait
		// into originalPhoto.
		if (mListDialog == null) {
			mListDialog = DialogFactory.getListItem(this,
					new String[] { "拍照", "从相册选择" },
					new DialogFactory.Myclicklistener() {
						@Override
						public void onClick(Dialog dialog, int which) {
							EditPersonalDetailActivity.this.portriat
									.setDrawingCacheEnabled(true);
							// The drawing cache is enabled only around this call, so
							// getDrawingCache returns the portrait as it is drawn now.
							EditPersonalDetailActivity.this.originalPhoto = Bitmap
									.createBitmap(EditPersonalDetailActivity.this.portriat
											.getDrawingCache());
							EditPersonalDetailActivity.this.portriat
									.setDrawingCacheEnabled(false);
							switch (which) {
								// Camera and storage-write permissions are both required; if
								// either is missing, both are requested with code 1 and this tap
								// does not start the camera.
								case SET_CONTACT_PHOTO_CAMERA:
									// 拍照
									if (ContextCompat.checkSelfPermission(activity, Manifest.permission
											.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat
											.checkSelfPermission(activity, Manifest.permission
													.WRITE_EXTERNAL_STORAGE) != PackageManager
											.PERMISSION_GRANTED) {
										ActivityCompat.requestPermissions(activity, new String[]{Manifest
												.permission.CAMERA, Manifest.permission
												.WRITE_EXTERNAL_STORAGE}, 1);
									} else {
										Intent getImageByCamera = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										if (getImageByCamera.resolveActivity(getPackageManager()) != null) {
											File tmpImage = null;
											try {
												// Any earlier temp file is deleted and an empty one
												// is created, so the camera writes a fresh file at
												// the path that onActivityResult rebuilds for code
												// 200.
												tmpImage = new File(FileUtil.getTempAppFolderPath(), PHOTO_FILE_NAME);
												if (tmpImage.exists()) {
													tmpImage.delete();
												}
												tmpImage.createNewFile();
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (tmpImage != null && tmpImage.exists()) {
												if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
													getImageByCamera.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(tmpImage));
													EditPersonalDetailActivity.this
															.startActivityForResult(
																	getImageByCamera,
																	200);
												} else {
													getImageByCamera.putExtra(
															MediaStore.EXTRA_OUTPUT,
															FileUtil.getImageContentUri
																	(tmpImage, getContentResolver()));
													EditPersonalDetailActivity.this
															.startActivityForResult(
																	getImageByCamera,
																	200);
												}

											} else {
												Toast.makeText(activity,
														"照片不存在",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(activity,
													"相机出错了",
													Toast.LENGTH_SHORT).show();
										}

									}

									break;
								case SET_CONTACT_PHOTO_GALLERY:
									// 从相册
									Intent getImageFromGallery = new Intent(Intent.ACTION_PICK, null);
									getImageFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
									EditPersonalDetailActivity.this.startActivityForResult(
											getImageFromGallery,201);
									break;
								default:
									break;
							}

							// The dialog is dismissed after every item, including when permissions
							// are requested instead of a photo being taken.
							dialog.dismiss();
						}
					});
		}
		this.mListDialog.show();

	}

}
