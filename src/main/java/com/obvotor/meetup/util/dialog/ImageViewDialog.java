/*
 * Presents event photos as swipeable dialog pages, with a panel for the photo in view: a position
 * counter, its description, like, dislike and comment counts, and buttons to vote, comment or
 * close. refreshViews copies the current photo's data into the panel and into the liked, disliked
 * and count fields. It runs once at the end of onCreate and again on every page change, so those
 * fields track the page in view. The like and dislike buttons send a review through
 * RestApiManager; only on success do they update the fields, the icons and the matching entry of
 * AddEventPicActivity.imageList.
 */
package com.obvotor.meetup.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.AddEventPicActivity;
import com.obvotor.meetup.event.activity.PhotoCommentActivity;
import com.obvotor.meetup.event.adapter.ImageViewpagerAdapter;
import com.obvotor.meetup.model.ResourceReview;
import com.obvotor.meetup.model.photo;
import com.obvotor.meetup.util.Screen;

import java.util.ArrayList;
import java.util.List;

public class ImageViewDialog extends Dialog{

	private int currentIndex = 0;

	private Context context;
	private List<photo> photos;

	private TextView counterView;
	private ViewPager viewPager;
	List<View> pageViews;
	private EditText descriptionEdit;
	private Button submitButton;
	/**
	 * These counts and flags belong to the photo at currentIndex; refreshViews reloads them and
	 * the vote handlers change them in place.
	 */
	int unlikeCount = 0;
	int likeCount = 0;
	int commentCount = 0;
	TextView likeCountView;
	TextView unlikeCountView;
	TextView commentCountView;

	ImageView backButton;
	ImageView upButton;
	ImageView downButton;
	ImageView commentButton;
	TextView pageCounterView;

	/**
	 * Set in onCreate so the anonymous listeners can dismiss the dialog.
	 */
	ImageViewDialog selfDialog;
	
	boolean liked = false;
	boolean disliked = false;
	
