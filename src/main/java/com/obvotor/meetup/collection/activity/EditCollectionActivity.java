/*
 * Shows an existing collection passed in the intent so its comment, role and public/private type
 * can be edited, then saves those basic fields through RestApiManager. onCreate reads the
 * Collection, copies its type into the type field, looks up the views, and initView fills in the
 * type label, up to six photo thumbnails and the current texts. The type dialog only changes the
 * type field and its label. Nothing is saved until the submit button copies the inputs and type
 * into the collection's CollectionBasic and runs an AsyncTask. A non-null result opens
 * MyCollectionActivity and finishes this screen; a null result shows an error toast and keeps the
 * screen open.
 */
package com.obvotor.meetup.collection.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.gui.CommonDialog;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.CollectionBasic;
import com.obvotor.meetup.model.CollectionPhoto;

import java.util.ArrayList;

public class EditCollectionActivity extends Activity {
    private static String TAG = "EditCollectionActivity";

    private ImageView portraitView;
    private TextView organizerView;
    private TextView typeView;
    private ImageView typeSettingView;
    private ImageView pic1View;
    private ImageView pic2View;
    private ImageView pic3View;
    private ImageView pic4View;
    private ImageView pic5View;
    private ImageView pic6View;
    private EditText commentInput;
    private EditText roleInput;
    private Button submitButton;
    private LinearLayout section2Layout;
    private LinearLayout section4Layout;

    private Collection collection;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute; both steps check for null first.
     */
    private Dialog progressDialog;
    /**
     * Visibility that submit writes into the basic info. It starts as the collection's stored type
     * and the type dialog sets it to "public" or "private".
     */
    private String type;

    private void initHeader() {
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        TextView head = (TextView) findViewById(R.id.head);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        head.setText("编辑专辑");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_pre);

        initHeader();

        // The caller must put a Collection under exactly this key. The next line dereferences it
        // without a check.
        this.collection = (Collection) getIntent().getSerializableExtra("colletion");
        // Starting from the stored value means a submit that never opens the type dialog keeps the
        // original visibility.
        type = collection.getBasic_info().getType();
        progressDialog = CommonDialog.ProgressDialog(this);

        portraitView = (ImageView) findViewById(R.id.collection_portrait);
        organizerView = (TextView) findViewById(R.id.collection_organizer);

        String imageURL = Profile.getUser().getImage();
        // A null or blank image value skips loading, so the portrait keeps whatever the layout
        // shows.
        if (imageURL != null && imageURL.trim().length() != 0) {
            // The test ignores case, so "HTTP…" and "https…" values are used as they are. Any
            // other value is treated as a path and prefixed with the image service URL.
            if (!imageURL.toLowerCase().startsWith("http")) {
                imageURL = Constant.IMAGE_SERVICE_URL + imageURL;
            }
            BaseViewAdapter.loadBitmap(portraitView, imageURL, null);
        }

        organizerView.setText(Profile.getUser().getName());

