/*
 * Shows a preview screen for a photo collection and saves it. The collection is either new, built
 * from local image paths, or an existing one passed in the intent. The addMode extra decides which
 * source is used, and the same field is checked again when views are filled, when basic info is
 * built and when image paths are picked. The user can set public or private visibility through a
 * dialog, add tags through a chooser activity and remove tags through a popup. Each tag lives in
 * autoTagLayout as a view whose view tag is an EventTag. Submit reads the inputs and tags into a
 * CollectionBasic, saves it with RestApiManager in an AsyncTask, and then sends each tag to the
 * server on MyThreadPool.
 */
package com.obvotor.meetup.collection.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.gui.CommonDialog;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.CollectionBasic;
import com.obvotor.meetup.model.CollectionPhoto;
import com.obvotor.meetup.model.EventTag;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.ImageLoadUtils;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.ToastUtil;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionPreViewActivity extends Activity {

    @BindView(R.id.pic1)
    public ImageView pic1;

    @BindView(R.id.pic2)
    public ImageView pic2;

    @BindView(R.id.pic3)
    public ImageView pic3;

    @BindView(R.id.pic4)
    public ImageView pic4;

    @BindView(R.id.pic5)
    public ImageView pic5;

    @BindView(R.id.pic6)
    public ImageView pic6;

    @BindView(R.id.collection_section2)
    public LinearLayout sect2;

    @BindView(R.id.collection_section4)
    public LinearLayout sect4;

    @BindView(R.id.collection_input_comment)
    public EditText inputComm;

    @BindView(R.id.collection_input_role)
    public EditText inputRole;

    @BindView(R.id.collection_type)
    public TextView collectionType;

    @BindView(R.id.collection_type_setting)
    public ImageView setting;

    @BindView(R.id.collection_submit)
    public Button saveBtn;

    @BindView(R.id.tag_layout)
    public AutoLinefeedLayout autoTagLayout;

    @BindView(R.id.tag_add)
    public TextView tagAdd;

    /**
     * Holds this activity so the anonymous AsyncTask and the layout inflater can use it as a
     * Context.
     */
    private Activity activity;

    private String logTag = CollectionPreViewActivity.class.getSimpleName();

    /**
     * Either "public" or "private". It starts as public, is replaced in edit mode by the
     * collection's own type, and is copied into the basic info on save.
     */
    private String visibilityType = "public";

    /**
     * Request code for the tag chooser; onActivityResult only acts on results carrying this code.
     */
    private int tagRequestCode = 1;

    /**
     * The tag delete popup. dismissTagPopup sets it back to null, so a new popup is built for
     * every tag tap.
     */
    private PopupWindow popupWindow;

    /**
     * Created on first use by showProgress and cleared to null by dismissProgress.
     */
    private Dialog progressDialog;

    /**
     * 1 means a new collection from local paths; any other value is treated as editing the
     * collection from the intent.
     */
    private int addMode = 1;

    /**
     * Set only in add mode; initViewByPath calls size() on it, so the "all_path" extra must be
     * present.
     */
    List<String> imagePaths;

    /**
     * Set only in edit mode, from the "collection" extra.
     */
    Collection collection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collection_pre);

        ButterKnife.bind(this);

        activity = this;

        initHeader();

        // A missing "add" extra gives 1, so the screen defaults to add mode.
        addMode = getIntent().getIntExtra("add", 1);

        if (addMode == 1) {
            imagePaths = getIntent().getStringArrayListExtra("all_path");
        } else {
            collection = (Collection) getIntent().getSerializableExtra("collection");
            // Taking the stored type lets a save without touching the dialog keep the collection's
            // existing visibility.
            this.visibilityType = collection.getBasic_info().getType();
        }

        ImageView organizerPortraitView = (ImageView) this.findViewById(R.id.collection_portrait);
        TextView organizerNameView = (TextView) this.findViewById(R.id.collection_organizer);
        // The header shows the signed-in user from Profile, not an owner read from the collection.
        ImageLoadUtils.loadFromUrl(organizerPortraitView, Profile.getUser().getImage());
        organizerNameView.setText(Profile.getUser().getName());

        collectionType = (TextView) this.findViewById(R.id.collection_type);
        setting.setOnClickListener(v -> showVisibilityDialog(v));


        // Must run after addMode and its data are set, because it branches on addMode and reads
        // imagePaths or collection.
        initViewByMode();
    }

    /**
     * The positive button selects public and the negative button selects private. If the dialog is
     * closed without a choice, visibilityType stays as it was.
     */
    private void showVisibilityDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否公开");
        builder.setMessage("如果你选择了否，你只可以在我的专辑中看到该专辑");

        builder.setPositiveButton("是", (dialog, which) -> onPublicChosen(dialog, which));
        builder.setNegativeButton("否", (dialog, which) -> onPrivateChosen(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onPublicChosen(DialogInterface dialog, int which) {
        Log.i(logTag, "公开");
        // The field and the label change together, so the label always matches what buildBasicInfo
        // will save.
        this.visibilityType = "public";
        this.collectionType.setText("- 公开");
    }

    private void onPrivateChosen(DialogInterface dialog, int which) {
        this.visibilityType = "private";
        this.collectionType.setText("- 不公开");
    }

    /**
     * In add mode a fresh CollectionBasic is filled in. In edit mode the collection's own basic
     * info object is changed in place. Tags are joined with a '#' before each name, read in child
     * order. Because tags are inserted at index 0, adding "art" and then "trip" gives "#trip#art".
     * Status is always set to "active".
     */
    private CollectionBasic buildBasicInfo() {
        CollectionBasic basicInfo;
        if (addMode == 1) {
            basicInfo = new CollectionBasic();
        } else {
            basicInfo = collection.getBasic_info();
        }

        if (inputComm.getText() != null) {
            basicInfo.setComment(inputComm.getText().toString());
        }

        // The last child of the tag layout is not a tag view, so it is skipped
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < autoTagLayout.getChildCount() - 1; i++) {
            View childAt = autoTagLayout.getChildAt(i);
            // Reads the EventTag that createTagView stored on each tag view.
            EventTag tag = (EventTag) childAt.getTag();
            sb.append("#").append(tag.getName());
        }
        // addTagsFromString splits this same '#' format back into tag views.
        basicInfo.setRole(sb.toString());
        basicInfo.setType(visibilityType);
        basicInfo.setStatus("active");

        return basicInfo;
    }

    /**
     * Only add mode sends local images. In any other mode a new empty list is returned, so the
     * save call gets no image paths.
     */
    private List<String> getImagePaths() {
        List<String> uploadImagePaths = new ArrayList<>();
        if (addMode == 1) {
            uploadImagePaths = imagePaths;
        }

        return uploadImagePaths;
    }

    @OnClick(R.id.collection_submit)
    public void saveBtnClick() {

        AsyncTask<CollectionBasic, Integer, Collection> asyncTask = new AsyncTask<CollectionBasic, Integer, Collection>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showProgress();
            }

            @SuppressLint("WrongThread")
            @Override
            protected Collection doInBackground(CollectionBasic... args) {
                // A null result is treated as failure: no tags are sent and onPostExecute shows
                // the failure toast.
                final Collection result = RestApiManager.saveCollection(getImagePaths(), args[0]);
                if (result != null) {
                    // autoTagLayout is a view, so its children are read on the UI thread, and each
                    // network call is then handed to the thread pool. onPostExecute does not wait
                    // for these tag requests.
                    runOnUiThread(() -> addTagsToCollection(result));
                }
                return result;
            }

            private void addTagsToCollection(Collection collection) {
                // More than one child means at least one tag sits before the trailing child.
                if (autoTagLayout.getChildCount() > 1) {
                    for (int i = 0; i < autoTagLayout.getChildCount() - 1; i++) {
                        View childAt = autoTagLayout.getChildAt(i);
                        final EventTag tag = (EventTag) childAt.getTag();
                        MyThreadPool.exec(() -> addTagToServer(tag, collection));
                    }
                }
            }

            private void addTagToServer(EventTag tag, final Collection collection) {
                // Links the tag by name to the saved collection's id, using the type string
                // "blog".
                RestApiManager.addTag(tag.getName(), collection.getBasic_info().getId(), "blog");
            }

            @Override
            protected void onPostExecute(Collection result) {
                super.onPostExecute(result);

                // Runs on both success and failure, so the progress dialog never stays up after
                // the task ends.
                dismissProgress();

                if (result != null) {
                    ToastUtil.shortShow("发布成功");
                    PointUtils.commonPointTips(activity, "post_blog", "发布即刻成功");
                    // The screen closes only on success; after a failure it stays open so the user
                    // can submit again.
                    finish();
                } else {
                    ToastUtil.shortShow("发布失败");
                }
            }
        };

        // buildBasicInfo runs here on the UI thread, before the task starts, because it reads the
        // EditText and the tag views.
        asyncTask.execute(buildBasicInfo());
    }

    @OnClick(R.id.tag_add)
    public void onTagAddClick(View v) {
        Intent intent = new Intent(this, TagChooseActivity.class);
        startActivityForResult(intent, tagRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes or with no data are ignored; resultCode is not checked.
        if (tagRequestCode == requestCode && data != null) {
            EventTag tag = (EventTag) data.getSerializableExtra("tag");
            // Inserting at index 0 keeps every tag ahead of the layout's final child and shows the
            // newest tag first.
            autoTagLayout.addView(createTagView(tag), 0);
        }
    }

    /**
     * The name label opens the delete popup, anchored to the whole tag layout. The EventTag is
     * stored on that layout, where buildBasicInfo and addTagsToCollection read it back.
     */
    private View createTagView(EventTag tag) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.search_tag, null);
        TextView nameView = (TextView) layout.findViewById(R.id.search_tag_tv);
        nameView.setText(tag.getName());
        nameView.setOnClickListener(v -> onTagItemClick(layout, v));
        layout.setTag(tag);
        return layout;
    }

    // 点击标签事件
    private void onTagItemClick(LinearLayout layout, View v) {
        showTagPopup(layout);
    }

    /**
     * dismissTagPopup always clears the field first, so the null check always passes and the
     * listener captures the current anchor. A click on any item removes that anchor from
     * autoTagLayout, whatever the position.
     */
    private void showTagPopup(View anchor) {
        dismissTagPopup();
        if (popupWindow == null) {
            String[] texts = {"删除"};
            popupWindow = DialogFactory.getListItemPupup(this, texts, new DialogFactory.MyPupupclicklistener() {

                @Override
                public void onClick(PopupWindow pop, int position) {
                    autoTagLayout.removeView(anchor);
                    dismissTagPopup();
                }
            });
        }
        popupWindow.showAsDropDown(anchor);
    }

    // 关闭正在显示的TAG PopupWindow
    private void dismissTagPopup() {
        // Clearing the reference, and not only dismissing, forces showTagPopup to build a new
        // popup bound to the next anchor.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    // 根据不同的操作模式来初始化view 1：添加  2: 更新
    private void initViewByMode() {
        if (addMode == 1) {
            initViewByPath();
        } else {
            initViewByCollect();
        }
    }

    protected void initViewByPath() {

        this.collectionType.setText("- 公开");

        ImageLoader loader = BaseViewAdapter.getImageLoader();
        if (imagePaths.size() > 0) {
            String p0 = imagePaths.get(0);
            pic1.setTag(p0);
            loader.displayImage("file://" + p0, pic1);

            if (imagePaths.size() == 1) {
                // With a single image the whole second section goes, along with pic4 and sect4.
                sect2.setVisibility(View.GONE);
                pic4.setVisibility(View.GONE);
                sect4.setVisibility(View.GONE);
            }
        }

        if (imagePaths.size() > 1) {
            String p1 = imagePaths.get(1);
            pic2.setTag(p1);
            loader.displayImage("file://" + p1, pic2);

            if (imagePaths.size() == 2) {
                pic3.setVisibility(View.GONE);
                pic4.setVisibility(View.GONE);
                sect4.setVisibility(View.GONE);
            }
        }

        if (imagePaths.size() > 2) {
            String p2 = imagePaths.get(2);
            pic3.setTag(p2);
            loader.displayImage("file://" + p2, pic3);

            if (imagePaths.size() == 3) {
                pic4.setVisibility(View.GONE);
                sect4.setVisibility(View.GONE);
            }
        }

        if (imagePaths.size() > 3) {
            String p3 = imagePaths.get(3);
            pic4.setTag(p3);
            loader.displayImage("file://" + p3, pic4);

            if (imagePaths.size() == 4) {
                sect4.setVisibility(View.GONE);
            }
        }

        if (imagePaths.size() > 4) {
            String p4 = imagePaths.get(4);
            pic5.setTag(p4);
            loader.displayImage("file://" + p4, pic5);

            if (imagePaths.size() == 5) {
                // With five images only the sixth slot is hidden.
                pic6.setVisibility(View.GONE);
            }
        }

        if (imagePaths.size() > 5) {
            String p5 = imagePaths.get(5);
            loader.displayImage("file://" + p5, pic6);
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        // Hides the keyboard for both input fields, so the preview opens without the soft keyboard
        // showing.
        imm.hideSoftInputFromWindow(inputRole.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(inputComm.getWindowToken(), 0);
    }

    /**
     * Splits on '#' and skips empty pieces such as the leading one. "#art#trip" gives "", "art"
     * and "trip", and inserting each at index 0 leaves trip first.
     */
    private void addTagsFromString(String rawTags) {
        if (StringUtils.isNotEmpty(rawTags)) {
            String[] tagStrings = rawTags.split("#");
            for (String tagString : tagStrings) {
                if (StringUtils.isNotEmpty(tagString)) {
                    autoTagLayout.addView(createTagView(new EventTag(tagString)), 0);
                }
            }
        }
    }

    protected void initViewByCollect() {
        // getType() must not be null here; any value other than "private" is shown as public.
        if (collection.getBasic_info().getType().equals("private")) {
            this.collectionType.setText("- 不公开");
        } else {
            this.collectionType.setText("- 公开");
        }
        addTagsFromString(collection.getBasic_info().getRole());
        ArrayList<CollectionPhoto> images = collection.getImages();
        if (images.size() > 0) {
            // Server images are addressed as IMAGE_SERVICE_URL plus each photo's path, and the
            // slot hiding follows the same count rules as initViewByPath.
            String path = Constant.IMAGE_SERVICE_URL + images.get(0).getPath();
            pic1.setTag(path);
            BaseViewAdapter.loadBitmap(pic1, path, null);
            if (images.size() == 1) {
                sect2.setVisibility(View.GONE);
                pic4.setVisibility(View.GONE);
                sect4.setVisibility(View.GONE);
            }
        }

        if (images.size() > 1) {
            String path = Constant.IMAGE_SERVICE_URL + images.get(1).getPath();
            pic2.setTag(path);
            BaseViewAdapter.loadBitmap(pic2, path, null);

            if (images.size() == 2) {
                pic3.setVisibility(View.GONE);
                pic4.setVisibility(View.GONE);
                sect4.setVisibility(View.GONE);
            }
        }

        if (images.size() > 2) {
            String path = Constant.IMAGE_SERVICE_URL + images.get(2).getPath();
            pic3.setTag(path);
            BaseViewAdapter.loadBitmap(pic3, path, null);

            if (images.size() == 3) {
                pic4.setVisibility(View.GONE);
                sect4.setVisibility(View.GONE);
            }
        }

        if (images.size() > 3) {
            String path = Constant.IMAGE_SERVICE_URL + images.get(3).getPath();
            pic4.setTag(path);
            BaseViewAdapter.loadBitmap(pic4, path, null);

            if (images.size() == 4) {
                sect4.setVisibility(View.GONE);
            }
        }

        if (images.size() > 4) {
            String path = Constant.IMAGE_SERVICE_URL + images.get(4).getPath();
            pic5.setTag(path);
            BaseViewAdapter.loadBitmap(pic5, path, null);

            if (images.size() == 5) {
                pic6.setVisibility(View.GONE);
            }
        }

        if (images.size() > 5) {
            String path = Constant.IMAGE_SERVICE_URL + images.get(5).getPath();
            BaseViewAdapter.loadBitmap(pic6, path, null);
        }

        // Null comment or role values leave the inputs at their layout defaults.
        if (collection.getBasic_info().getComment() != null) {
            inputComm.setText(collection.getBasic_info().getComment());
        }
        if (collection.getBasic_info().getRole() != null) {
            inputRole.setText(collection.getBasic_info().getRole());
        }
    }

    private void initHeader() {
        ImageView backView = (ImageView) findViewById(R.id.back);
        TextView headView = (TextView) findViewById(R.id.head);
        backView.setOnClickListener(v -> onBackClick(v));
        headView.setText("专辑预览");
    }

    /**
     * Hides the keyboard before finishing, so it does not stay on screen after the activity
     * closes.
     */
    private void onBackClick(View v) {
        Common.hideSoftInput(getApplicationContext(), inputComm.getWindowToken());
        finish();
    }

    /**
     * A second call while the dialog is showing does nothing, so overlapping calls do not stack
     * dialogs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = CommonDialog.ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared every time, so the next showProgress builds a new dialog. With no dialog
        // present, the call only sets the field to null.
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog that is still open while the save runs, so it does not outlive
        // this activity's window.
        dismissProgress();
    }
}
