/*
 * Lets the user share event photos either to the wechat platform, through a share link built from
 * the server's reply, or into the event's album. The "from" extra picks one of two modes in
 * onCreate. In album mode the event, photo ids and photo paths come with the intent, and only the
 * wechat button stays visible. Otherwise the processing events are loaded, the first one becomes
 * the current event, and the captured photo from the "photo" extra is previewed. The event picker,
 * ChooseImageActivity's result and both upload tasks all read or replace eventId, event,
 * addedPhotoIds and photoAdapter.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.smssdk.gui.CommonDialog;

import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.EventBasicInfo;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.GetProcessingEventResponse;
import com.obvotor.meetup.model.QuickShareModel;
import com.obvotor.meetup.util.dialog.SimpleImageViewDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.twotoasters.android.horizontalimagescroller.widget.HorizontalImageScroller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A single onClick dispatches by view id to the event picker, photo chooser and the two share
 * uploads.
 */
public class QuickShareActivity extends Activity implements View.OnClickListener {

  private TextView eventNameView;
  private HorizontalImageScroller photoGallery;
  private EditText titleEdit;

  /**
   * Local path of the captured photo from the "photo" extra; in album mode it is null and is still
   * passed to the wechat upload as upload_file.
   */
  private String photoPath;
  private GetProcessingEventResponse processingEvents;
  /**
   * Lets the picker, which only gets an index into the titles, find the event; events with the
   * same title collapse to the last one loaded.
   */
  private HashMap<String, EventBasicInfo> eventsByTitle = new HashMap<>();
  /**
   * Titles in load order, duplicates included, shown as the picker items.
   */
  private ArrayList<String> eventTitles = new ArrayList<>();
  private EventBasicInfo event;
  private PhotoScrollAdapter photoAdapter;
  /**
   * Parses the event detail JSON; its date fields must match the yyyy-MM-dd HH:mm pattern.
   */
  private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

  /**
   * Event the share targets; sent to ChooseImageActivity and to both uploads, and 0 in album mode
   * when no event_id extra is given.
   */
  private int eventId;

  // eventId will be changed when changing event, so keep previous eventId for comparing to it.
  private int previousEventId;
  /**
   * Set only by a successful wechat upload, then appended to EVENT_QUICK_SHARE_URL for every link
   * in shareToOneKey.
   */
  private String shareUrl = null;

  private String from = null;

  /**
   * Server ids of chosen photos, sent as added_photo; replaced whole by ChooseImageActivity's
   * result and emptied when the picker switches event.
   */
  ArrayList<Integer> addedPhotoIds = new ArrayList<>();
  ArrayList<String> imagePaths = new ArrayList<>();

