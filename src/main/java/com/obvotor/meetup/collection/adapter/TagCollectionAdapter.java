/*
 * Shows collections for one tag in a staggered grid, fetched one page at a time, and builds each
 * cell: an image carousel with dots and a counter, a pager of linked events, an expandable
 * comment, tag chips, the uploader's portrait and badge, and like, share, comment and menu
 * buttons. startLoading replaces any running CollectionsLoadTask. The task reads page, limit and
 * tagName in the background, appends the results to collectionList, advances page and notifies the
 * grid. refreshData and clearData reset paging and empty the list, while nextPage keeps them.
 * Click handlers find their item through a position or id stored in the view's tag, or through the
 * captured collection.
 */
package com.obvotor.meetup.collection.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.ToastUtil;
import com.obvotor.meetup.util.dialog.CollectionImageViewDialog;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;
import com.obvotor.meetup.util.view.expandabletextview.ExpandableTextView;
import com.obvotor.meetup.webview.EbayWebview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TagCollectionAdapter extends BaseViewAdapter {

	/**
	 * page is the index of the next page to request. It starts at 0, and showCollections adds one
	 * after each non-empty result. limit is the page size sent with each request.
	 */
	private int page = 0;
	private int limit = 10;
	private Loading loading;
	private List<Collection> collectionList = new ArrayList<Collection>();
	private PullToRefreshStaggeredGridView listView;
	private Activity activity;
	private String tagName;
	/**
	 * The only task startLoading treats as current. It is replaced on every load.
	 */
	private CollectionsLoadTask loadTask = null;
	public AsyncTask task;
	/**
	 * Shared by all rows and passed to ExpandableTextView.setText together with each row's
	 * position.
	 */
	private final SparseBooleanArray collapsedStatus = new SparseBooleanArray();
	public TagCollectionAdapter(Activity activity,PullToRefreshStaggeredGridView listView,
			Loading loading,String tagName) {
		this.loading = loading;
		this.activity = activity;
		this.tagName=tagName;
		this.listView = listView;
	}

	/**
	 * A running task is cancelled, which may interrupt its thread, before a new one starts. A
	 * cancelled AsyncTask gets onCancelled instead of onPostExecute, so its rows are never
	 * appended. A task that already finished is not cancelled, so cancel has no effect on it.
	 */
	private void startLoading() {
		if(loadTask!=null&&!loadTask.isCancelled()){
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new CollectionsLoadTask(this);
		loadTask.execute();
	}
	
	/**
	 * Resets paging and empties the list before loading, so results start again at page 0 instead
	 * of being appended to old rows.
	 */
	public void refreshData(){
		this.page = 0;
		this.limit = 10;
		collectionList.clear();
		startLoading();
	}
	
	/**
	 * Requests whatever page holds now. After an empty result page was not advanced, so the same
	 * page is requested again.
	 */
	public void nextPage(){
		startLoading();
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public List<Collection> getCollectionList() {
		return collectionList;
	}

	/**
	 * Replaces the list reference. The load task appends to whatever getCollectionList returns
	 * when it completes.
	 */
	public void setCollectionList(List<Collection> collectionList) {
		this.collectionList = collectionList;
	}
	
	/**
	 * Same reset as refreshData, but no load is started.
	 */
	public void clearData(){
		collectionList.clear();
		page = 0;
		limit = 10;
	}
	
	/**
	 * Rebuilds the carousel of a possibly recycled cell. It makes one inflated page per image,
	 * loaded through the 200x200 URL from buildImageUrl, plus one dot per image. Items with no
	 * images hide the pager and return before the dots and counter are touched.
	 */
	private void bindImages(View view,final Collection collection){
		ViewPager viewpage = (ViewPager) view.findViewById(R.id.image_viewPager);
		final TextView number = (TextView) view.findViewById(R.id.viewPager_num);
		final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.point_ll);
		viewpage.removeAllViews();
		viewpage.setAdapter(null);
		
		// A one-element array, so the dot lambdas and the page listener can share and update the
		// current index.
		final int currentPosition[] = {0};
		if(collection==null||collection.getImages()==null||collection.getImages().size()==0){
			viewpage.setVisibility(View.GONE);
			return;
		}else{
			viewpage.setVisibility(View.VISIBLE);
		}
		  // 根据文章中图片的多少来决定轮播图中图片的多少
		final int count = collection.getImages().size();
		final List<LinearLayout> list = new ArrayList<LinearLayout>(count);
		int temp = 0;
		for (temp=0;temp<count;temp++) {
			CollectionPhoto image=collection.getImages().get(temp);
			LinearLayout layout=(LinearLayout) LayoutInflater.from(activity).inflate(R.layout.private_pager_item, null);
			ImageView imageView=(ImageView) layout.findViewById(R.id.event_image);
			String uri = buildImageUrl(image.getPath());
			BaseViewAdapter.getImageLoader().displayImage(uri, imageView);
			list.add(layout);
			// The image index goes in the tag, so the click handler can open the viewer at that
			// image.
			layout.setTag(temp);
			layout.setOnClickListener(new View.OnClickListener() {
				Dialog dialog;
				@Override
				public void onClick(View v) {
					String url=collection.getBasic_info().getAdditional_url();
					// With no additional URL, a tap opens the full-screen viewer at the tapped
					// image. Otherwise it runs billLogin first and then opens the link in the web
					// view.
					if(url==null||url.equals("")){
						int position = (Integer) v.getTag();
						dialog=new CollectionImageViewDialog(activity, R.style.ImageViewDialog, collection.getImages(), position);
						dialog.closeOptionsMenu();
						dialog.show();
					}else{
						String userToken = Profile.getUser().getToken();
						String timestamp = String.valueOf(System.currentTimeMillis());

						// MD5 of the token, the platform string, the timestamp and a fixed suffix,
						// in that order. The same token, platform and timestamp travel with it in
						// BillLogin.
						String signature = MD5Utils.md5(userToken+"android"+timestamp+"YOUR_SIGN_SALT");

						BillLogin billLogin = new BillLogin(userToken,"android",timestamp,signature);
						RestApiManager.billLogin(billLogin);

						Intent i=new Intent(activity,EbayWebview.class);
						i.putExtra("webview_url", url);
						i.putExtra("webview_name", "详情");
						// The early return above guarantees at least one image here, so index 0
						// exists.
						i.putExtra("webview_image_url", collection.getImages().get(0).getPath());
						i.putExtra("webview_desc", collection.getBasic_info().getComment());
						i.putExtra("webview_role", collection.getBasic_info().getRole());
						activity.startActivity(i);
					}
				}
			});
		}
		linearLayout.removeAllViews();
		for(int k=0;k<count;k++){
			View viewPoint = new View(activity);
			// Each dot is 8dp square. The margins are raw pixels. Only the first dot starts
			// selected, to match item 0, which setCurrentItem(0) below shows.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Screen.dip2px(activity, 8.0f), Screen.dip2px(activity, 8.0f));   
			layoutParams.leftMargin=10;
			layoutParams.rightMargin=10;
			viewPoint.setLayoutParams(layoutParams);
			if(k==0){
				viewPoint.setBackgroundResource(R.drawable.collect_viewpager_selected);
			}else{
				viewPoint.setBackgroundResource(R.drawable.collect_viewpager_unselected);
			}
			linearLayout.addView(viewPoint);
			viewPoint.setTag(k);
			// A tapped dot jumps the pager to the index stored in that dot's tag.
			viewPoint.setOnClickListener(v-> selectImagePage(currentPosition, viewpage, v));
		}
		// The counter starts at the first page. For example, 3 images show "1/3".
		number.setText(String.format(Locale.CHINA, "%d/%d", 1,count));
		ViewPager.OnPageChangeListener li=new  ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Repaints every dot and the counter. For example, selecting position 2 of 4
				// highlights the third dot and shows "3/4".
				for(int i=0;i<count;i++){
					if(position==i){
						View point=linearLayout.getChildAt(i);
						if(point!=null){
							point.setBackgroundResource(R.drawable.collect_viewpager_selected);
						}	
					}else{
						View point=linearLayout.getChildAt(i);
						if(point!=null){
							point.setBackgroundResource(R.drawable.collect_viewpager_unselected);
						}	
					}
				}
				currentPosition[0] =position;
				number.setText(String.format(Locale.CHINA, "%d/%d", position+1,count));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		// setAdapter(null) above makes this branch run on every bind.
		if (viewpage.getAdapter() == null) {
			// The prebuilt layouts serve as their own page keys, so isViewFromObject compares
			// identity. destroyItem only detaches a page, and it stays in list for when it comes
			// back into view.
			viewpage.setAdapter(new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return list.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
										Object object) {
					container.removeView(list.get(position));
				}

				@Override
				public Object instantiateItem(ViewGroup viewGroup,
											  int position) {
					viewGroup.addView(list.get(position));
					return list.get(position);
				}
			});
			// Drops the listener from an earlier bind of this recycled cell, so the old closures'
			// dots and counter don't also update.
			viewpage.clearOnPageChangeListeners();
			viewpage.addOnPageChangeListener(li);
			viewpage.setCurrentItem(0);
		}
	}
	/**
	 * Stores the tapped dot's index in the shared holder before switching pages. The holder is the
	 * same array the page listener updates.
	 */
	private static void selectImagePage(int currentPosition[], ViewPager viewpage, View view) {
		// set the image position you want to switch to.
		currentPosition[0] =(int) view.getTag();
		viewpage.setCurrentItem(currentPosition[0]);
	}

	/**
	 * Hides the pager when there are no events. Otherwise it insets the pages 20dp on each side
	 * with a 10dp gap between them, and keeps up to three pages on either side of the current one
	 * alive.
	 */
	private void bindEvents(View view,final Collection collection){
		ViewPager viewpage = (ViewPager) view.findViewById(R.id.recomm_event_viewPager);
		if(collection.getEvents()==null||collection.getEvents().size()==0){
			viewpage.setVisibility(View.GONE);
		}else{
			viewpage.setVisibility(View.VISIBLE);
	        viewpage.setPadding(Screen.dip2px(activity, 20), 0, Screen.dip2px(activity, 20), 0);
	        viewpage.setPageMargin(Screen.dip2px(activity, 10));
	        viewpage.setAdapter(new CollectionEventPagerAdapter(activity,collection.getEvents()));	
	        viewpage.setOffscreenPageLimit(3);
		}
	}

	/**
	 * Clears the old chips, then adds one chip per non-empty piece between '#' signs. For example,
	 * "#food#travel" splits into "", "food" and "travel", which gives two chips.
	 */
	private void bindTags(AutoLinefeedLayout autoLinefeedLayout, String tags){
		autoLinefeedLayout.removeAllViews();
		if(StringUtils.isNotEmpty(tags)){
			String [] arrTags=tags.split("#");
			for(final String tag:arrTags){
				if(StringUtils.isNotEmpty(tag)){
					LinearLayout linearLayout=(LinearLayout) LayoutInflater.from(activity).inflate(R.layout.collect_tag, null);
					autoLinefeedLayout.addView(linearLayout);
					TextView textView=(TextView) linearLayout.findViewById(R.id.collect_tag_tv);
					textView.setText(tag);
					textView.setOnClickListener(view-> openTagPage(tag, view));
				}
			}
		}
	}

	/**
	 * Opens another tag page for the tapped tag, with FLAG_ACTIVITY_NEW_TASK set.
	 */
	private void openTagPage(String tag, View view) {
		Intent i=new Intent(activity,TagCollectionActivity.class);
		i.putExtra("tagName", tag);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	/**
	 * Inserts "-200x200" before every ".jpg" and prefixes the image service URL. For example,
	 * "a/b.jpg" becomes IMAGE_SERVICE_URL + "a/b-200x200.jpg". Paths without ".jpg" are only
	 * prefixed.
	 */
	private String buildImageUrl(String path){

		path = path.replace(".jpg", "-200x200.jpg");

		return Constant.IMAGE_SERVICE_URL+path;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the row position.
		return position;
	}

	/**
	 * Every step of binding sits inside one try. An exception is printed, and the view is returned
	 * with whatever was bound before it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try 
		{
			final Collection collection = collectionList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.collection_cell_new, null);
				convertView.setTag(collection);
			}
			// Set on every call, because a recycled view still carries the tag of the row it
			// showed before.
			convertView.setTag(collection);

			//bind images
			bindImages(convertView, collection);

			//bind events
			bindEvents(convertView,collection);
			
			ExpandableTextView etv = (ExpandableTextView) convertView.findViewById(R.id.etv);
			// Shows the default text first and replaces it only when the comment is non-empty.
			etv.setText("楼主什么也没说", collapsedStatus, position);
			if (StringUtils.isNotEmpty(collection.getBasic_info().getComment())){
				etv.setText(collection.getBasic_info().getComment(), collapsedStatus, position);
			}
			
			//bind V logo
			ImageView v_iv = (ImageView)convertView.findViewById(R.id.v);
			// Chooses the badge by level name. In the last case the background is cleared, so a
			// recycled view doesn't keep the badge of an earlier row.
			if(collection.getUpload_user().getLevel()!=null && "大v".equals(collection.getUpload_user().getLevel().getName())){
				v_iv.setBackgroundResource(R.drawable.big_v);
			}
			else if(collection.getUpload_user().getLevel()!=null && "小v".equals(collection.getUpload_user().getLevel().getName())){
				v_iv.setBackgroundResource(R.drawable.small_v);
			}
			else{
				v_iv.setBackgroundDrawable(null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.collection_comment);
			iv.setOnClickListener(v-> openComments(collection, v));

			TextView tv = (TextView) convertView.findViewById(R.id.collection_comment_tv);
			tv.setText(String.valueOf(collection.getComment_count()));

			AutoLinefeedLayout tagsLayout = (AutoLinefeedLayout) convertView.findViewById(R.id.tags_ll);
			bindTags(tagsLayout, collection.getBasic_info().getRole());

			ImageView portraitIM = (ImageView) convertView.findViewById(R.id.collection_portrait);
			String portraitURL = collection.getUpload_user().getImage();
			// An empty or blank portrait path loads nothing. A path not starting with "http" is
			// treated as relative and gets the image service prefix.
			if (portraitURL != null && portraitURL.trim().length() != 0) {
				if(!portraitURL.startsWith("http")) {
					portraitURL = Constant.IMAGE_SERVICE_URL+portraitURL;
				}
				loadBitmap(portraitIM, portraitURL, null);
			}

			// openUserProfile reads the uploader's id back from this tag.
			portraitIM.setTag(collection.getUpload_user().getId());
			portraitIM.setOnClickListener(v-> openUserProfile(v));

			TextView userNameTV = (TextView) convertView.findViewById(R.id.collection_organizer);
			userNameTV.setText(collection.getUpload_user().getName());

			final TextView thumbsup_tv = (TextView) convertView.findViewById(R.id.collection_up_tv);
			thumbsup_tv.setText(String.valueOf(collection.getLike_count()));
			final ImageView thumbsup_im = (ImageView) convertView.findViewById(R.id.collection_up);
			thumbsup_im.setVisibility(View.VISIBLE);
			// A review_result of 1 counts as liked and shows the filled icon. No review, or any
			// other value, shows the plain icon.
			if (collection.getReview()!=null && collection.getReview().getReview_result()==1) {
				thumbsup_im.setImageResource(R.drawable.collect_like_up);
			}else{
				thumbsup_im.setImageResource(R.drawable.collect_like);
			}
			// The position goes in the tag, so toggleLike looks up the item at click time.
			thumbsup_im.setTag(position);
			thumbsup_im.setOnClickListener(v-> toggleLike(thumbsup_tv, v));

			final ImageView share_im = (ImageView) convertView.findViewById(R.id.collection_share);
			share_im.setTag(position);
			share_im.setOnClickListener(v-> onShareClick(v));
			
			ImageView more_im = (ImageView) convertView.findViewById(R.id.collection_more);
			more_im.setTag(position);
			more_im.setOnClickListener(v-> onMoreClick(collection, v));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Opens the comments screen with this collection's id.
	 */
	private void openComments(Collection collection, View v) {
		Intent intent = new Intent(activity, CollectionCommentsActivity.class);
		intent.putExtra("collection_id", collection.getBasic_info().getId());
		intent.putExtra("who", 4);
		activity.startActivity(intent);
	}

	/**
	 * Starts the profile screen through an action string, with the user id taken from the
	 * portrait's tag.
	 */
	private void openUserProfile(View v) {
		int userId = (Integer) v.getTag();
		Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
		intent.putExtra("user_id", userId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Works as a toggle. With no review or a result of 0 it sends a like (1). With a result of 1
	 * it sends an unlike (0). Icon, counter and model are all updated so the next tap sees the new
	 * state. For example, a count of 5 with no review shows 6 and stores result 1, and a second
	 * tap sends 0 and shows 5. Any other stored result does nothing.
	 */
	private void toggleLike(TextView textView, View view) {
		Log.i("TagCollectionAdapter", "like collection");
		BlogReviewModel blogReviewModel = new BlogReviewModel(); //消息点赞/点踩 model;
		int position=(Integer)view.getTag();
		Collection collection = collectionList.get(position);
		blogReviewModel.setBlog_item_id(collection.getBasic_info().getId());
		blogReviewModel.setUser_id(Profile.getUser().getId());
		
		if(collection.getReview()==null){
			blogReviewModel.setReview_result(1);
			RestApiManager.reviewCollection(blogReviewModel);
			((ImageView)view).setImageResource(R.drawable.collect_like_up);
			textView.setText(String.valueOf(collection.getLike_count()+1));
			
			collection.setReview(blogReviewModel);
			collection.setLike_count(collection.getLike_count()+1);
		}else{	
			if(collection.getReview().getReview_result()==0){
				blogReviewModel.setReview_result(1);
				RestApiManager.reviewCollection(blogReviewModel);
				((ImageView)view).setImageResource(R.drawable.collect_like_up);
				textView.setText(String.valueOf(collection.getLike_count()+1));
				
				collection.setReview(blogReviewModel);
				collection.setLike_count(collection.getLike_count()+1);
			}else{
				if(collection.getReview().getReview_result()==1){
					blogReviewModel.setReview_result(0);
					RestApiManager.reviewCollection(blogReviewModel);
					((ImageView)view).setImageResource(R.drawable.collect_like);
					textView.setText(String.valueOf(collection.getLike_count()-1));
					
					collection.setReview(blogReviewModel);
					collection.setLike_count(collection.getLike_count()-1);
				}
			}
		}	
	}

	/**
	 * The position comes from the tag set in getView.
	 */
	private void onShareClick(View v) {
		Log.i("TagCollectionAdapter", "share collection");
		int position=(Integer)v.getTag();
		Collection collection=collectionList.get(position);
		shareCollection(collection);
	}
	/**
	 * The current user owns the collection when their id matches the uploader's, and gets delete
	 * and edit. Anyone else gets report. The tag holds the row position.
	 */
	private void onMoreClick(Collection collection,View v){
		
		if(Profile.getUser().getId()!=collection.getUpload_user().getId()){
			showReportMenu((int)v.getTag());
		}else{
			showOwnerMenu((int)v.getTag());
		}
	}
	/**
	 * The title is the comment, or a default, cut to 100 by Utils.substring with "..." added. If
	 * that throws, a fixed fallback title is used. The link is the additional URL, or the share
	 * URL plus param. For example, id 42 and user 7 give
	 * "42.html?&u=7&from=singlemessage&isappinstalled=1".
	 */
	private void shareCollection(Collection collection){
		OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 
        
        String param = collection.getBasic_info().getId()+".html"+"?&u="+Profile.getUser().getId()+"&from=singlemessage&isappinstalled=1";

		String shareTitle ="快来看看我的呼啦圈专辑";
		if(collection.getBasic_info().getComment()!=null&&!collection.getBasic_info().getComment().isEmpty()){
			shareTitle = collection.getBasic_info().getComment();
		}
		if (shareTitle != null) {
			try {
				int limit = 100;
				if (shareTitle.length() > limit) {
					shareTitle = Utils.substring(shareTitle, limit, "UTF-8");
					shareTitle = shareTitle + "...";
				}
			} catch (Exception e) {
				Log.v("TagCollectionAdapter", "Convert to UTF-8 error!!");
				shareTitle = "点击查看精彩即刻！";
			}
		}
        oks.setTitle(shareTitle);

        String shareUrl=collection.getBasic_info().getAdditional_url();

        if((shareUrl==null)||("".equals(shareUrl))){
			shareUrl = Constant.EVENT_COLLECTION_SHARE_URL+param;
		}

        oks.setTitleUrl(shareUrl);
        oks.setText("发送自App呼啦圈");

        String photo=null;
		if(collection.getImages()!=null&&collection.getImages().size()>0){
			photo=collection.getImages().get(0).getPath();
		}
        if (photo != null && !photo.isEmpty()) {
			Log.v("Share Collection", photo);

			String uri = Constant.IMAGE_SERVICE_URL  + photo;
			// Looks up the disk cache under the full-size URL, not the 200x200 one buildImageUrl
			// produces.
			oks.setImagePath(getImageLoader().getDiscCache().get(uri).getPath());
		}
        oks.setUrl(shareUrl);

        oks.setSite(activity.getString(R.string.app_name));

        oks.setSiteUrl(Constant.EVENT_QUICK_SHARE_URL+param);

		oks.show(activity);		
	}
	/**
	 * Item 0 deletes and item 1 edits. The window is dimmed to half opacity while the popup shows
	 * and restored on dismiss.
	 */
	private void showOwnerMenu(final int position) {
		String[] items = {"删除", "编辑"};
		PopupWindow popupWindow = DialogFactory.getommonListPupup(
				activity, items, "请选择操作", "取消",
				new DialogFactory.MyPupupclicklistener() {

					@Override
					public void onClick(PopupWindow pw, int i) {
						pw.dismiss();
						switch (i) {
							case 0:
								deleteCollection(position);
								break;
							case 1:
								editCollection(position);
								break;
						}
					}
				});
		popupWindow.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

		setWindowAlpha(0.5f);
		popupWindow.setOnDismissListener(() -> setWindowAlpha(1));
	}

	/**
	 * Only one item, report. Dimming and restoring work as in showOwnerMenu.
	 */
	private void showReportMenu(final int position){
		String[] items = {"举报"};
		PopupWindow popupWindow = DialogFactory.getommonListPupup(
				activity, items, "请选择操作", "取消",
				new DialogFactory.MyPupupclicklistener() {

					@Override
					public void onClick(PopupWindow pw, int i) {
						pw.dismiss();
						switch (i) {
							case 0:
								reportCollection(position);
								break;
						}
					}
				});
		popupWindow.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

		setWindowAlpha(0.5f);
		popupWindow.setOnDismissListener(() -> setWindowAlpha(1));
	}

	private void editCollection(int position) {
		Log.i("TagCollectionAdapter", "edit collection");
		Collection c = collectionList.get(position);
		Intent i=new Intent(activity,CollectionPreViewActivity.class);
		i.putExtra("collection",c);
		i.putExtra("add", 0);//编辑专辑
		activity.startActivity(i);
	}


	/**
	 * Asks for confirmation first. The collection object is captured instead of the position, so
	 * confirmDelete removes that object even if the list has shifted by then.
	 */
	private void deleteCollection(int position) {
		Log.i("TagCollectionAdapter", "delete collection");
		final Collection collection = collectionList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定", (dialog, which) -> confirmDelete(collection, dialog, which));
		builder.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));
		builder.create().show();
	}

	/**
	 * Removes the row by object and refreshes only when deleteCollection returns true. Otherwise
	 * it shows a long toast.
	 */
	private void confirmDelete(Collection collection, DialogInterface dialog, int which) {
		Log.i("TagCollectionAdapter", "删除collection:"+collection.getBasic_info().getId());
		if(RestApiManager.deleteCollection(collection.getBasic_info().getId())){
			collectionList.remove(collection);
			this.notifyDataSetChanged();
		}else{
			Toast.makeText(activity, "删除失败！", Toast.LENGTH_LONG).show();
		}
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();

	}

	/**
	 * The reason text is the entry at the tapped index of reasons, sent with object type "blog"
	 * and the current user's id. The popup closes only on success, so after a failure the user can
	 * pick again.
	 */
	private void reportCollection(final int position) {
		final String[] reasons = {"色情","欺诈骗钱","广告骚扰","敏感信息"};
		PopupWindow pw = DialogFactory.getReportPupup(activity, reasons,
				new DialogFactory.MyPupupclicklistener() {

					@Override
					public void onClick(final PopupWindow popup, int reasonIndex) {
						ReportRequest rr = new ReportRequest();
						Collection collection = collectionList.get(position);
						rr.setObject_id(collection.getBasic_info().getId());
						rr.setObject_type("blog");
						rr.setUser_id(Profile.getUser().getId());
						rr.setReason(reasons[reasonIndex]);
						Boolean isSuccess = RestApiManager.report(rr);
						if(isSuccess){
							ToastUtil.shortShow("举报成功");
							popup.dismiss();
						}else{
							ToastUtil.shortShow("举报失败");
						}
					}
				});
		pw.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		setWindowAlpha(0.5f);
		pw.setOnDismissListener(() -> restoreWindowAlpha());
	}
	
	private void restoreWindowAlpha() {
		setWindowAlpha(1.0f);
		
	}

	/**
	 * Changes the alpha of the whole activity window. The menus use 0.5 while shown and 1 on
	 * dismiss.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);		
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Holds the adapter weakly, so a pending task doesn't keep it or its activity reachable. Every
	 * callback returns early once the adapter is gone.
	 */
	static class CollectionsLoadTask extends AsyncTask<Void, Void, Collections> {

		private WeakReference<TagCollectionAdapter> adapterRef;
		
		CollectionsLoadTask(TagCollectionAdapter adapter) {
			adapterRef = new WeakReference<>(adapter);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TagCollectionAdapter adapter = adapterRef.get();
			// Runs on the UI thread and shows the loading indicator before the fetch starts.
			if (adapter != null && adapter.loading != null) {
				adapter.loading.loading("加载中");
			}
		}

		@Override
		protected Collections doInBackground(Void... param) {
			return fetchCollections(param);
		}

		/**
		 * Reads page, limit and tagName when the background work runs, and always asks for the
		 * "public" type.
		 */
		protected Collections fetchCollections(Void... param) {
			TagCollectionAdapter adapter = adapterRef.get();
			if (adapter == null) {
				return null;
			}
			int page = adapter.page;
			int limit = adapter.limit;
			String strType = "public";
			String tagName = adapter.getTagName();

			return RestApiManager.getCollectionsByTagName(page, limit, strType,tagName);
		}

		@Override
		protected void onPostExecute(Collections collections) {
			showCollections(collections);
		}

		/**
		 * Always ends the pull-to-refresh. A non-empty result is appended and page goes up by one.
		 * For example, page 0 returning 10 items leaves 10 rows and page 1, and an empty next
		 * result leaves page at 1. If the list is still empty, the error view offers a retry that
		 * loads again.
		 */
		protected void showCollections(Collections collections) {
			TagCollectionAdapter adapter = adapterRef.get();
			if (adapter == null) {
				return;
			}
			adapter.listView.onRefreshComplete();
			if (collections == null
					|| collections.getBlogs() == null
					|| collections.getBlogs().size() <= 0) {
			} else {
				adapter.getCollectionList().addAll(collections.getBlogs());
				if (collections.getBlogs().size() > 0) {
					adapter.page++;
				}
				adapter.notifyDataSetChanged();
			}
			
			if (adapter.getCollectionList().size() == 0) {
				if (adapter.loading != null) {
					adapter.loading.loadingError("无更多活动，请点击刷新", () -> reloadCollections(adapter));
				}
			}
		}

		private static void reloadCollections(TagCollectionAdapter adapter) {
			adapter.startLoading();
		}

		/**
		 * Runs instead of onPostExecute after cancel, so the fetched data is dropped and only the
		 * refresh state is ended.
		 */
		@Override
		protected void onCancelled(Collections collections) {
			super.onCancelled(collections);
			TagCollectionAdapter adapter = adapterRef.get();
			if (adapter == null) {
				return;
			}
			adapter.listView.onRefreshComplete();
		}	
	}
}
