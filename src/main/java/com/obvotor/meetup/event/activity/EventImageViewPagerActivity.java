/*
 * Shows a swipeable pager of the photos in the static imageList, opening at curPostion, with a
 * shared footer for the photo on screen. The caller must fill imageList and set curPostion before
 * starting the activity, because onCreate reads both. onCreate builds one page per photo and wires
 * the like and dislike buttons; each page change stores the new index in curPostion and calls
 * updateView. updateView reloads the counter, description, counts and icons for that photo and
 * rebinds the listeners that depend on it. Successful votes update the local counters and copy the
 * result into AddEventPicActivity.imageList at the same index.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.ImageViewpagerAdapter;
import com.obvotor.meetup.model.ResourceReview;
import com.obvotor.meetup.model.photo;
import com.obvotor.meetup.util.Screen;

import java.util.ArrayList;
import java.util.List;

public class EventImageViewPagerActivity extends Activity {
    private ViewPager viewPager;
    /**
     * Static and shared across launches; onCreate needs it non-null, and every lookup indexes it
     * with curPostion.
     */
    public static List<photo> imageList;
    private Context context;
    /**
     * Static, so it keeps its value between launches; the page-change listener rewrites it on each
     * selection.
     */
    public static int curPostion = 0;

    List<View> pageViews;
    private TextView pageNumberView;
    EditText descriptionEdit;
    Button descriptionSubmit;
    TextView upCountView, downCountView, commentCountView;
    ImageView backView, upView, downView, commentView;
    /**
     * Counters for the photo currently shown: updateView reloads them from that photo and the vote
     * handlers change them after a successful request.
     */
    int unlikeCount = 0, likeCount = 0, commentCount = 0;
    boolean liked = false;
    boolean disliked = false;
    TextView pageIndicatorView;

    /**
     * Reads everything from imageList.get(curPostion). The click listeners are set again on every
     * call and replace the earlier ones, so each closure sees the photo that is now on screen.
     */
    private void updateView() {
        final photo photo = imageList.get(curPostion);

        ResourceReview review = photo.getReview();
        if (review != null) {
            // A review_result of 1 means liked and -1 means disliked; any other value, such as 0
            // after a vote is withdrawn, leaves both flags false.
            liked = review.getReview_result() == 1;
            disliked = review.getReview_result() == -1;
        } else {
            liked = false;
            disliked = false;
        }

        // The index is zero-based, so the third of five photos (curPostion 2) shows "3/5".
        pageNumberView.setText((curPostion + 1) + "/" + imageList.size());
        likeCount = photo.getLike_count();
        unlikeCount = photo.getUnlike_count();
        commentCount = photo.getComment_count();
        descriptionEdit.setText(photo.getDescription());
        // The id is joined with "" so it can be compared as a String with upload_user_id.
        final String currentUserId = Profile.getUser().getId() + "";

        // Only the uploader of the photo may edit its description; for anyone else the field is
        // made read-only.
        if (currentUserId.equals(photo.getUpload_user_id())) {  // 自己图片则可更改
            descriptionEdit.setFocusable(true);
            descriptionEdit.setEnabled(true);
            descriptionEdit.setFocusableInTouchMode(true);
            //隐藏光标
            descriptionSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    descriptionEdit.clearFocus();
                    descriptionEdit.setCursorVisible(false);
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    descriptionSubmit.setVisibility(View.GONE);
                    // The request runs on a new thread, and both outcomes are posted to handler so
                    // the Toast and the model update run on the UI thread; the photo's description
                    // changes only when imageDesc returns true.
                    new Thread() {
                        @Override
                        public void run() {
                            if (RestApiManager.imageDesc(photo.getId(), descriptionEdit.getText().toString())) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                        // The text is read again when the Runnable runs, so it is
                                        // whatever the field holds at that moment.
                                        photo.setDescription(descriptionEdit.getText().toString());
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }.start();
                }
            });
            // Gaining focus shows the submit button and the cursor; losing focus hides the soft
            // keyboard.
            descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        descriptionSubmit.setVisibility(View.VISIBLE);
                        descriptionEdit.setCursorVisible(true);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            descriptionEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    descriptionEdit.setCursorVisible(true);
                    descriptionSubmit.setVisibility(View.VISIBLE);
                }
            });
        } else {
            descriptionEdit.setFocusableInTouchMode(false);
            descriptionEdit.setFocusable(false);
            descriptionEdit.setOnClickListener(null);
            descriptionSubmit.setVisibility(View.GONE);
        }
        upCountView.setText(likeCount + " 赞");
        downCountView.setText(unlikeCount + " 踩");
        commentCountView.setText(commentCount + " 评论");

        // Reads the photo id when the click happens and passes it to PhotoCommentActivity under
        // "resource_id".
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PhotoCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("resource_id", imageList.get(curPostion).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The icon follows the liked flag set above, so switching pages resets it to the new
        // photo's state.
        if (liked) {
            upView.setImageResource(R.drawable.zan_on);
        } else {
            upView.setImageResource(R.drawable.zan);
        }

        if (disliked) {
            downView.setImageResource(R.drawable.cai_on);
        } else {
            downView.setImageResource(R.drawable.cai);
        }


        // pageIndicatorView is found with the same id as pageNumberView, so this call and the
        // earlier one set the same view.
        pageIndicatorView.setText((curPostion + 1) + "/" + imageList.size());
    }

    /**
     * Returns the inflated root view, not the PhotoPageView object itself.
     */
    private View createPageView(final photo photo) {
        PhotoPageView pageView = new PhotoPageView(context, photo);
        return pageView.getView();
    }

    /**
     * Used only to inflate and hold a page layout for one photo; getView hands the layout to the
     * pager.
     */
    class PhotoPageView extends View {
        private photo photo;
        View rootView;

        public PhotoPageView(Context context, photo photo) {
            super(context);
            this.photo = photo;
            initView();
        }

        public View getView() {
            return rootView;
        }

        /**
         * Makes the image as wide as the screen and stores the photo path as the view's tag; no
         * image content is set here.
         */
        private void initView() {
            rootView = getLayoutInflater().inflate(R.layout.image_view_dialog, null);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.event_image_view);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(Screen.getScreenWidth(rootView.getContext()), LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setTag(photo.getPath());
        }

    }

    /**
     * Created when the activity instance is built on the main thread, so posted Runnables run on
     * the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewpager);
        context = this;
        viewPager = (ViewPager) findViewById(R.id.image_viewpager);

        // Builds every page up front, one for each photo, in list order.
        pageViews = new ArrayList<View>();
        for (int i = 0; i < imageList.size(); i++) {
            pageViews.add(createPageView(imageList.get(i)));
        }

        ImageViewpagerAdapter pagerAdapter = new ImageViewpagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // The listener is registered after the initial page is set, so updateView is called
        // directly at the end of onCreate for the first photo.
        viewPager.setCurrentItem(curPostion);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        pageNumberView = (TextView) findViewById(R.id.image_number_view);
        descriptionEdit = (EditText) findViewById(R.id.photo_description);
        descriptionSubmit = (Button) findViewById(R.id.description_submit);
        upCountView = (TextView) findViewById(R.id.photo_up_count);
        downCountView = (TextView) findViewById(R.id.photo_down_count);
        commentCountView = (TextView) findViewById(R.id.photo_comment_count);
        backView = (ImageView) findViewById(R.id.imageview_back);
        upView = (ImageView) findViewById(R.id.photo_up);
        downView = (ImageView) findViewById(R.id.photo_down);
        commentView = (ImageView) findViewById(R.id.photo_comment);

        pageIndicatorView = (TextView) findViewById(R.id.image_number_view);

        // Toggles a like. It is refused while a dislike is active. It sends result 0 to withdraw
        // an existing like and 1 to add one. For example, with likeCount 4 and no like, it sends
        // 1, and on success the count becomes 5 and liked becomes true.
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disliked) {
                    Toast.makeText(context.getApplicationContext(), "你已经踩过了，不能再赞了！", Toast.LENGTH_SHORT).show();
                } else {
                    ResourceReview review = new ResourceReview();
                    review.setResource_id(imageList.get(curPostion).getId());
                    if (liked) {
                        review.setReview_result(0);
                    } else {
                        review.setReview_result(1);
                    }
                    review.setUser_id(Profile.getUser().getId());
                    // Local state and the icon change only when reviewPhoto reports success;
                    // otherwise a failure toast appears.
                    if (RestApiManager.reviewPhoto(review)) {
                        if (liked) {
                            likeCount--;
                            liked = false;
                            upView.setImageResource(R.drawable.zan);
                        } else {
                            likeCount++;
                            liked = true;
                            upView.setImageResource(R.drawable.zan_on);
                        }
                        upCountView.setText(likeCount + " 赞");

                        // Copies the new count and review into AddEventPicActivity.imageList at
                        // the current index.
                        AddEventPicActivity.imageList.get(curPostion).setLike_count(likeCount);
                        AddEventPicActivity.imageList.get(curPostion).setReview(review);
                    } else {
                        Toast.makeText(context.getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Mirror of the like handler: refused while liked; sends 0 to withdraw a dislike or -1 to
        // add one, then adjusts unlikeCount by one.
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liked) {
                    Toast.makeText(context.getApplicationContext(), "你已经赞过了，不能再踩了！", Toast.LENGTH_SHORT).show();
                } else {
                    ResourceReview review = new ResourceReview();
                    review.setResource_id(imageList.get(curPostion).getId());
                    if (disliked) {
                        review.setReview_result(0);
                    } else {
                        review.setReview_result(-1);
                    }
                    review.setUser_id(Profile.getUser().getId());
                    if (RestApiManager.reviewPhoto(review)) {
                        // The icon set here is replaced at once by the branch below.
                        downView.setImageResource(R.drawable.cai_on);
                        if (disliked) {
                            unlikeCount--;
                            disliked = false;
                            downView.setImageResource(R.drawable.cai);
                        } else {
                            unlikeCount++;
                            disliked = true;
                            downView.setImageResource(R.drawable.cai_on);
                        }
                        downCountView.setText(unlikeCount + " 踩");

                        AddEventPicActivity.imageList.get(curPostion).setUnlike_count(unlikeCount);
                        AddEventPicActivity.imageList.get(curPostion).setReview(review);
                    } else {
                        Toast.makeText(context.getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        updateView();
    }

    /**
     * Only page selection matters; scroll callbacks are ignored.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Saved in the static field so updateView and the click handlers read the selected
            // photo.
            curPostion = position;
            updateView();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
