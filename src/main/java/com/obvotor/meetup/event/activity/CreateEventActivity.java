/*
 * Runs the event form screen, which collects the fields of a CreateEventInfo and submits them
 * through RestApiManager.CreateEvent. When the launching intent carries a nonzero "event_id", the
 * form is first filled from that event; otherwise it starts blank. onCreate binds the views, fills
 * in default times, decides the mode, loads data through init_event and init_view, and wires click
 * handlers that open child screens. Those screens report back through onActivityResult, which
 * writes into the shared eventInfo and the views. Times are kept as "yyyy-MM-dd HH:mm" text in the
 * views and are parsed back to Date only when they are checked or submitted.
 */
package com.obvotor.meetup.event.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Type;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Category;
import com.obvotor.meetup.model.CreateEventInfo;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.Location;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.DateTimePickDialogUtil;
import com.obvotor.meetup.util.FileUtil;
import com.obvotor.meetup.util.view.CheckSwitchButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * The base class drives photo cropping: it reads getCropParams and calls back onPhotoCropped,
 * onCropCancel or onCropFailed.
 */
public class CreateEventActivity extends BasePhotoCropActivity {
    /**
     * The camera branch of showPhotoPicker creates this file for the camera to write into, and the
     * camera result branch reads it back from the same folder, so both must use this name.
     */
    public static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Used only in init_event to parse the fetched event JSON, whose dates carry seconds, unlike
     * the minute-precision format used for the on-screen times.
     */
    private static final Gson gson =
            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final String logTag = "CreateEventActivity";

    private TextView headTitleView;
    private EditText titleEdit;
    private EditText addressEdit;
    private TextView startDateView;
    private TextView endDateView;
    private TextView deadlineView;
    private TextView detailView;
    private CheckSwitchButton publicSwitch;
    private CheckSwitchButton mobileRequiredSwitch;
    private TextView descriptionUrlView;
    private TextView categoryView;
    private TextView mapAddressView;
    private ImageView eventImageView;
    private Button confirmButton;

    private Context context;
    private Activity activity;
    private String description;
    private String descriptionUrl;
    /**
     * Path of the latest chosen image, either a re-encoded JPEG in the temp folder or the crop URI
     * path; it is copied onto eventInfo each time it changes.
     */
    private String imagePath;
    /**
     * Holds the last decoded image; after a successful submit it is detached from the image view
     * and recycled.
     */
    private Bitmap photoBitmap;
    /**
     * Set only by the map screen result; when it is still null at submit, a Location is built from
     * the typed address instead.
     */
    private Location selectedLocation;
    private String locationText;
    /**
     * Returned to the base class through getCropParams; onPhotoCropped decodes the image from its
     * uri field.
     */
    private CropParams cropParams = new CropParams();

    /**
     * Accumulates everything sent to the server: child-screen results are written into it as they
     * arrive, while title, times, switches and location are copied in only when confirm is
     * pressed.
     */
    private CreateEventInfo eventInfo = new CreateEventInfo();

    /**
     * Parallel id and name lists for the chosen categories; the ids are handed back to the chooser
     * so it can show the current selection, and the names are shown through List.toString, for
     * example "[A, B]".
     */
    private ArrayList<Integer> categoryIds = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<Integer> friendIds = new ArrayList<>();
    private ArrayList<String> friendNames = new ArrayList<>();

    /**
     * Request codes for child screens.
     */
    private final int descriptionRequestCode = 1;
    /**
     * Each code tells onActivityResult which child screen a result came from, so the values must
     * stay distinct.
     */
    private final int categoryRequestCode = 2;
    private final int friendRequestCode = 3;
    private final int cameraRequestCode = 4;
    private final int galleryRequestCode = 5;
    private final int mapRequestCode = 6;
    private final int urlRequestCode = 7;

    /**
     * Decided in onCreate from the intent; it changes only the header text and which progress
     * toast is shown on submit.
     */
    private boolean isEditMode = false;