	/**
	 * Must run after onCreate has looked up every view, since it writes to all of them.
	 */
	private void refreshViews() {
		photo currentPhoto = photos.get(currentIndex);
		ResourceReview review = currentPhoto.getReview();
		// A review result of 1 means liked and -1 means disliked; any other value, or no review at
		// all, clears both flags.
		if (review != null) {
			liked = review.getReview_result() == 1;
			disliked = review.getReview_result() == -1;
		}else {
			liked = disliked = false;
		}
		counterView.setText(currentIndex + 1 + "/" + photos.size());
		likeCount = currentPhoto.getLike_count();
		unlikeCount = currentPhoto.getUnlike_count();
		commentCount = currentPhoto.getComment_count();
		descriptionEdit.setText(currentPhoto.getDescription());
		// Only the uploader may edit. The user id is turned into text before comparing, so id 42
		// matches an upload_user_id of "42".
		if (("" + Profile.getUser().getId()).equals(currentPhoto.getUpload_user_id())) {
			descriptionEdit.setFocusable(true);
			descriptionEdit.setEnabled(true);
			descriptionEdit.setFocusableInTouchMode(true);
			// Tapping submit hides the soft keyboard and the button itself; focusing or tapping
			// the field shows the button again.
			submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
							.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					submitButton.setVisibility(View.GONE);
				}
			});
			descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						submitButton.setVisibility(View.VISIBLE);
					}else{
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
								.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});
			descriptionEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitButton.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// With focus switched off, the description cannot be typed into by anyone but its
			// uploader.
			descriptionEdit.setFocusableInTouchMode(false);
			descriptionEdit.setFocusable(false);
			descriptionEdit.setOnClickListener(null);
			submitButton.setVisibility(View.GONE);
		}
		likeCountView.setText(likeCount + " 赞");
		unlikeCountView.setText(unlikeCount + " 踩");
		commentCountView.setText(commentCount + " 评论");
		// The resource id is read from currentIndex at click time, so it follows the page shown
		// when the button is pressed.
		commentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PhotoCommentActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("resource_id", photos.get(currentIndex).getId());
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selfDialog.dismiss();
			}
		});
		
		if(liked){
			upButton.setImageResource(R.drawable.zan_on);
		}else{
			upButton.setImageResource(R.drawable.zan);
		}
		if(disliked){
			downButton.setImageResource(R.drawable.cai_on);
		}else{
			downButton.setImageResource(R.drawable.cai);
		}
		
		
		pageCounterView.setText(currentIndex + 1 + "/" + photos.size());
	}

	private View createPageView(photo photo) {
		return new PhotoItemView(context, photo).getItemView();
	}

	public ImageViewDialog(Context context, int theme, List<photo> photos, int currentIndex) {
		super(context, theme);
		this.context = context;
		this.photos = photos;
		this.currentIndex = currentIndex;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewpager);
		
		selfDialog = this;

		viewPager = (ViewPager) findViewById(R.id.image_viewpager);
		
		pageViews = new ArrayList<View>();

		for (int i =0; i < photos.size(); ++i ) {
			pageViews.add(createPageView(photos.get(i)));
		}

		ImageViewpagerAdapter adapter = new ImageViewpagerAdapter(pageViews);

		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(currentIndex);

		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		counterView = (TextView) findViewById(R.id.image_number_view);
		descriptionEdit  = (EditText) findViewById(R.id.photo_description);
		submitButton = (Button) findViewById(R.id.description_submit);
		likeCountView = (TextView) findViewById(R.id.photo_up_count);
		unlikeCountView = (TextView) findViewById(R.id.photo_down_count);
		commentCountView = (TextView) findViewById(R.id.photo_comment_count);
		backButton = (ImageView) findViewById(R.id.imageview_back);
		upButton = (ImageView) findViewById(R.id.photo_up);
		downButton = (ImageView) findViewById(R.id.photo_down);
		commentButton = (ImageView) findViewById(R.id.photo_comment);
		pageCounterView = (TextView) findViewById(R.id.image_number_view);
		// Like and dislike exclude each other, so liking is refused while the photo is disliked.
		// Pressing like again sends result 0 to clear the like; otherwise it sends 1.
		upButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(disliked){
					Toast.makeText(context.getApplicationContext(), "你已经踩过了，不能再赞了！", Toast.LENGTH_SHORT).show();
				}else{
					ResourceReview resourceReview = new ResourceReview();
					resourceReview.setResource_id(photos.get(currentIndex).getId());
					if(liked){
						resourceReview.setReview_result(0);
					}else{
						resourceReview.setReview_result(1);
					}
					resourceReview.setUser_id(Profile.getUser().getId());
					// The count, flag and icon change only when the call reports success; on
					// failure a toast appears and nothing else changes.
					boolean success = RestApiManager.reviewPhoto(resourceReview);
					if(success){
						if(liked){
							likeCount--;
							liked = false;
							upButton.setImageResource(R.drawable.zan);
						}else{
							likeCount++;
							liked = true;
							upButton.setImageResource(R.drawable.zan_on);
						}
						likeCountView.setText(likeCount + " 赞");
						// imageList is addressed with currentIndex, so it is expected to hold the
						// same photos in the same order as photos.
						AddEventPicActivity.imageList.get(currentIndex).setLike_count(likeCount);
						AddEventPicActivity.imageList.get(currentIndex).setReview(resourceReview);
					}else{
						Toast.makeText(context.getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Mirrors the like handler: refused while liked, it sends -1 to dislike or 0 to take a
		// dislike back.
		downButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(liked){
					Toast.makeText(context.getApplicationContext(), "你已经赞过了，不能再踩了！", Toast.LENGTH_SHORT).show();
				}else{
					ResourceReview resourceReview = new ResourceReview();
					resourceReview.setResource_id(photos.get(currentIndex).getId());
					if(disliked){
						resourceReview.setReview_result(0);
					}else{
						resourceReview.setReview_result(-1);
					}
					resourceReview.setUser_id(Profile.getUser().getId());
					boolean success = RestApiManager.reviewPhoto(resourceReview);
				if(success){
					downButton.setImageResource(R.drawable.cai_on);		
					if(disliked){
						unlikeCount--;
						disliked = false;
						downButton.setImageResource(R.drawable.cai);			
					}else{
						unlikeCount++;
						disliked = true;
						downButton.setImageResource(R.drawable.cai_on);	
					}
					unlikeCountView.setText(unlikeCount + " 踩");
					AddEventPicActivity.imageList.get(currentIndex).setUnlike_count(unlikeCount);
					AddEventPicActivity.imageList.get(currentIndex).setReview(resourceReview);
				}else{
					Toast.makeText(context.getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
				}
				}
			}
		});
		
		// Fills the panel for the starting photo. setCurrentItem ran before the listener was
		// attached, so no page-change callback has done this yet.
		refreshViews();
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The index is set before the refresh because refreshViews reads currentIndex.
			currentIndex = arg0;
			refreshViews();
		}

	}

	/**
	 * Inflates one page and tags its ImageView with the photo path; only rootView is placed in the
	 * pager.
	 */
	class PhotoItemView extends View {
		View rootView;

		private photo photo;


		public PhotoItemView(Context context, photo photo) {
			super(context);

			this.photo = photo;

			initItem();
		}

		public View getItemView() {
			return rootView;
		}

		private void initItem() {
			rootView = getLayoutInflater().inflate(R.layout.image_view_dialog, null);

			ImageView view = (ImageView)rootView.findViewById(R.id.event_image_view);

			view.setLayoutParams(new LinearLayout.LayoutParams(Screen.getScreenWidth(rootView.getContext()), FrameLayout.LayoutParams.MATCH_PARENT));

			view.setTag(photo.getPath());
		}
	}

}
