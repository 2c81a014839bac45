/*
 * Shows a paged, refreshable feed of collections in a ListView, one row per blog entry. exeTask
 * fetches page 0 in an AsyncTask, replaces collectionsResponse and re-attaches the adapter, while
 * loadMore fetches the next page on a thread pool and merges new, de-duplicated entries through
 * the Handler before notifying the list. getView binds each row from the shared
 * collectionsResponse: image pager with dot indicators, recommended-event pager, tags, expandable
 * text, author info and like/comment/share/more actions. Inflated rows are kept in cellViews so
 * releaseImage and reloadImage can drop and rebuild every row's image pager.
 */
package com.obvotor.meetup.collection.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.activity.CollectionCommentsActivity;
import com.obvotor.meetup.collection.activity.CollectionPreViewActivity;
import com.obvotor.meetup.collection.activity.TagCollectionActivity;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.BlogReviewModel;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.CollectionPhoto;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.ReportRequest;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.dialog.CollectionImageViewDialog;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;
import com.obvotor.meetup.util.view.ViewUtil;
import com.obvotor.meetup.util.view.expandabletextview.ExpandableTextView;
import com.obvotor.meetup.webview.EbayWebview;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

/**
 * Row click handlers find their Collection through a position stored in the clicked view's tag, so
 * they read collectionsResponse as it is when tapped.
 */
public class CollectionGridViewNewAdapter extends BaseViewAdapter {

	private Activity activity;
	/**
	 * Current feed; null means zero rows. exeTask replaces it and loadNextPage appends to it.
	 */
	private Collections collectionsResponse;
	/**
	 * Index of the last page merged; reset to 0 by every refresh and raised only when a next page
	 * returns at least one blog.
	 */
	private int page = 0;
	/**
	 * Page size for every request; the limit constructor or setLimit override it, but setLimit
	 * only affects requests made after it.
	 */
	private int pageSize = 10;
	/**
	 * Bound to the thread that constructs the adapter; loadNextPage posts its merge and notify
	 * through it so the list data changes on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Expanded/collapsed state keyed by row position, handed to ExpandableTextView so a recycled
	 * row shows the state of its current position.
	 */
	private final SparseBooleanArray collapsedStatus = new SparseBooleanArray();
	private String visibility = "public";
	private int filter = 0;
	private Context context;
	/**
	 * Lets the AsyncTask in exeTask pass the adapter itself, since this inside the task refers to
	 * the task.
	 */
	private CollectionGridViewNewAdapter self;
	private Loading loading;
	/**
	 * Passed on unchanged to the comments screen as the "who" extra.
	 */
	private int whoType;
	private ListView listView;
	/**
	 * Each row view inflated by getView, added once at inflation and never removed; reloadImage
	 * and releaseImage walk this list.
	 */
	private List<View> cellViews = new ArrayList<View>();

	/**
	 * The imageLoader and isFirst arguments are not kept. The first fetch starts at once, so the
	 * adapter must be built where AsyncTask.execute may be called, the UI thread.
	 */
	public CollectionGridViewNewAdapter(Activity activity, ListView collectionList, ImageLoader imageLoader,
			String visibility, boolean isFirst, Loading loading, int filter, int whoType) {
		this.activity = activity;
		this.listView = collectionList;
		this.context = collectionList.getContext();
		self = this;
		this.loading = loading;
		this.visibility = visibility;
		this.filter = filter;
		this.whoType = whoType;
		this.exeTask();
	}

	/**
	 * Same as the other constructor, but pageSize is set before exeTask so the first request
	 * already uses the given limit.
	 */
	public CollectionGridViewNewAdapter(Activity activity, ListView collectionList, ImageLoader imageLoader,
			String visibility, boolean isFirst, Loading loading, int filter, int whoType, int limit) {
		this.activity = activity;
		this.listView = collectionList;
		this.context = collectionList.getContext();
		self = this;
		this.loading = loading;
		this.visibility = visibility;
		this.filter = filter;
		this.whoType = whoType;

		this.pageSize = limit;

		this.exeTask();
	}