    /**
     * Reads isEditMode, so it must run after onCreate has set that flag.
     */
    private void setupHeader() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        headTitleView = (TextView) findViewById(R.id.head);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, using the title field's window token, before the screen
                // closes.
                Common.hideSoftInput(context, titleEdit.getWindowToken());
                finish();
            }
        });

        if (!isEditMode) {
            headTitleView.setText("创建活动");
        } else {
            headTitleView.setText("编辑活动");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_event);
        context = this;
        activity=this;
        eventImageView = (ImageView) findViewById(R.id.event_image);
        titleEdit = (EditText) findViewById(R.id.create_event_title);
        addressEdit = (EditText) findViewById(R.id.create_event_address);
        startDateView = (TextView) findViewById(R.id.create_event_start_date);
        // The start time defaults to the current minute.
        startDateView.setText(getCurrentDate());
        endDateView = (TextView) findViewById(R.id.create_event_end_date);
        // End time and deadline default to one hour after now: 3600000 ms = 60 × 60 × 1000.
        long defaultEnd = System.currentTimeMillis();
        defaultEnd = defaultEnd + 3600000;
        endDateView.setText(getDateString(new Date(defaultEnd)));
        deadlineView = (TextView) findViewById(R.id.create_event_deadline);
        deadlineView.setText(getDateString(new Date(defaultEnd)));
        detailView = (TextView) findViewById(R.id.create_event_detail);
        descriptionUrlView = (TextView) findViewById(R.id.create_event_description_url);
        categoryView = (TextView) findViewById(R.id.create_event_category);
        publicSwitch = (CheckSwitchButton) findViewById(R.id.is_public);

        // Both switches start off; in edit mode init_view may turn them on.
        publicSwitch.setChecked(false);
        publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //开关是否按下
                Log.e("d", isChecked + " ");
            }
        });

        mobileRequiredSwitch = (CheckSwitchButton) findViewById(R.id.is_need_mobile);

        mobileRequiredSwitch.setChecked(false);
        mobileRequiredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //开关是否按下
                Log.e("d", isChecked + " ");
            }
        });

        confirmButton = (Button) findViewById(R.id.create_event_confirm_btn);
        mapAddressView = (TextView) findViewById((R.id.create_event_map_address));

        // A value of 0, which is also the default when the extra is missing, means create mode;
        // any other value loads that event for editing.
        int event_id = getIntent().getIntExtra("event_id", 0);
        if (event_id != 0) {
            isEditMode = true;
        }

        setupHeader();

        // In edit mode this may call finish() on an invalid response, but onCreate still goes on
        // to wire the listeners below.
        init_event(event_id);

        mapAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateEventActivity.this, MapActivity.class);
                // Passes the current map text and location so the map screen can start from the
                // earlier choice; the answer comes back in the mapRequestCode branch.
                i.putExtra("locationStr", mapAddressView.getText().toString());
                i.putExtra("location", selectedLocation);
                startActivityForResult(i, mapRequestCode);
            }
        });


        eventImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPicker();
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        CreateEventActivity.this, null);
                // The picker opens at the currently shown start time and returns its choice as a
                // "yyyy-MM-dd HH:mm" string.
                dateTimePicKDialog.dateTimePicKDialog(startDateView.getText().toString(), new DateTimePickDialogUtil.DateCallback() {
                    @Override
                    public void completeDate(String date) {
                        String currentEndDate = endDateView.getText().toString();
                        long nowMinute = System.currentTimeMillis();
                        // Truncates now to the whole minute so that picking the current minute
                        // still passes. For example, 10:30:45 becomes 10:30:00, and a picked 10:30
                        // is not treated as earlier.
                        nowMinute -= nowMinute % 60000;
                        Date startDate = getDate(date);
                        // A start before the current minute is refused. An accepted start resets
                        // both end and deadline to start plus one hour, replacing any earlier
                        // choices; picking 14:00 sets both to 15:00.
                        if (startDate.getTime() < nowMinute) { //如果开始时间早于当前时间
                            Toast.makeText(getApplicationContext(), "开始时间不能早于当前时间", Toast.LENGTH_SHORT).show();
                        } else {
                            startDateView.setText(date);
                            endDateView.setText(getDateString(new Date(getDate(date).getTime() + 3600000)));
                            deadlineView.setText(getDateString(new Date(getDate(date).getTime() + 3600000)));
                        }
                    }
                });
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        CreateEventActivity.this, null);
                dateTimePicKDialog.dateTimePicKDialog(endDateView.getText().toString(), new DateTimePickDialogUtil.DateCallback() {
                    @Override
                    public void completeDate(String date) {
                        long nowMinute = System.currentTimeMillis();
                        nowMinute -= nowMinute % 60000;
                        String currentStartDate = startDateView.getText().toString();
                        // An end is accepted only if it is not before the start (this check is
                        // skipped when the start is empty) and not before the current minute. An
                        // accepted end also becomes the deadline.
                        if ("".equals(currentStartDate) || getDate(currentStartDate).getTime() <= getDate(date).getTime()) {
                            if (getDate(date).getTime() < nowMinute) { //如果结束时间早于当前时间
                                Toast.makeText(getApplicationContext(), "结束时间不能早于当前时间", Toast.LENGTH_SHORT).show();
                            } else {
                                endDateView.setText(date);
                                deadlineView.setText(date);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        deadlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        CreateEventActivity.this, null);
                dateTimePicKDialog.dateTimePicKDialog(deadlineView.getText().toString(), new DateTimePickDialogUtil.DateCallback() {
                    @Override
                    public void completeDate(String date) {
                        long nowMinute = System.currentTimeMillis();
                        nowMinute -= nowMinute % 60000;
                        String currentEndDate = endDateView.getText().toString();
                        // A deadline must be no later than the end (skipped when the end is empty)
                        // and not before the current minute. It is not compared with the start.
                        if ("".equals(currentEndDate) || getDate(date).getTime() <= getDate(currentEndDate).getTime()) {
                            if (getDate(date).getTime() >= nowMinute) {
                                deadlineView.setText(date);
                            } else {
                                Toast.makeText(getApplicationContext(), "截止时间不能早于当前时间", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "报名时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateEventActivity.this, EventDescriptionActivity.class);
                // Hands the current description text to the editor screen, which answers under
                // descriptionRequestCode.
                i.putExtra("detail_string", detailView.getText());
                startActivityForResult(i, descriptionRequestCode);
            }
        });

        descriptionUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateEventActivity.this, EventDescriptionURLActivity.class);
                i.putExtra("detail_url_string", descriptionUrlView.getText());
                startActivityForResult(i, urlRequestCode);
            }
        });

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateEventActivity.this, ChooseCategoriesActivity.class);
                // Sends the current category ids so the chooser can preselect them, along with a
                // "from" marker of 1.
                i.putExtra("category_list", categoryIds);
                i.putExtra("from", 1);
                startActivityForResult(i, categoryRequestCode);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written into eventInfo before the checks below run, so it is stored even when a
                // check stops the submit.
                Date start_time = getDate(startDateView.getText().toString());
                eventInfo.getBasic_info().setStart_time(start_time);
                String title = titleEdit.getText().toString();
                String location = addressEdit.getText().toString();
                // The checks run in this order: title, address, start present, end present, then
                // end not before start. Each failure shows a toast and returns without sending
                // anything.
                if (title == null || title.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.create_event_empty_title, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (location == null || location.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.create_event_empty_location, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (startDateView.getText() != null
                        && startDateView.getText().toString().length() != 0) {
                    String str_start = startDateView.getText().toString();
                    if (endDateView.getText() != null
                            && endDateView.getText().toString().length() != 0) {
                        String str_end = endDateView.getText().toString();
                        if (getDate(str_start).getTime() > getDate(str_end).getTime()) {
                            Toast.makeText(getApplicationContext(), "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入结束时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stored as the string "public" or "private"; init_view reads the same word back
                // when editing.
                if (publicSwitch.isChecked()) {
                    eventInfo.getBasic_info().setType("public");
                } else {
                    eventInfo.getBasic_info().setType("private");
                }

                // Sent as "1" or "0"; init_view treats "1" or "true" as on.
                if (mobileRequiredSwitch.isChecked()) {
                    eventInfo.getBasic_info().setPhone_required("1");
                } else {
                    eventInfo.getBasic_info().setPhone_required("0");
                }

                Date end_time = getDate(endDateView.getText().toString());
                eventInfo.getBasic_info().setEnd_time(end_time);

                eventInfo.getBasic_info().setTitle(titleEdit.getText().toString());
                eventInfo.getBasic_info().setLocation(addressEdit.getText().toString());

                Date deadline = getDate(deadlineView.getText().toString());
                eventInfo.getBasic_info().setDeadline(deadline);
                // Without a map choice, a Location is built from the typed address alone so the
                // request always carries one.
                Location sendLocation = selectedLocation;
                if (sendLocation == null) {
                    sendLocation = new Location();
                    sendLocation.setFormatted_address(addressEdit.getText().toString());
                }
                eventInfo.setLocation(sendLocation);
                // Description and URL are taken from the views here, which normally hold the same
                // values the child results already stored.
                eventInfo.getBasic_info().setDescription(detailView.getText().toString());

                eventInfo.getBasic_info().setDescription_url(descriptionUrlView.getText().toString());

                if (isEditMode) {
                    Toast.makeText(getApplicationContext(), R.string.update_event_on_going, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.create_event_on_going, Toast.LENGTH_SHORT).show();
                }


                // The same call is used for create and edit. A null return shows a failure toast
                // and leaves the form open, so it can be submitted again.
                UserEventDetail eventDetail = RestApiManager.CreateEvent(eventInfo);
                if (eventDetail == null) {
                    Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                    // The new id is read from the nested basic_info of the response and passed to
                    // the detail screen as a string extra "eventId".
                    String new_event_id = "" + eventDetail.getEvent_detail().getBasic_info().getId();
                    Log.i(logTag, "id is :" + new_event_id);
                    Intent intent = new Intent(CreateEventActivity.this, EventDetailNewActivity.class);
                    intent.putExtra("eventId", "" + new_event_id);

                    // The view is cleared before recycling so it never tries to draw a recycled
                    // bitmap.
                    if (photoBitmap != null) {
                        eventImageView.setImageDrawable(null);
                        photoBitmap.recycle();
                    }
                    // Finishing this screen before opening the detail screen removes the form from
                    // the back stack.
                    finish();
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Parses minute-precision text with a new SimpleDateFormat on each call. Any parse failure,
     * including on an empty string, is logged and null is returned; the callers above call getTime
     * on the result directly.
     */
    protected Date getDate(String str) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.parse(str);
        } catch (Exception e) {
            Log.i(logTag, e.toString());
        }
        return null;
    }

    /**
     * Formats a Date in the same minute-precision pattern used by getDate. Any exception is logged
     * and null is returned.
     */
    protected String getDateString(Date dt) {
        String ret = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            ret = format.format(dt);

        } catch (Exception e) {
            Log.i(logTag, e.toString());
        }
        return ret;
    }

    /**
     * Gives the same result as getDateString(new Date()): the current time truncated to the minute
     * in display form.
     */
    protected String getCurrentDate() {
        String ret = null;
        try {
            Date dt = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            ret = format.format(dt);

        } catch (Exception e) {
            Log.i(logTag, e.toString());
        }
        return ret;
    }

    /**
     * The chosen option is matched by its label text, so the equals checks below must stay in step
     * with the items array.
     */
    private void showPhotoPicker() {
        final CharSequence[] items = {"相册中选择", "现在拍摄", "取消"};


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (items[i].equals("现在拍摄")) {
                    // The camera needs both camera and storage permission. If either is missing,
                    // this tap only requests both; the camera is not opened, and the user has to
                    // choose the option again after granting.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        // 跳转到系统照相机
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A null result means no app can handle ACTION_IMAGE_CAPTURE, so an error
                        // toast is shown instead.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            // 设置系统相机拍照后的输出路径
                            // 创建临时文件
                            File file = null;
                            try {
                                // Deleting and recreating the file leaves an empty file at the
                                // fixed path for the camera to fill, which the camera result
                                // branch then reads.
                                file = new File(FileUtil.getTempAppFolderPath(), PHOTO_FILE_NAME);
                                if (file.exists()) {
                                    file.delete();
                                }
                                file.createNewFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (file != null && file.exists()) {
                                // From API 24 the output is given as a content URI built by
                                // FileUtil; older versions get a plain file URI.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getImageContentUri(file, getContentResolver()));
                                    startActivityForResult(cameraIntent, cameraRequestCode);
                                }
                                else{
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                    startActivityForResult(cameraIntent, cameraRequestCode);
                                }

                            } else {
                                Toast.makeText(activity, "照片不存在", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "相机出错了", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (items[i].equals("相册中选择")) {
                    // Opens the system image picker through a chooser; the result arrives in the
                    // galleryRequestCode branch of onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), galleryRequestCode);
                } else if (items[i].equals("取消")) {
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

    /**
     * Decodes the whole stream behind a content URI. Any exception yields null, which the gallery
     * branch then reports as a read failure.
     */
    public Bitmap decodeBitmap(Uri uri) {
        ContentResolver resolver = getContentResolver();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri));
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Queries the URI and reads the MediaStore DATA column from the first row. It throws if that
     * column is absent, and the gallery branch catches this and falls back to decoding the URI
     * directly. The cursor is closed in every case.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the same instance that onPhotoCropped later reads cropParams.uri from.
     */
    @Override
    public CropParams getCropParams() {
        return this.cropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d(logTag, "Crop Uri in path: " + uri.getPath());
        photoBitmap = CropHelper.decodeUriAsBitmap(this, cropParams.uri);
        imagePath = uri.getPath();
        eventImageView.setImageBitmap(photoBitmap);
        eventInfo.setImage(imagePath);
    }

    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {

    }

    /**
     * In create mode it seeds defaults: at most 100 people, at least 0, and organizer and contact
     * taken from the logged-in profile. In edit mode it fetches the event JSON. A response of "[]"
     * returns and leaves the form blank, while JSON that Type.isValid rejects closes the screen.
     */
    protected void init_event(int eventId) {
        if (eventId == 0) {
            eventInfo.getBasic_info().setMax_people(100);
            eventInfo.getBasic_info().setMin_people(0);
            eventInfo.getBasic_info().setOrganizer(Profile.getUser().getId());
            eventInfo.getBasic_info().setContact(Profile.getUser().getUsername());
        } else {
            String eventJson = RestApiManager.getEventDetail(eventId);
            if (eventJson.equals("[]")) {
                return;
            }
            Type<EventDetail> type = new Type<>();
            if (!type.isValid(gson, eventJson, EventDetail.class)) {
                finish();
                return;
            }
            EventDetail detail = gson.fromJson(eventJson, EventDetail.class);

            // Takes the server's basic_info whole, so fields the form never edits, such as the
            // people limits, carry over into the submit.
            eventInfo.setBasic_info(detail.getBasic_info());
            eventInfo.setImage(detail.getBasic_info().getImage());
            // Copies each category into eventInfo and into the parallel id and name lists, so the
            // chooser and the label both start from the saved selection.
            for (Category c : detail.getCategories()) {
                eventInfo.getCategories().add(c.getId());
                categoryIds.add(c.getId());
                categoryNames.add(c.getName());
            }
            init_view(detail);
        }
    }

    /**
     * Shows only the first introduction image. A URL that does not start with "http" (checked
     * case-insensitively, so https also passes) is treated as relative and prefixed with
     * IMAGE_SERVICE_URL.
     */
    protected void init_view(EventDetail event) {
        List<String> introductionPhotoURLs = event.getIntroduction_images();
        if (introductionPhotoURLs != null && introductionPhotoURLs.size() != 0) {
            String imageUrl = introductionPhotoURLs.get(0);
            if (!imageUrl.toLowerCase().startsWith("http")) {
                imageUrl = Constant.IMAGE_SERVICE_URL + imageUrl;
            }
            BaseViewAdapter.loadBitmap(eventImageView, imageUrl, null);
        }
        titleEdit.setText(event.getBasic_info().getTitle());
        addressEdit.setText(event.getBasic_info().getLocation());
        detailView.setText(event.getBasic_info().getDescription());
        descriptionUrlView.setText(event.getBasic_info().getDescription_url());
        // "[]" is what an empty list prints, so an empty selection shows blank text instead.
        if (!"[]".equals(categoryNames.toString())) {
            categoryView.setText(categoryNames.toString());
        } else {
            categoryView.setText("");
        }

        startDateView.setText(getDateString(event.getBasic_info().getStart_time()));
        endDateView.setText(getDateString(event.getBasic_info().getEnd_time()));
        deadlineView.setText(getDateString(event.getBasic_info().getDeadline()));

        // The switches are only ever turned on here; when the saved value is not public, they stay
        // in the off state set in onCreate.
        if(event.getBasic_info().getType().toLowerCase().equals("public")){
            publicSwitch.setChecked(true);
        }

        if (event.getBasic_info() != null && ("1".equals(event.getBasic_info().getPhone_required()) || "true".equals(event.getBasic_info().getPhone_required()))){
            mobileRequiredSwitch.setChecked(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 is the code the description, category, friend and URL screens return on
        // success. Picker, camera and map results arrive under RESULT_OK instead.
        if (resultCode == 2) {
            if (requestCode == descriptionRequestCode) {
                description = data.getStringExtra("description");
                detailView.setText(description);
                eventInfo.getBasic_info().setDescription(description);
            } else if (requestCode == categoryRequestCode) {
                // Replaces both lists with the chooser's full result instead of merging it.
                categoryIds = data.getIntegerArrayListExtra("category_id_result");
                categoryNames = data.getStringArrayListExtra("category_name_result");
                if (!"[]".equals(categoryNames.toString())) {
                    categoryView.setText(categoryNames.toString());
                } else {
                    categoryView.setText("");
                }
                eventInfo.setCategories(categoryIds);
            } else if (requestCode == friendRequestCode) {
                // The friend result fills the id and name lists and sets the invited friends on
                // eventInfo from the ids.
                friendIds = data.getIntegerArrayListExtra("friend_id_list");
                friendNames = data.getStringArrayListExtra("friend_name_list");
                eventInfo.setInvited_friends(friendIds);
            } else if (requestCode == urlRequestCode) {
                descriptionUrl = data.getStringExtra("description_url");
                descriptionUrlView.setText(descriptionUrl);
                eventInfo.getBasic_info().setDescription_url(descriptionUrl);
            }
        } else if (resultCode == RESULT_OK) {
            // First tries a file path through getPath and decodes those bytes with
            // Utils.decodeBitmap. If the path lookup fails or yields no bytes, it decodes straight
            // from the content URI.
            if (requestCode == galleryRequestCode) {
                String selectedPath = null;
                try {
                    selectedPath = getPath(data.getData(), CreateEventActivity.this);
                } catch (Exception e) {
                    Log.i(logTag, e.toString());
                }
                byte[] bytes = selectedPath != null ? Utils.decodeBitmap(new File(selectedPath).getAbsolutePath()) : null;
                photoBitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : decodeBitmap(data.getData());
                if (photoBitmap == null) {
                    Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Re-encodes the image as a JPEG at quality 80 into a file named by the current
                // milliseconds, so each pick gets its own file. The path is stored on eventInfo
                // only after the write completes.
                File photoFile = new File(FileUtil.getTempAppFolderPath(), System.currentTimeMillis() + ".jpg");
                try {
                    OutputStream stream = new FileOutputStream(photoFile);
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    stream.flush();
                    stream.close();
                    imagePath = photoFile.getAbsolutePath();
                    eventImageView.setImageBitmap(photoBitmap);
                    eventInfo.setImage(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == cameraRequestCode) {
                // Reads back the fixed temp file that the camera was told to write, then
                // re-encodes it into a file with a timestamp name, just like the gallery branch.
                File file = new File(FileUtil.getTempAppFolderPath(), PHOTO_FILE_NAME);
                try {
                    byte[] bytes = Utils.decodeBitmap(file.getAbsolutePath());
                    photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    File photoFile = new File(FileUtil.getTempAppFolderPath(), System.currentTimeMillis() + ".jpg");
                    OutputStream stream = new FileOutputStream(photoFile);
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    stream.flush();
                    stream.close();
                    imagePath = photoFile.getAbsolutePath();
                    eventImageView.setImageBitmap(photoBitmap);
                    eventInfo.setImage(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == mapRequestCode) {
                // The map result sets both the location object and its text; the text replaces
                // whatever was typed in the address field and updates the map label.
                selectedLocation = (Location) data.getSerializableExtra("location");
                locationText = data.getStringExtra("locationStr");
                addressEdit.setText(locationText);
                mapAddressView.setText(locationText);
            }
        }
    }
}