  /**
   * Back arrow closes the screen; the header title is set here.
   */
  private void initHeader() {

    ImageView backView = (ImageView) findViewById(R.id.back);
    TextView head = (TextView) findViewById(R.id.head);

    backView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    head.setText("快速分享");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set before initHeader and the findViewById calls below can find anything.
    setContentView(R.layout.activity_quick_share);

    initHeader();

    LinearLayout eventButton = (LinearLayout) findViewById(R.id.share_ongoing);
    Button shareWechat = (Button) findViewById(R.id.share_to_wechat);
    shareWechat.setOnClickListener(this);

    Button shareHula = (Button) findViewById(R.id.share_to_hula);
    shareHula.setOnClickListener(this);

    titleEdit = (EditText) findViewById(R.id.share_title);
    photoGallery = (HorizontalImageScroller) findViewById(R.id.chosen_photo_gallery);

    ImageView addPhotos = (ImageView) findViewById(R.id.share_add_photos);
    ImageView photo = (ImageView) findViewById(R.id.captured_photo);

    HorizontalImageScroller mGallery = (HorizontalImageScroller) findViewById(R.id.chosen_photo_gallery);

    Intent intent = getIntent();
    from = intent.getStringExtra("from");

    Log.v("test", "from:" + from);

    // Album mode: the event comes from the event detail for event_id, and the picker row, hula
    // button, add-photos button and photo preview are hidden, so only the wechat share is left.
    if (from != null && from.equals("album")) {
      eventId = intent.getIntExtra("event_id", 0);

      String eventDetailJson = RestApiManager.getEventDetail(eventId);

      EventDetail eventDetail = gson.fromJson(eventDetailJson, EventDetail.class);

      event = eventDetail.getBasic_info();

      eventButton.setVisibility(View.GONE);
      shareHula.setVisibility(View.GONE);
      addPhotos.setVisibility(View.GONE);
      photo.setVisibility(View.GONE);
      addedPhotoIds = intent.getIntegerArrayListExtra("image_id_list");

      imagePaths = intent.getStringArrayListExtra("image_path_list");

      photoAdapter = new PhotoScrollAdapter(this, imagePaths);

    } else {
      // load processing events information
      processingEvents = RestApiManager.getProcessingEvents();

      // With no processing events the wechat button is disabled and setup stops here, so the
      // gallery gets no adapter and the picker row gets no listener.
      if (processingEvents == null || processingEvents.getEvents() == null || processingEvents.getEvents().isEmpty()) {
        shareWechat.setEnabled(false);
        return;
      }

      // The first event is the default; previousEventId starts at it and follows each pick, so the
      // picker compares against the current event.
      event = processingEvents.getEvents().get(0);
      eventId = event.getId();
      previousEventId = eventId;

      // Fills both picker structures; for events titled A, B, A the titles are [A, B, A] while the
      // map holds two keys, with A pointing at the third event.
      Iterator<EventBasicInfo> iterator = processingEvents.getEvents().iterator();

      while (iterator.hasNext()) {

        EventBasicInfo info = iterator.next();
        eventTitles.add(info.getTitle());
        eventsByTitle.put(info.getTitle(), info);
      }

      eventButton.setOnClickListener(this);

      eventNameView = (TextView) findViewById(R.id.share_ongoing_event_name);

      eventNameView.setText(event.getTitle());

      addPhotos.setOnClickListener(this);

      photoPath = intent.getStringExtra("photo");

      Log.v("QuickShareActivity", photoPath);

      // Preview uses a downsampled decode; a missing file gives a null bitmap and an empty
      // preview.
      photo.setImageBitmap(decodeSampledBitmap(photoPath));

      // Starts empty and is filled by onActivityResult once ChooseImageActivity returns.
      photoAdapter = new PhotoScrollAdapter(this, new ArrayList<String>());

    }

    mGallery.setAdapter(photoAdapter);

  }

  /**
   * Reads the file twice: first for its bounds only, then for a decode with a power-of-two
   * inSampleSize that keeps both sides at 200 px or more. A missing file returns null; other I/O
   * errors are printed and also return null.
   */
  private Bitmap decodeSampledBitmap(String photoPath) {
    // First decode with inJustDecodeBounds=true to check dimensions

    Bitmap bitmap = null;

    try {
      File f = new File(photoPath);
      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
      boundsOptions.inJustDecodeBounds = true;

      FileInputStream boundsStream = new FileInputStream(f);

      BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
      boundsStream.close();

      int imageWidth = boundsOptions.outWidth;
      int imageHeight = boundsOptions.outHeight;

      // Calculate inSampleSize
      int scale = 1;
      // Halves while both halves stay at least 200; e.g. 1600x1200 becomes 800x600 (scale 2), then
      // 400x300 (scale 4), and stops because 300/2 is below 200, so the decode is about 400x300.
      // Unreadable bounds (-1) leave scale at 1.
      while (imageWidth / 2 >= 200 && imageHeight / 2 >= 200) {
        imageWidth /= 2;
        imageHeight /= 2;
        scale *= 2;
      }

      // Decode bitmap with inSampleSize set
      BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
      sampleOptions.inSampleSize = scale;

      FileInputStream sampleStream = new FileInputStream(f);

      Bitmap b = BitmapFactory.decodeStream(sampleStream, null, sampleOptions);
      sampleStream.close();

      return b;
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
      e.printStackTrace();
    }

    return bitmap;
  }

