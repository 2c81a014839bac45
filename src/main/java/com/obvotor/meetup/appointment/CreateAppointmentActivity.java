package com.obvotor.meetup.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.CreateInvite;
import com.obvotor.meetup.model.InviteBasicInfo;
import com.obvotor.meetup.model.InviteTag;
import com.obvotor.meetup.model.Location;
import com.obvotor.meetup.util.DateTimePickDialogUtil;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Form for creating a new invite or, when started with the "edit" extra set, editing the
 * CreateInvite passed as "createInvite". Location comes from LocationManager1, started in onStart,
 * and the last fix is cached in the "location" preferences.
 */
public class CreateAppointmentActivity extends Activity implements View.OnClickListener {

	private static String logTag = "CreateAppointment";
	private Context context;
	private Location location;
	private String inviteType = "";
	private GetGPS gps;
	private TextView saveButton;
	private ImageView backImage;
	private EditText titleEdit;
	private EditText contentEdit;
	private TextView deadlineText;
	private TextView startDateText;
	private EditText maxPeopleEdit;
	private Dialog noticeDialog;
	private CreateInvite invite;
	private LinearLayout tagList;
	private EditText priceEdit;
	private EditText questionEdit;

	private boolean isEdit = false;
	private TextView locationText;
	private LinearLayout locationLayout;
	private EditText locationEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_new);
		context = this;
		bindViews();

		// Edit mode is read before loadTags because the tag renderer preselects the last tag only
		// when isEdit is false. In edit mode selectedTagId comes from fillEditForm instead.
		isEdit = getIntent().getBooleanExtra("edit", false);
		if (isEdit) {
			invite = (CreateInvite) getIntent().getSerializableExtra(
					"createInvite");
			fillEditForm();
		}
		loadTags();
		bindClickListeners();

	}

	/**
	 * Receives location results. what == 0 means no usable fix, so the manual-location row is
	 * shown. Any other value carries a Location in obj, which becomes current and is cached.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				locationLayout.setVisibility(View.VISIBLE);
				locationText.setText("未开启定位服务，请手动开启");
			} else {
				locationLayout.setVisibility(View.INVISIBLE);
				locationText.setText("成功定位");
				location = (Location) msg.obj;
				saveLocation(location);
				if (gps != null) {
					gps.destroyAMapLocationListener();
				}
			}
		}

	};

	/**
	 * Caches the fix so a later onStart can show a location before a new fix arrives. This method
	 * does not store formatted_address.
	 */
	private void saveLocation(Location location) {
		SharedPreferences settings = getSharedPreferences("location",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("latitude", location.getLatitude());
		editor.putFloat("longitude", location.getLongitude());
		editor.putString("province", location.getProvince());
		editor.putString("city", location.getCity());
		editor.putString("district", location.getDistrict());
		editor.putString("street", location.getStreet());
		editor.putString("adcode", location.getAdcode());
		editor.commit();

	}

	/**
	 * Rebuilds a Location from the cache. Missing keys give 0 coordinates and empty strings.
	 */
	private Location loadLocation() {
		Location location = new Location();
		SharedPreferences settings = getSharedPreferences("location",
				Context.MODE_PRIVATE);
		location.setLatitude(settings.getFloat("latitude", 0));
		location.setLongitude(settings.getFloat("longitude", 0));
		location.setProvince(settings.getString("province", ""));
		location.setCity(settings.getString("city", ""));
		location.setDistrict(settings.getString("district", ""));
		location.setStreet(settings.getString("street", ""));
		location.setAdcode(settings.getString("adcode", ""));
		location.setFormatted_address(settings.getString("formatted_address",
				""));
		return location;
	}

	private void loadTags() {
		new AsyncTask<Void, Void, List<InviteTag>>() {

			@Override
			protected List<InviteTag> doInBackground(Void... params) {
				List<InviteTag> tags = RestApiManager.getInviteTag();
				Log.d("zgh", "json=" + JSON.toJSONString(tags));
				return tags;
			}

			protected void onPostExecute(List<InviteTag> result) {
				renderTags(result);
			}

			// Runs on the UI thread from onPostExecute. Each tag's id is stored as its view tag so
			// the click handler can compare ids, and the tag whose id equals selectedTagId starts
			// highlighted.
			protected void renderTags(List<InviteTag> tags) {
				super.onPostExecute(tags);
				for (int i = 0; i < tags.size(); i++) {
					TextView tagItem = new TextView(context);
					tagItem.setPadding(10, 10, 10, 10);
					tagItem.setText(tags.get(i).getName());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 10;
					params.rightMargin = 10;
					tagItem.setLayoutParams(params);
					if (selectedTagId == tags.get(i).getId()) {
						tagItem.setBackgroundResource(R.drawable.invite_tag_sel);
					} else {
						tagItem.setBackgroundResource(R.drawable.invite_tag_unsel);
					}
					tagItem.setTag(tags.get(i).getId());
					tagItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Selection is single: the clicked tag is highlighted and every other
							// child of tagList is reset to unselected.
							selectedTagId = (Integer) v.getTag();

							for (int i = 0; i < tagList.getChildCount(); i++) {
								TextView child = (TextView) tagList
										.getChildAt(i);
								if (((Integer) child.getTag()).intValue() == ((Integer) v
										.getTag()).intValue()) {
									child.setBackgroundResource(R.drawable.invite_tag_sel);
								} else {
									child.setBackgroundResource(R.drawable.invite_tag_unsel);
								}
							}

						}
					});
					// a new invite preselects the last tag
					if (isEdit) {

					} else if (i == (tags.size() - 1)) {
						selectedTagId = tags.get(tags.size() - 1).getId();
						tagItem.setBackgroundResource(R.drawable.invite_tag_sel);
					}
					tagList.addView(tagItem);
				}
			}

		}.execute();
	}

	/**
	 * Stays 0 until a tag is clicked, fillEditForm sets it, or the last tag is preselected for a
	 * new invite.
	 */
	int selectedTagId = 0;

	/**
	 * Edit-mode pre-fill. Stored times use "yyyy-MM-dd HH:mm:ss" and are shown reformatted;
	 * buildInvite appends ":00" when sending them back.
	 */
	private void fillEditForm() {
		TextView header = (TextView) findViewById(R.id.header);
		header.setText(getResources().getString(R.string.edit_invite));
		titleEdit.setText(invite.getBasic_info().getTitle());
		contentEdit.setText(invite.getBasic_info().getDescription());
		startDateText.setText(DateUtil.formateDateYMDHM(DateUtil
				.getDateFromStr(invite.getBasic_info().getStart_time(),
						"yyyy-MM-dd HH:mm:ss")));
		deadlineText.setText(DateUtil.formateDateYMDHM(DateUtil
				.getDateFromStr(invite.getBasic_info().getEnd_time(),
						"yyyy-MM-dd HH:mm:ss")));
		maxPeopleEdit.setText("" + invite.getBasic_info().getMax_people());
		locationEdit.setText(invite.getBasic_info().getLocation());
		priceEdit.setText("" + invite.getPrice());
		questionEdit.setText(invite.getQuestion());
		saveButton.setText(getResources().getText(R.string.save));
		selectedTagId = invite.getTag_id();
	}

	/**
	 * Stops AMap updates when leaving the foreground. Nulling gps lets onDestroy and the handler
	 * skip it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (gps != null) {
			gps.destroyAMapLocationListener();
			gps = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences settings = getSharedPreferences("location",
				Context.MODE_PRIVATE);

		// Location is restarted on every onStart. A cached fix, if present, is shown at once and
		// is replaced when the handler gets a new one.
		LocationManager1 manager = LocationManager1.getLocationManager(
				getApplicationContext(), handler);
		manager.startLocation();

		// A stored latitude of 0 is treated as no cached fix.
		if (settings.getFloat("latitude", 0) != 0) {
			location = loadLocation();
			locationText.setText("成功定位");
			locationLayout.setVisibility(View.INVISIBLE);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gps != null) {
			gps.destroyAMapLocationListener();
		}
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
	}

	private void bindViews() {
		saveButton = (TextView) findViewById(R.id.create_apt_btn);
		backImage = (ImageView) findViewById(R.id.back_img);

		titleEdit = (EditText) findViewById(R.id.title);
		contentEdit = (EditText) findViewById(R.id.content);
		deadlineText = (TextView) findViewById(R.id.deadline);
		startDateText = (TextView) findViewById(R.id.start_date);
		maxPeopleEdit = (EditText) findViewById(R.id.max_number);

		locationLayout = (LinearLayout) findViewById(R.id.location_linearlayout);
		locationText = (TextView) findViewById(R.id.location_tv);

		tagList = (LinearLayout) findViewById(R.id.tag_list_ll);

		priceEdit = (EditText) findViewById(R.id.price);

		locationEdit = (EditText) findViewById(R.id.location);

		questionEdit = (EditText) findViewById(R.id.question);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Request code 1 is the location picker. Its "location" and "locationStr" extras replace
		// the current location and address text, and a cancelled result keeps the existing values.
		if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				return;
			}
			location = (Location) data.getSerializableExtra("location");
			String locationStr = data.getStringExtra("locationStr");
			locationEdit.setText(locationStr);
		}
	}

	private void bindClickListeners() {
		saveButton.setOnClickListener(this);
		deadlineText.setOnClickListener(this);
		startDateText.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}

	private boolean isFilled(TextView text) {
		return !"".equals(text.getText().toString().trim());
	}

	private boolean isFilled(EditText text) {
		return !"".equals(text.getText().toString().trim());
	}

	/**
	 * Checks run in order, and the first failing one shows its toast and returns false.
	 */
	private boolean validateInput() {
		if (!isFilled(titleEdit)) {
			showToast("标题不能为空");
			return false;
		}
		if (!isFilled(maxPeopleEdit)) {
			showToast("人数限制不能为空");
			return false;
		}
		// Reached only after maxPeopleEdit is known to be non-blank.
		if (Integer.valueOf((maxPeopleEdit.getText().toString())) < 1) {
			showToast("人数不能小与1");
			return false;
		}
		if (!isFilled(contentEdit)) {
			showToast("内容不能为空");
			return false;
		}
		if (!isFilled(deadlineText)) {
			showToast("截止时间不能为空");
			return false;
		}
		if (!isFilled(startDateText)) {
			showToast("开始时间不能为空");
			return false;
		}
		if (!isFilled(questionEdit)) {
			showToast("问题不能为空");
			return false;
		}
		if (!isFilled(priceEdit)) {
			showToast("价格不能为空");
			return false;
		}
		return true;
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_apt_btn:
			submit();
			break;
		case R.id.create_apt:
			submit();
			break;
		case R.id.deadline:
			new DateTimePickDialogUtil(this, null)
					.dateTimePicKDialog(deadlineText);
			break;
		case R.id.start_date:
			new DateTimePickDialogUtil(this, null)
					.dateTimePicKDialog(startDateText);
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.cancel_apt:
			if (noticeDialog == null) {
				noticeDialog = DialogFactory.getNotice(this, "提示", "确定取消创建约吗？",
						"取消", new View.OnClickListener() {

							@Override
							public void onClick(
									android.view.View arg0) {
								noticeDialog.dismiss();

							}

						}, "确定", new View.OnClickListener() {

							@Override
							public void onClick(
									android.view.View arg0) {
								finish();

							}

						});

			}
			if (!noticeDialog.isShowing()) {
				noticeDialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		if (!validateInput()) {
			return;
		}
		// On success, edit mode returns result code 1 to the caller. A new invite instead triggers
		// the "add_invite" point tip.
		boolean result = RestApiManager.createInvite(buildInvite());
		if (isEdit) {
			if (result) {
				Toast.makeText(this, "更新成功", Toast.LENGTH_SHORT).show();
				this.setResult(1);
				this.finish();
			} else {
				Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (result) {
				Toast.makeText(this, "创建成功", Toast.LENGTH_SHORT).show();
				PointUtils.commonPointTips(context, "add_invite",
						"发布约成功");
				this.finish();
			} else {
				Toast.makeText(this, "创建失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * In edit mode the passed-in invite and its basic info are updated in place, so fields the
	 * form does not show are kept. Otherwise a fresh invite is built.
	 */
	private CreateInvite buildInvite() {
		InviteBasicInfo info;
		if (!isEdit) {
			invite = new CreateInvite();
			info = new InviteBasicInfo();
		} else {
			info = invite.getBasic_info();
		}
		info.setType(inviteType);
		// create_time uses minute precision ("yyyy-MM-dd HH:mm"), unlike start and end time.
		info.setCreate_time(getDateString(new Date()));
		// Picker text has no seconds. Appending ":00" turns "HH:mm" into "HH:mm:00", the
		// "yyyy-MM-dd HH:mm:ss" form that fillEditForm parses.
		info.setStart_time(startDateText.getText().toString() + ":00");
		info.setEnd_time(deadlineText.getText().toString() + ":00");
		info.setMax_people(Integer.valueOf(maxPeopleEdit.getText().toString()));
		info.setTitle(titleEdit.getText().toString());
		info.setDescription(contentEdit.getText().toString());
		info.setLocation(locationEdit.getText().toString());

		invite.setPrice(Double.parseDouble(priceEdit.getText().toString()));
		invite.setTag_id(selectedTagId);
		invite.setQuestion(questionEdit.getText().toString());

		invite.setBasic_info(info);
		// The typed address overrides any address that came with the fix or the picker.
		if (location == null) {
			location = invite.getLocation() != null ? invite.getLocation() : new Location();
		}
		location.setFormatted_address(locationEdit.getText().toString());
		invite.setLocation(location);
		return invite;
	}

	/**
	 * Minute-precision helpers. Each logs the exception and returns null on failure.
	 */
	protected Date getDate(String dateStr) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			return sdf.parse(dateStr);
		} catch (Exception pe) {
			Log.i(logTag, pe.toString());
			return null;
		}
	}

	protected String getDateString(Date date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			return sdf.format(date);
		} catch (Exception pe) {
			Log.i(logTag, pe.toString());
			return null;
		}
	}

	protected String getCurrentDate() {
		try {
			Date currentTime = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			return sdf.format(currentTime);
		} catch (Exception pe) {
			Log.i(logTag, pe.toString());
			return null;
		}
	}

}