        typeView = (TextView) findViewById(R.id.collection_type);
        typeSettingView = (ImageView) findViewById(R.id.collection_type_setting);
        typeSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory type and label change here. Dismissing the dialog without
                // pressing a button leaves both as they were.
                AlertDialog.Builder builder = new AlertDialog.Builder(EditCollectionActivity.this);
                builder.setTitle("是否公开");
                builder.setMessage("如果你选择了否，你只可以在我的专辑中看到该专辑");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "公开");
                        type = "public";
                        typeView.setText("- 公开");
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        type = "private";
                        typeView.setText("- 不公开");
                    }
                });

                builder.create().show();
            }
        });

        pic1View = (ImageView) findViewById(R.id.pic1);
        pic2View = (ImageView) findViewById(R.id.pic2);
        pic3View = (ImageView) findViewById(R.id.pic3);
        pic4View = (ImageView) findViewById(R.id.pic4);
        pic5View = (ImageView) findViewById(R.id.pic5);
        pic6View = (ImageView) findViewById(R.id.pic6);

        section2Layout = (LinearLayout) findViewById(R.id.collection_section2);
        section4Layout = (LinearLayout) findViewById(R.id.collection_section4);

        commentInput = (EditText) findViewById(R.id.collection_input_comment);
        roleInput = (EditText) findViewById(R.id.collection_input_role);
        // Must run after all the lookups above, because initView writes to typeView, the six
        // picture views, both sections and both inputs.
        initView();

        submitButton = (Button) findViewById(R.id.collection_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CollectionBasic basicInfo = collection.getBasic_info();
                // The current text is copied even when it is empty, so clearing a field saves an
                // empty string rather than keeping the old value.
                if (commentInput.getText() != null) {
                    basicInfo.setComment(commentInput.getText().toString());
                }
                if (roleInput.getText() != null) {
                    basicInfo.setRole(roleInput.getText().toString());
                }
                basicInfo.setType(type);

                // The save runs off the main thread. savedCollection carries its result from
                // doInBackground to onPostExecute.
                new AsyncTask<Void, Void, Void>() {
                    Collection savedCollection = null;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Only the basic info changes, so no new photos are uploaded
                        savedCollection = RestApiManager.saveCollection(new ArrayList<>(), basicInfo);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // A null result means the save did not succeed. The screen stays open with
                        // the edits still in the inputs, so the user can submit again.
                        if (savedCollection != null) {
                            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();

                            // After a successful save the list screen is started and this editor
                            // is finished, so Back does not return to it.
                            Intent intent = new Intent(EditCollectionActivity.this, MyCollectionActivity.class);
                            EditCollectionActivity.this.startActivity(intent);

                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "噢！出错了！", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        });
    }

    protected void initView() {
        // Any stored type other than exactly "private" gets the public label.
        if (collection.getBasic_info().getType().equals("private")) {
            typeView.setText("- 不公开");
        } else {
            typeView.setText("- 公开");
        }

        ArrayList<CollectionPhoto> photos = collection.getImages();
        // Each block loads slot n+1 when the list holds more than n photos, and when the count
        // equals n+1 it hides the views after that slot. For example, with 3 photos slots 1–3 load
        // and pic4View and section4Layout are hidden. With 0 photos nothing is loaded or hidden,
        // and photos past the sixth are never shown.
        if (photos.size() > 0) {
            // Photo paths always get the image service URL prefix. The portrait only gets it when
            // the value does not already start with "http".
            String url = Constant.IMAGE_SERVICE_URL + photos.get(0).getPath();
            pic1View.setTag(url);
            BaseViewAdapter.loadBitmap(pic1View, url, null);
            if (photos.size() == 1) {
                // With exactly one photo, the second section, the fourth slot and the fourth
                // section are hidden.
                section2Layout.setVisibility(View.GONE);
                pic4View.setVisibility(View.GONE);
                section4Layout.setVisibility(View.GONE);
            }
        }
        if (photos.size() > 1) {
            String url = Constant.IMAGE_SERVICE_URL + photos.get(1).getPath();
            pic2View.setTag(url);
            BaseViewAdapter.loadBitmap(pic2View, url, null);
            if (photos.size() == 2) {
                pic3View.setVisibility(View.GONE);
                pic4View.setVisibility(View.GONE);
                section4Layout.setVisibility(View.GONE);
            }
        }
        if (photos.size() > 2) {
            String url = Constant.IMAGE_SERVICE_URL + photos.get(2).getPath();
            pic3View.setTag(url);
            BaseViewAdapter.loadBitmap(pic3View, url, null);
            if (photos.size() == 3) {
                pic4View.setVisibility(View.GONE);
                section4Layout.setVisibility(View.GONE);
            }
        }
        if (photos.size() > 3) {
            String url = Constant.IMAGE_SERVICE_URL + photos.get(3).getPath();
            pic4View.setTag(url);
            BaseViewAdapter.loadBitmap(pic4View, url, null);
            if (photos.size() == 4) {
                section4Layout.setVisibility(View.GONE);
            }
        }
        if (photos.size() > 4) {
            String url = Constant.IMAGE_SERVICE_URL + photos.get(4).getPath();
            pic5View.setTag(url);
            BaseViewAdapter.loadBitmap(pic5View, url, null);
            // With exactly five photos only the sixth slot is hidden.
            if (photos.size() == 5) {
                pic6View.setVisibility(View.GONE);
            }
        }
        if (photos.size() > 5) {
            String url = Constant.IMAGE_SERVICE_URL + photos.get(5).getPath();
            BaseViewAdapter.loadBitmap(pic6View, url, null);
        }

        // A null comment or role leaves that input with the layout's default text.
        if (collection.getBasic_info().getComment() != null) {
            commentInput.setText(collection.getBasic_info().getComment());
        }
        if(collection.getBasic_info().getRole() != null){
            roleInput.setText(collection.getBasic_info().getRole());
        }
    }
}