  @Override
  public void onClick(View v) {

    // Only used after a successful wechat upload outside album mode.
    final Intent intent = new Intent(this, MainActivity.class);

    switch (v.getId()) {

      case R.id.share_ongoing:

        showEventPicker();
        break;

      case R.id.share_add_photos:
        Intent i = new Intent(this, ChooseImageActivity.class);

        i.putExtra("event_id", eventId);
        startActivityForResult(i, 0);

        break;

      case R.id.share_to_wechat:

        final QuickShareModel share = new QuickShareModel();

        // When getText is null the comments stay null.
        if (titleEdit.getText() != null) {
          share.setComments(titleEdit.getText().toString());
        } else {
          share.setComments(null);
        }
        share.setAdded_photo(addedPhotoIds);
        share.setUpload_file(photoPath);
        share.setPlatform("wechat");

        // The upload runs off the UI thread behind a progress dialog; failed carries the outcome
        // from doInBackground to onPostExecute, which runs on the UI thread.
        new AsyncTask<Void, Void, Void>() {

          private boolean failed;

          final Dialog progressDialog = CommonDialog.ProgressDialog(QuickShareActivity.this);

          @Override
          protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
              progressDialog.show();
            }
          }

          @Override
          protected Void doInBackground(Void... params) {

            try {
              // Any exception, including a null reply whose getUrl cannot be called, marks the
              // upload as failed and leaves shareUrl unset.
              shareUrl = RestApiManager.quickShare(eventId, share).getUrl();

            } catch (Exception e) {
              failed = true;
              Log.v("QuickShareActivity", "quick share upload error", e);
            }

            return null;
          }

          @Override
          protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            if (null != progressDialog && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            if (failed) {
              Toast.makeText(getApplicationContext(), "上传失败！！", Toast.LENGTH_LONG).show();
              return;
            }

            Toast.makeText(getApplicationContext(), "上传成功！！", Toast.LENGTH_LONG).show();


            // Must follow the success check, since its links are built from the shareUrl this task
            // just set.
            shareToOneKey();


            // Album callers are simply closed; otherwise MainActivity is opened before this screen
            // closes.
            if (from != null && from.equals("album")) {
              finish();
            } else {
              startActivity(intent);

            }

            finish();
          }

        }.execute();

        break;

      case R.id.share_to_hula:
        // Filled inside the background task with the one upload path.
        final ArrayList<String> paths = new ArrayList<>();