	/**
	 * Rebuilds each tracked row's image pager from the Collection stored in its tag, undoing
	 * releaseImage.
	 */
	public void reloadImage() {
		for (int i = 0; i < cellViews.size(); i++) {
			View view = cellViews.get(i);
			Collection model = (Collection) view.getTag();
			bindImagePager(view, model);
		}

	}

	/**
	 * Empties every tracked row's image pager and detaches its adapter so the page views and their
	 * images are no longer held by the pager.
	 */
	public void releaseImage() {
		for (int i = 0; i < cellViews.size(); i++) {
			View view = cellViews.get(i);
			ViewPager pagerImage = (ViewPager) view.findViewById(R.id.image_viewPager);
			pagerImage.removeAllViews();
			pagerImage.setAdapter(null);
		}
	}

	/**
	 * Refreshes from page 0. On success the adapter is set on the list again rather than notified,
	 * which rebinds every visible row; otherwise the rows are cleared and the loading view shows
	 * an error with a retry that calls exeTask again.
	 */
	public void exeTask() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loading != null) {
					loading.loading("加载中");
				}
			}

			// Kept here until onPostExecute, so the list never sees its rows change unannounced.
			private Collections fetched;

			@Override
			protected Void doInBackground(Void... params) {

				// The result is kept in the task field and only published in onPostExecute on the
				// UI thread.
				fetched = RestApiManager.getCollections(0, pageSize, visibility, filter);
				// On a null or empty result onPostExecute is held back by 500 ms before the error
				// is shown.
				if (fetched == null || fetched.getCount() < 1) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Replaces any pages merged earlier; resetting page makes the next loadMore
				// request page 1.
				collectionsResponse = fetched;
				page = 0;
				// Success is judged by the response's own count, not by the size of its blog list.
				if (collectionsResponse != null && collectionsResponse.getCount() >= 1) {
					listView.setAdapter(self);
				} else {
					// With a null or empty response getCount returns 0, so this notify clears the
					// list.
					self.notifyDataSetChanged();
					if (loading != null) {
						loading.loadingError("无更多即刻，请点击刷新", () -> this.retry());
					}
				}
			}
			private void retry() {
				exeTask();
			}
		};
		task.execute();
	}

	public void recycle(int startRaw, int endRaw) {

	}

	public void setLimit(int limit) {
		this.pageSize = limit;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Null-safe: no response or no blog list gives 0 rows.
	 */
	@Override
	public int getCount() {
		if (collectionsResponse == null || collectionsResponse.getBlogs() == null) {
			return 0;
		}
		return collectionsResponse.getBlogs().size();
	}

	@Override
	public Object getItem(int position) {
		if (collectionsResponse == null || collectionsResponse.getBlogs() == null) {
			return null;
		}
		return collectionsResponse.getBlogs().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebuilds a row's image pager from scratch, since the row view may be recycled from another
	 * collection. No images hides the pager; otherwise one page per image, one dot per image and a
	 * "current/total" counter are built. currentPosition is a one-element array so the lambdas and
	 * listener can write it while it stays effectively final.
	 */
	private void bindImagePager(View convertView, final Collection model) {

		ViewPager pagerImage = (ViewPager) convertView.findViewById(R.id.image_viewPager);
		TextView pageNum = (TextView) convertView.findViewById(R.id.viewPager_num);
		LinearLayout imageNumLayout = (LinearLayout) convertView.findViewById(R.id.point_ll);
		// Removing the old pages and adapter first means the getAdapter() == null check below
		// passes on every bind.
		pagerImage.removeAllViews();
		pagerImage.setAdapter(null);
		final int[] currentPosition = { 0 };
		if (model == null || model.getImages() == null || model.getImages().size() == 0) {
			pagerImage.setVisibility(View.GONE);
		} else {
			pagerImage.setVisibility(View.VISIBLE);
			int len = model.getImages().size();
			final List<View> viewList = new ArrayList<View>(len);
			for (int i = 0; i < len; i++) {
				final CollectionPhoto photo = model.getImages().get(i);
				LinearLayout viewPagerItem = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.private_pager_item, null);
				ImageView eventImageView = (ImageView) viewPagerItem.findViewById(R.id.event_image);
				// Pages show the 200x200 thumbnail built by buildImageUrl, not the full image.
				String imageUrl = buildImageUrl(photo.getPath());
				getImageLoader().displayImage(imageUrl, eventImageView);
				viewList.add(viewPagerItem);

				/**
				 * 为每个ViewpagerItem 添加点击事件，用来打开预览界面
				 */
				viewPagerItem.setTag(i);
				viewPagerItem.setOnClickListener(new View.OnClickListener() {
					Dialog dialog;

					@Override
					public void onClick(View v) {
						// With no additional URL a tap opens the full-screen image dialog at the
						// tapped image; otherwise a signed billLogin request is sent and the URL
						// opens in EbayWebview.
						String url = model.getBasic_info().getAdditional_url();
						if (url == null || url.equals("")) {
							int index = (Integer) v.getTag();
							dialog = new CollectionImageViewDialog(context, R.style.ImageViewDialog,
									model.getImages(), index);
							dialog.closeOptionsMenu();
							dialog.show();
						} else {

							String token = Profile.getUser().getToken();
							String time = String.valueOf(System.currentTimeMillis());
							// Signature is the MD5 of token, platform "android", the millisecond
							// timestamp and a fixed salt, concatenated in that order; the same
							// time value is sent in BillLogin.
							String sign = MD5Utils.md5(token + "android" + time + "YOUR_SIGNING_SALT");

							BillLogin billLogin = new BillLogin(token, "android", time, sign);

							// The result of billLogin is not checked; the web view opens either
							// way.
							RestApiManager.billLogin(billLogin);

							Intent intent = new Intent(context, EbayWebview.class);
							intent.putExtra("webview_url", url);
							intent.putExtra("webview_name", "详情");
							// Uses the raw path of the first image, not a thumbnail URL.
							intent.putExtra("webview_image_url", model.getImages().get(0).getPath());
							intent.putExtra("webview_desc", model.getBasic_info().getComment());

							intent.putExtra("webview_role", model.getBasic_info().getRole());

							context.startActivity(intent);
						}
					}
				});
			}

			imageNumLayout.removeAllViews();
			for (int i = 0; i < len; i++) {
				final View view = new View(context);
				// Dots are 8 dp squares; the 10 side margins are raw pixels, not dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Screen.dip2px(context, 8),
						Screen.dip2px(context, 8));
				params.leftMargin = 10;
				params.rightMargin = 10;
				view.setLayoutParams(params);
				// Only the first dot starts selected, matching setCurrentItem(0) below.
				if (i == 0) {
					view.setBackgroundResource(R.drawable.collect_viewpager_selected);
				} else {
					view.setBackgroundResource(R.drawable.collect_viewpager_unselected);
				}
				imageNumLayout.addView(view);
				view.setTag(i);
				// Tapping a dot jumps the pager to the index stored in its tag.
				view.setOnClickListener((v) -> selectPage(currentPosition, pagerImage, v));
			}

			// The counter is 1-based, so three images start as "1/3".
			pageNum.setText(String.format(Locale.CHINA, "%d/%d", 1, len));

			ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int position) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Highlights only the dot at the selected position; the null checks cover a
					// dot row with fewer children than pages.
					for (int i = 0; i < len; i++) {
						if (position == i) {
							View view = imageNumLayout.getChildAt(i);
							if (view != null) {
								view.setBackgroundResource(R.drawable.collect_viewpager_selected);
							}
						} else {
							View view = imageNumLayout.getChildAt(i);
							if (view != null) {
								view.setBackgroundResource(R.drawable.collect_viewpager_unselected);
							}
						}
					}
					currentPosition[0] = position;
					// Position 2 of 3 images shows "3/3".
					pageNum.setText(String.format(Locale.CHINA, "%d/%d", position + 1, len));
				}
			};

			if (pagerImage.getAdapter() == null) {
				pagerImage.setAdapter(new PagerAdapter() {

					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						// instantiateItem returns the page view itself, so identity comparison is
						// enough.
						return arg0 == arg1;
					}

					@Override
					public int getCount() {
						return viewList.size();

					}

					@Override
					public void destroyItem(ViewGroup container, int position, Object object) {
						container.removeView(viewList.get(position));
					}

					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						container.addView(viewList.get(position));
						return viewList.get(position);
					}
				});
				// The pager view is reused across rows, so old listeners are cleared before adding
				// this row's listener; otherwise another row's dots and counter would also change.
				pagerImage.clearOnPageChangeListeners();
				pagerImage.addOnPageChangeListener(onPageChangeListener);
				pagerImage.setCurrentItem(0);
			}
		}
	}

	/**
	 * Stores the tapped dot's index and moves the pager there; onPageSelected then updates dots
	 * and counter.
	 */
	private static void selectPage(int[] currentPosition, ViewPager pagerImage, View v) {
		currentPosition[0] = (int) v.getTag();
		pagerImage.setCurrentItem(currentPosition[0]);
	}

	/**
	 * Shows the collection's events in a pager, hidden when there are none. The 20 dp side padding
	 * and 10 dp page margin let neighbouring pages show at the edges, and up to three pages on
	 * each side stay created.
	 */
	private void bindRecommEvents(View convertView, final Collection model) {
		ViewPager pagerRecommEvent = (ViewPager) convertView.findViewById(R.id.recomm_event_viewPager);
		if (model.getEvents() == null || model.getEvents().size() == 0) {
			pagerRecommEvent.setVisibility(View.GONE);
		} else {

			pagerRecommEvent.setVisibility(View.VISIBLE);
			pagerRecommEvent.setPadding(Screen.dip2px(context, 20), 0, Screen.dip2px(context, 20), 0);
			pagerRecommEvent.setPageMargin(Screen.dip2px(context, 10));
			pagerRecommEvent.setAdapter(new CollectionEventPagerAdapter(context, model.getEvents()));
			pagerRecommEvent.setOffscreenPageLimit(3);
		}
	}

	/**
	 * Splits the tag string on '#' and adds one clickable tag view per non-empty piece. For
	 * "#food#travel" the split gives "", "food", "travel", so "#food" and "#travel" are shown.
	 */
	private void bindTags(AutoLinefeedLayout tagsLayout, String tags) {
		tagsLayout.removeAllViews();
		if (StringUtils.isNotEmpty(tags)) {
			String[] tagArray = tags.split("#");
			for (String tag : tagArray) {
				if (StringUtils.isNotEmpty(tag)) {
					LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
							R.layout.collect_tag, null);
					tagsLayout.addView(tagLayout);

					TextView tagTextView = (TextView) tagLayout.findViewById(R.id.collect_tag_tv);

					tagTextView.setText(String.format("#%s", tag));

					tagTextView.setOnClickListener((v) -> openTag(tag, v));
				}
			}
		}
	}

	/**
	 * NEW_TASK is added because the context comes from the ListView and may not be an Activity.
	 */
	private void openTag(String tag, View v) {
		Intent intent = new Intent(context, TagCollectionActivity.class);
		intent.putExtra("tagName", tag);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Binds one row. Any exception while binding is logged and the view is returned as far as it
	 * got bound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			final Collection model = collectionsResponse.getBlogs().get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.collection_cell_new, null);
				// The tag is set again below for recycled views; reloadImage reads this Collection
				// back from the tag.
				convertView.setTag(model);
				cellViews.add(convertView);
			}

			convertView.setTag(model);

			this.bindImagePager(convertView, model);
			this.bindRecommEvents(convertView, model);

			ExpandableTextView textContentView = (ExpandableTextView) convertView.findViewById(R.id.etv);

			// Placeholder text is set first and replaced only when the comment is non-empty, so a
			// recycled row never keeps the previous row's text.
			textContentView.setText("楼主什么也没说", collapsedStatus, position);

			if (StringUtils.isNotEmpty(model.getBasic_info().getComment())) {
				textContentView.setText(model.getBasic_info().getComment(), collapsedStatus, position);
			}
			// Expanding or collapsing changes the row height, so the list's height is recomputed.
			textContentView.setOnExpandStateChangeListener(
					(textView, isExpanded, pos) -> onExpandStateChanged(textView, isExpanded, pos));

			ImageView vIcon = (ImageView) convertView.findViewById(R.id.v);
			// The badge depends on the uploader's level name; any other level or no level clears
			// the icon so a recycled row loses its old badge.
			if (model.getUpload_user().getLevel() != null && "大v".equals(model.getUpload_user().getLevel().getName())) {
				vIcon.setBackgroundResource(R.drawable.big_v);
			} else if (model.getUpload_user().getLevel() != null
					&& "小v".equals(model.getUpload_user().getLevel().getName())) {
				vIcon.setBackgroundResource(R.drawable.small_v);
			} else {
				vIcon.setBackgroundDrawable(null);
			}

			ImageView commentImageView = (ImageView) convertView.findViewById(R.id.collection_comment);
			commentImageView.setOnClickListener((v) -> openComments(model, v));

			TextView commentTextView = (TextView) convertView.findViewById(R.id.collection_comment_tv);
			commentTextView.setText(String.valueOf(model.getComment_count()));

			AutoLinefeedLayout tagsLayout = (AutoLinefeedLayout) convertView.findViewById(R.id.tags_ll);

			bindTags(tagsLayout, model.getBasic_info().getRole());

			ImageView portraitImageView = (ImageView) convertView.findViewById(R.id.collection_portrait);
			String imagePath = model.getUpload_user().getImage();

			final String imageUrl;
			// Relative portrait paths are prefixed with the image service URL; a path starting
			// with "http" is used as is, and a blank path loads nothing.
			if (imagePath != null && imagePath.trim().length() != 0) {
				if (!imagePath.startsWith("http")) {
					imageUrl = Constant.IMAGE_SERVICE_URL + imagePath;
				} else {
					imageUrl = imagePath;
				}

				loadBitmap(portraitImageView, imageUrl, null);

			}


			// The uploader id in the tag is read back by openUserProfile.
			portraitImageView.setTag(model.getUpload_user().getId());
			portraitImageView.setOnClickListener((v) -> openUserProfile(v));

			TextView organizerTextView = (TextView) convertView.findViewById(R.id.collection_organizer);
			organizerTextView.setText(model.getUpload_user().getName());

			TextView likeTextView = (TextView) convertView.findViewById(R.id.collection_up_tv);
			likeTextView.setText(String.valueOf(model.getLike_count()));

			ImageView likeImageView = (ImageView) convertView.findViewById(R.id.collection_up);
			likeImageView.setVisibility(View.VISIBLE);
			// Only a review result of 1 counts as liked.
			if (model.getReview() != null && model.getReview().getReview_result() == 1) {
				likeImageView.setImageResource(R.drawable.collect_like_up);
			} else {
				likeImageView.setImageResource(R.drawable.collect_like);
			}
			// Like, share and more read this position back from the tag to find their collection.
			likeImageView.setTag(position);
			likeImageView.setOnClickListener((v) -> toggleLike(likeTextView, v));

			ImageView shareImageView = (ImageView) convertView.findViewById(R.id.collection_share);
			shareImageView.setTag(position);
			shareImageView.setOnClickListener((v) -> shareCollection(v));

			ImageView moreImageView = (ImageView) convertView.findViewById(R.id.collection_more);
			moreImageView.setTag(position);
			moreImageView.setOnClickListener((v) -> showMoreMenu(model, v));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * The arguments are unused; only the list height is recomputed.
	 */
	private void onExpandStateChanged(TextView textView, boolean isExpanded, int position) {
		ViewUtil.setListViewHeightBasedOnChildren(listView, 0);
	}

	private void openComments(final Collection model, View v) {
		Intent intent = new Intent(context, CollectionCommentsActivity.class);
		intent.putExtra("collection_id", model.getBasic_info().getId());
		// The whole current feed is passed to the comments screen along with the selected id.
		intent.putExtra("collections", collectionsResponse);
		intent.putExtra("who", whoType);
		context.startActivity(intent);
	}

	private void openUserProfile(View v) {
		int uid = (int) v.getTag();
		// Opens the profile screen through an implicit intent by action name rather than by class.
		Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
		intent.putExtra("user_id", uid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Toggles the like state: no review or result 0 becomes a like, result 1 becomes an unlike.
	 * The icon, count text and local model update right away, regardless of the server response.
	 * With 5 likes and no review a tap shows 6 and stores result 1; a second tap shows 5 and
	 * stores result 0. Any other result value does nothing.
	 */
	private void toggleLike(TextView likeTextView, View v) {
		Log.i("即刻主页面适配器", "like collection");
		BlogReviewModel reviewModel = new BlogReviewModel();
		int position = (int) v.getTag();
		Collection collection = this.collectionsResponse.getBlogs().get(position);
		reviewModel.setBlog_item_id(collection.getBasic_info().getId());
		reviewModel.setUser_id(Profile.getUser().getId());

		if (collection.getReview() == null) {

			reviewModel.setReview_result(1);

			RestApiManager.reviewCollection(reviewModel);

			ImageView likeImageView = (ImageView) v;
			likeImageView.setImageResource(R.drawable.collect_like_up);
			likeTextView.setText(String.valueOf(collection.getLike_count() + 1));
			collection.setReview(reviewModel);
			collection.setLike_count(collection.getLike_count() + 1);

		} else if (collection.getReview().getReview_result() == 0) {

			reviewModel.setReview_result(1);

			RestApiManager.reviewCollection(reviewModel);

			ImageView likeImageView = (ImageView) v;
			likeImageView.setImageResource(R.drawable.collect_like_up);
			likeTextView.setText(String.valueOf(collection.getLike_count() + 1));
			collection.setReview(reviewModel);
			collection.setLike_count(collection.getLike_count() + 1);
		} else if (collection.getReview().getReview_result() == 1) {

			reviewModel.setReview_result(0);

			RestApiManager.reviewCollection(reviewModel);

			ImageView likeImageView = (ImageView) v;
			likeImageView.setImageResource(R.drawable.collect_like);
			likeTextView.setText(String.valueOf(collection.getLike_count() - 1));
			collection.setReview(reviewModel);
			collection.setLike_count(collection.getLike_count() - 1);
		}
	}

	private void shareCollection(View v) {
		Log.i("即刻主页面适配器", "share collection");
		int position = (int) v.getTag();
		Collection collection = this.collectionsResponse.getBlogs().get(position);
		this.shareToThirdParty(collection);
	}

	private void showMoreMenu(final Collection model, View v) {

		// The uploader sees delete and edit; anyone else sees only report.
		if (Profile.getUser().getId() != model.getUpload_user().getId()) {
			final int position = (int) v.getTag();
			this.showReportMenu(position);

		} else {
			final int position = (int) v.getTag();
			this.showOwnerMenu(position);
		}

	}

	private void showOwnerMenu(final int position) {

		String[] list = { "删除", "编辑" };

		PopupWindow popupWindow = DialogFactory.getommonListPupup(this.context, list, "请选择操作", "取消",
				new DialogFactory.MyPupupclicklistener() {
					@Override
					public void onClick(PopupWindow popupWindow, int code) {
						popupWindow.dismiss();
						// Codes follow the order of the list above: 0 deletes, 1 edits.
						if (code == 0) {
							deleteCollection(position);
						} else if (code == 1) {
							editCollection(position);
						}

					}
				});

		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		// The window is dimmed to half opacity while the popup is open; the dismiss listener
		// restores it to fully opaque.
		setWindowAlpha(0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});

	}

	private void showReportMenu(final int position) {

		String[] list = { "举报" };

		PopupWindow popupWindow = DialogFactory.getommonListPupup(this.context, list, "请选择操作", "取消",
				new DialogFactory.MyPupupclicklistener() {
					@Override
					public void onClick(PopupWindow popupWindow, int code) {
						popupWindow.dismiss();

						if (code == 0) {
							reportCollection(position);
						}
					}
				});

		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		setWindowAlpha(0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});

	}

	private void editCollection(int position) {
		Log.i("即刻主页面适配器", "edit collection");
		Collection model = this.collectionsResponse.getBlogs().get(position);
		Intent intent = new Intent(context, CollectionPreViewActivity.class);
		intent.putExtra("collection", model);
		// Opens the preview screen with the existing collection and "add" set to 0.
		intent.putExtra("add", 0);
		context.startActivity(intent);
	}

	/**
	 * Asks for confirmation first. A successful delete reloads the feed from page 0 through
	 * exeTask, which drops any later pages loaded so far; a failed one only shows a toast.
	 */
	private void deleteCollection(int position) {
		Log.i("即刻主页面适配器", "delete collection");
		final Collection collection = this.collectionsResponse.getBlogs().get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("即刻主页面适配器", "删除collection:" + collection.getBasic_info().getId());

				if (RestApiManager.deleteCollection(collection.getBasic_info().getId())) {
					exeTask();
				} else {
					Toast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void reportCollection(final int position) {

		final String[] reports = { "色情", "欺诈骗钱", "广告骚扰", "敏感信息" };

		PopupWindow popupWindow = DialogFactory.getReportPupup(this.context, reports,
				new DialogFactory.MyPupupclicklistener() {
					@Override
					public void onClick(PopupWindow popupWindow, int code) {
						ReportRequest request = new ReportRequest();
						// The popup's code indexes reports, so it must lie within that array.
						request.setObject_id(collectionsResponse.getBlogs().get(position).getBasic_info().getId());
						request.setObject_type("blog");
						request.setUser_id(Profile.getUser().getId());
						request.setReason(reports[code]);
						if (RestApiManager.report(request)) {
							Toast.makeText(CollectionGridViewNewAdapter.this.activity.getWindow().getContext(), "举报成功",
									Toast.LENGTH_SHORT).show();
							// The popup closes only after a successful report; on failure it stays
							// open so another reason can be picked.
							popupWindow.dismiss();
						} else {
							Toast.makeText(CollectionGridViewNewAdapter.this.activity.getWindow().getContext(), "举报失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		setWindowAlpha(0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	/**
	 * Changes the alpha of the whole activity window, which the three popups use to dim and
	 * restore the screen.
	 */
	private void setWindowAlpha(float alpha) {
		// 设置窗口透明度
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		attributes.alpha = alpha;
		activity.getWindow().setAttributes(attributes);

	}

	private String buildImageUrl(String path) {
		// Every ".jpg" becomes "-200x200.jpg", so "a/b.jpg" gives IMAGE_SERVICE_URL +
		// "a/b-200x200.jpg"; paths without ".jpg" are only prefixed.
		path = path.replace(".jpg", "-200x200.jpg");
		return Constant.IMAGE_SERVICE_URL + path;
	}

	/**
	 * 加载获取更多
	 */
	public void loadMore() {
		// Fetches the next page on the thread pool, not the UI thread.
		MyThreadPool.exec(() -> this.loadNextPage());
	}

	private void loadNextPage() {
		// This local shadows the field; the request is for the page after the last merged one.
		Collections collectionsResponse = RestApiManager.getCollections(page + 1, pageSize, visibility, filter);
		if (collectionsResponse != null && collectionsResponse.getBlogs() != null
				&& collectionsResponse.getBlogs().size() > 0) {
			// page is raised on the worker thread before the merge is posted; an empty or failed
			// page leaves page unchanged, so the next loadMore asks for the same page again.
			page++;
			// The merge runs on the Handler thread, and with no feed yet the page becomes the
			// whole feed.
			handler.post(() -> {
				if (this.collectionsResponse == null) {
					this.collectionsResponse = collectionsResponse;
				} else {
					this.addCollections(collectionsResponse.getBlogs());
				}
			});
		}

		// Posted after the merge, so the handler queue runs the merge before the list is notified;
		// it also runs on failure so the load-more footer stops.
		handler.post(() -> this.finishLoadMore());
	}

	private void finishLoadMore() {
		// Only an XListView has a load-more footer to stop; a plain ListView is just notified.
		if (this.listView instanceof XListView) {
			// 完成加载更多
			((XListView) this.listView).stopLoadMore();
		}
		CollectionGridViewNewAdapter.this.notifyDataSetChanged();

	}

	private void addCollections(List<Collection> collections) {
		for (Collection collection : collections) {
			this.addCollection(collection);
		}
	}

	/**
	 * Appends a collection unless one with the same basic_info id is already present, so
	 * overlapping pages never produce duplicate rows. The check scans the whole feed for each new
	 * item.
	 */
	private void addCollection(Collection collection) {
		boolean exists = false;
		for (Collection old : this.collectionsResponse.getBlogs()) {
			if (old.getBasic_info().getId() == collection.getBasic_info().getId()) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			this.collectionsResponse.getBlogs().add(collection);
		}

	}

	/**
	 * 外部分享
	 */
	private void shareToThirdParty(Collection model) {
		// Title is the comment, or a default text when there is none; comments over 100 characters
		// are cut by Utils.substring with "UTF-8" plus "...", falling back to another fixed title
		// if that throws. The link is the additional URL, or the share URL plus pathInfo.
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// For blog id 42 and user 7 this gives "42.html?&u=7&from=singlemessage&isappinstalled=1".
		String pathInfo = model.getBasic_info().getId() + ".html?&u=" + Profile.getUser().getId()
				+ "&from=singlemessage&isappinstalled=1";

		String title = null;
		if (model.getBasic_info().getComment() == null || model.getBasic_info().getComment().isEmpty()) {
			title = "快来看看我的呼啦圈专辑";
		} else {
			title = model.getBasic_info().getComment();
			try {
				if (title != null && title.length() > 100) {
					title = Utils.substring(title, 100, "UTF-8") + "...";
				}
			} catch (Exception e) {
				Log.v("即刻主页面适配器", "Convert to UTF-8 error!!");
				title = "点击查看精彩即刻！";
			}
		}
		oks.setTitle(title);
		String cUrl = model.getBasic_info().getAdditional_url();
		if (cUrl == null || "".equals(cUrl)) {
			cUrl = Constant.EVENT_COLLECTION_SHARE_URL + pathInfo;
		}
		oks.setTitleUrl(cUrl);
		oks.setText("发送自App呼啦圈");

		String imagePath = null;
		if (null != model.getImages() && model.getImages().size() > 0) {
			imagePath = model.getImages().get(0).getPath();
		}
		if (imagePath != null && !imagePath.isEmpty()) {
			Log.v("Share Collection", imagePath);
			String url = Constant.IMAGE_SERVICE_URL + imagePath;
			// The shared image comes from the disc cache entry of the full image URL, not the
			// 200x200 thumbnail the pager loads.
			oks.setImagePath(getImageLoader().getDiscCache().get(url).getPath());
		}

		oks.setUrl(cUrl);
		oks.setSite(this.context.getString(R.string.app_name));
		oks.setSiteUrl(Constant.EVENT_QUICK_SHARE_URL + pathInfo);
		oks.show(this.context);
	}

	public Collections getCollectionsResponse() {
		return collectionsResponse;
	}

	/**
	 * Replaces the feed without notifying the list; the caller must call notifyDataSetChanged.
	 */
	public void setCollectionsResponse(Collections collectionsResponse) {
		this.collectionsResponse = collectionsResponse;
	}
}