        try {

          new AsyncTask<Void, Void, Void>() {

            private boolean failed;

            final Dialog progressDialog = CommonDialog.ProgressDialog(QuickShareActivity.this);

            @Override
            protected void onPreExecute() {
              super.onPreExecute();
              if (progressDialog != null) {
                progressDialog.show();
              }
            }

            @Override
            protected Void doInBackground(Void... params) {

              try {
                // The upload uses the path that Utils.getThumbUploadPath returns for the captured
                // photo, with 1024 as its size argument, instead of the original file.
                String photoPathUpload = Utils.getThumbUploadPath(photoPath, 1024);
                paths.add(photoPathUpload);

                RestApiManager.saveEventPhotosWithComm(paths, titleEdit.getText().toString(), eventId);
              } catch (Exception e) {

                failed = true;
                Log.v("QuickShareActivity", "album upload error", e);
              }

              return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
              super.onPostExecute(unused);

              if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
              }

              if (failed) {
                Toast.makeText(getApplicationContext(), "上传失败！！", Toast.LENGTH_LONG).show();
                return;
              }

              Toast.makeText(getApplicationContext(), "上传成功！！", Toast.LENGTH_LONG).show();

              finish();
            }

          }.execute();


        } catch (Exception e) {
          Toast.makeText(this, "上传失败！！", Toast.LENGTH_LONG).show();
          Log.v("QuickShareActivity", e.getMessage());
        } finally {

          File file = new File("");

          if (file.exists()) {
            file.delete();
          }
        }

        break;

    }

  }

  /**
   * Lists titles in load order. Choosing one that differs from the current event clears the chosen
   * photos and ids, since ChooseImageActivity picks them per event_id.
   */
  private void showEventPicker() {

    String[] titles = new String[eventTitles.size()];
    eventTitles.toArray(titles);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setItems(titles, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // which indexes titles, which follows eventTitles order; the event is then found by title,
        // so a duplicate title resolves to the last event with it.
        eventNameView.setText(titles[which]);
        event = eventsByTitle.get(titles[which]);
        eventId = event.getId();
        // Choosing the event already shown keeps the current selection.
        if (previousEventId != eventId) {
          photoAdapter.setPhotos(new ArrayList<String>());
          addedPhotoIds = new ArrayList<>();
        }
        previousEventId = eventId;
      }
    });

    builder.show();

  }

  /**
   * Gallery adapter over image paths relative to IMAGE_SERVICE_URL; each cell loads its thumbnail
   * and a tap opens the full-size image in a dialog.
   */
  class PhotoScrollAdapter extends BaseAdapter {

    private List<String> photoPaths;

    private Context context;

    PhotoScrollAdapter(Context context, List<String> photoList) {
      this.context = context;
      photoPaths = photoList;
    }

    @Override
    public int getCount() {
      return photoPaths.size();
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws the gallery.
     */
    public void setPhotos(List<String> photoList) {
      this.photoPaths = photoList;
      notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
      // Items are identified by position only; no caller here reads getItem.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view;

      // Reuses a recycled cell when one is offered, so the image, tag and listener below are reset
      // on every call.
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.share_photo_item, null);
      } else {
        view = convertView;
      }

      ImageView choosePhoto = (ImageView) view.findViewById(R.id.share_chosen_photo);

      String imgPath = photoPaths.get(position);

      String path = Constant.IMAGE_SERVICE_URL + imgPath;

      BaseViewAdapter.loadBitmap(choosePhoto, path, null);

      // The tag holds the full-size URL: ".../a-200x200.jpg" becomes ".../a.jpg"; paths without
      // that suffix stay unchanged.
      view.setTag(path.replace("-200x200.jpg", ".jpg"));

      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The listener sits on the cell itself and reads the tag when clicked, so a reused cell
          // opens its current image.
          if (v.equals(view)) {
            Dialog simpleImageDialog = new SimpleImageViewDialog(context, R.style.SimpleImageViewDialog, (String) v.getTag());

            simpleImageDialog.closeOptionsMenu();

            simpleImageDialog.show();
          }
        }

      });

      return view;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Result code 1 marks a confirmed choice; any other code, cancel included, keeps the current
    // selection. The request code is not checked.
    if (resultCode == 1) {
      addedPhotoIds = data.getIntegerArrayListExtra("image_id_list");
      imagePaths = data.getStringArrayListExtra("image_path_list");

      photoAdapter.setPhotos(imagePaths);

      // For example, three returned ids give a toast counting 3 pictures.
      Toast.makeText(this, "添加" + addedPhotoIds.size() + "张图片成功！", Toast.LENGTH_LONG).show();

    }
  }

  /**
   * Builds and shows the share dialog. The title comes from the edit text or a default; the text
   * is the event title in brackets plus its description, capped at 100 characters. The image is
   * the first introduction image's disk-cache file, and the three links all point at
   * EVENT_QUICK_SHARE_URL plus shareUrl.
   */
  private void shareToOneKey() {
    final OnekeyShare oks = new OnekeyShare();

    // 关闭sso授权
    oks.disableSSOWhenAuthorize();

    // title标题
    String title;
    // An empty or missing title falls back to the fixed default.
    if (titleEdit.getText() == null || titleEdit.getText().toString().isEmpty()) {
      title = "这才是正确的晒照片方式！";
    } else {
      title = titleEdit.getText().toString();
    }
    oks.setTitle(title);
    // titleUrl跳转链接
    oks.setTitleUrl(Constant.EVENT_QUICK_SHARE_URL + shareUrl);
    // text是分享文本
    String text = "[" + event.getTitle() + "]";
    if (event.getDescription() != null) {
      text += event.getDescription();
    }
    // 100 character limitation.
    if (text == null || text.isEmpty()) {
      text = "点击查看精彩活动内容！";
    } else if (text.length() > 100) {
      try {
        text = Utils.substring(text, 100, "UTF-8") + "...";
      } catch (Exception e) {
        Log.v("Quick Share", "Convert to UTF-8 error!!");
        text = "点击查看精彩活动内容！";
      }
    }
    oks.setText(text);

    // imagePath是图片的本地路径
    EventDetail eventDetail = RestApiManager.getEventDetailAsObject(event.getId());
    // Fetches the event detail again, and only its first introduction image is attached, as the
    // file the image loader's disk cache holds for that URL.
    if (eventDetail.getIntroduction_images() != null && eventDetail.getIntroduction_images().size() > 0) {
      String photo = eventDetail.getIntroduction_images().get(0);
      String fullPath = Constant.IMAGE_SERVICE_URL + photo;
      String filePath = BaseViewAdapter.getImageLoader().getDiscCache().get(fullPath).getPath();
      Log.v("Quick Share", filePath);
      oks.setImagePath(filePath);
    }

    oks.setUrl(Constant.EVENT_QUICK_SHARE_URL + shareUrl);
    Log.v("test", "link: " + shareUrl);

    oks.setSite(getString(R.string.app_name));
    // siteUrl是分享此内容的网站地址
    oks.setSiteUrl(Constant.EVENT_QUICK_SHARE_URL + shareUrl);

    oks.show(this);


  }

}
