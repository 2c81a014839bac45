/*
 * Backs a ListView with a user's collections, each row showing an uploader header, up to six image
 * thumbnails, a description and like, comment, share and more buttons. The constructor fetches the
 * first page in an AsyncTask. Only a non-empty page makes the adapter attach itself to the list
 * and resize the surrounding ViewPager; otherwise the Loading view offers a retry that runs the
 * fetch again. loadMore fetches later pages on a plain thread and posts the merge back through the
 * shared Handler, where items are appended unless their id is already present, and refreshTask
 * then notifies the list. Rows read collectionsResponse by position, and every change to its blog
 * list is made on the main thread, through the handler or a click, before a notify.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.BlogReviewModel;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.CollectionPhoto;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.ReportRequest;
import com.obvotor.meetup.util.dialog.CollectionImageViewDialog;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.view.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileCollectionGridViewAdapterNew extends BaseViewAdapter{
	private final String TAG = "CollectionGridView";
	
	/**
	 * Taken from the list view; used for inflation, intents, dialogs and toasts.
	 */
	private Context context ;
	private Activity activity;
	private Loading loading ;
	
	/**
	 * Source of all row data; null until the first page arrives, and getCount returns 0 while it
	 * is. It is public and settable, and setting it does not notify the list.
	 */
	public Collections collectionsResponse;
	/**
	 * Index of the last page requested. Page 0 comes from loadFirstPage and loadMore
	 * pre-increments this, so its first call asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Items per request, used for the first page and for every later page.
	 */
	private int pageSize = 3;
	/**
	 * Bound to the looper of the thread that builds the adapter; loadMore relies on it to get
	 * results back to that thread.
	 */
	private final Handler handler = new Handler();
	private ViewPager viewPager;
	private ListView listView ;
	private ImageLoader imageLoader;
	/**
	 * Sent with every getCollections request; the constructor overwrites this default.
	 */
	private String visibility = "public";
	private int userId = 0;	  
	/**
	 * Self reference, so the AsyncTask's onPostExecute can hand this adapter to the list.
	 */
	private ProfileCollectionGridViewAdapterNew adapter;
	/**
	 * Passed unchanged to the comments screen as the "who" extra.
	 */
	private int who ;
	/**
	 * Every row view getView has inflated. Recycled rows are not added again, so the size counts
	 * inflations, not positions.
	 */
	private List<View> cellViews = new ArrayList<View>();
	
	public ProfileCollectionGridViewAdapterNew(Activity activity, ListView listView, ViewPager viewPager, ImageLoader imageLoader,String visiblity,boolean userprofile ,Loading loading,int userId,int who){
		super();
		this.activity = activity;
		this.listView = listView ;
		context =listView.getContext();
		adapter = this;
		this.loading = loading;
		this.viewPager = viewPager;
		
		this.imageLoader = imageLoader;
		this.visibility = visiblity;
		this.userId = userId;
		this.who = who ;
		// Must stay last: execute runs onPreExecute right away, and the task's callbacks read
		// loading, listView, viewPager and adapter, all assigned above.
		loadFirstPage();	
	}
	
	/**
	 * Rebinds only the thumbnails of each inflated row, using the Collection kept in its tag;
	 * other row widgets are left alone. Pairs with releaseImage.
	 */
	public void reloadImage(){
		for(int i =0;i<cellViews.size();i++){
			View convertView = cellViews.get(i);
			Collection collection = (Collection)convertView.getTag();
			bindCell(convertView, collection);
		}
	}
	
	/**
	 * Drops the drawables of all six thumbnail slots in every inflated row so their bitmaps can be
	 * reclaimed. Visibility, tags and click listeners stay as they were, so reloadImage can
	 * restore the images.
	 */
	public void releaseImage(){
		for(int i =0;i<cellViews.size();i++){
			View convertView = cellViews.get(i);
			ImageView pic1 = (ImageView) convertView.findViewById(R.id.pic1);
			ImageView pic2 = (ImageView) convertView.findViewById(R.id.pic2);
			ImageView pic3 = (ImageView) convertView.findViewById(R.id.pic3);
			ImageView pic4 = (ImageView) convertView.findViewById(R.id.pic4);
			ImageView pic5 = (ImageView) convertView.findViewById(R.id.pic5);
			ImageView pic6 = (ImageView) convertView.findViewById(R.id.pic6);
			pic1.setImageDrawable(null);
			pic2.setImageDrawable(null);
			pic3.setImageDrawable(null);
			pic4.setImageDrawable(null);
			pic5.setImageDrawable(null);
			pic6.setImageDrawable(null);
		}
	}
	
	/**
	 * Always requests page 0 and replaces collectionsResponse. currentPage is left as it is.
	 */
	private void loadFirstPage() {
		AsyncTask<Void, Void, Void> getCollectionsTask = new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(loading != null) loading.loading("加载中");
			}
			
			// Kept here until onPostExecute, so the list never sees its rows change unannounced.
			private Collections fetched;

			@Override
			protected Void doInBackground(Void... params) {
				fetched = RestApiManager.getCollections(0, pageSize,visibility,userId);
				
				// A failed or empty result waits half a second on the background thread before
				// reporting, so each refresh tap takes at least that long to show the error again.
				if(fetched==null || fetched.getCount() < 1){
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
				// Published even when null or empty, so getCount then returns 0.
				collectionsResponse = fetched;
				// The server's count field decides success, not the size of the blog list.
				if(collectionsResponse!=null && collectionsResponse.getCount() >= 1){
					listView.setAdapter(adapter);
					ViewUtil.setViewPagerHeight(viewPager);
				}else{
					if(loading!=null){
						loading.loadingError("无更多即刻，请点击刷新", new Loading.ClickRefresh() {
							@Override
							public void onclick() {
								// A retry builds a new task, since an AsyncTask instance can
								// execute only once.
								loadFirstPage();
							}
						});
					}
				}
			}
		};
		getCollectionsTask.execute();
	}

	public void recycle(int first,int last){
	}
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Row count is the size of the blog list, which can differ from the response's count
		// field; deleteCollection changes both together.
		if(collectionsResponse!=null && collectionsResponse.getBlogs()!=null ){
			return collectionsResponse.getBlogs().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(collectionsResponse!=null  && collectionsResponse.getBlogs()!=null){
			// An out-of-range position throws, as List.get does.
			return collectionsResponse.getBlogs().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Hides every slot and both sections first, so a recycled row never keeps thumbnails from its
	 * previous collection. Example: with 3 images, pic1 to pic3 and section2 become visible while
	 * pic4 to pic6 and section4 stay hidden; images after the sixth are not shown.
	 */
	private void bindCell(View convertView, final Collection collection) {
		// collection.getImages() must be non-null here.
		int max = collection.getImages().size();
		ImageView pic1 = (ImageView) convertView.findViewById(R.id.pic1);
		pic1.setVisibility(View.GONE);
		ImageView pic2 = (ImageView) convertView.findViewById(R.id.pic2);
		pic2.setVisibility(View.GONE);
		ImageView pic3 = (ImageView) convertView.findViewById(R.id.pic3);
		pic3.setVisibility(View.GONE);
		ImageView pic4 = (ImageView) convertView.findViewById(R.id.pic4);
		pic4.setVisibility(View.GONE);
		ImageView pic5 = (ImageView) convertView.findViewById(R.id.pic5);
		pic5.setVisibility(View.GONE);
		ImageView pic6 = (ImageView) convertView.findViewById(R.id.pic6);
		pic6.setVisibility(View.GONE);
		LinearLayout section2 = (LinearLayout)convertView.findViewById(R.id.collection_section2);
		section2.setVisibility(View.GONE);
		LinearLayout section4 = (LinearLayout)convertView.findViewById(R.id.collection_section4);
		section4.setVisibility(View.GONE);
		
		// One listener serves all six slots. Each slot's tag holds its image index, so the dialog
		// opens on the tapped image.
		View.OnClickListener listener = new View.OnClickListener() {
			Dialog dialog ;
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				dialog = new CollectionImageViewDialog(
						context,
						R.style.ImageViewDialog, collection.getImages(),index);
				dialog.closeOptionsMenu();
				dialog.show();
			}
		};
		
		if (max > 0) {
			String path;
			path = (collection.getImages().get(0)).getPath();
			// The tag must be set before any click, since onClick unboxes it as an Integer.
			pic1.setTag(0);
			String url = toThumbnailUrl(path);
			pic1.setVisibility(View.VISIBLE);
			loadImage(pic1, Constant.IMAGE_SERVICE_URL + url);
			pic1.setOnClickListener(listener);
		}
		if (max > 1) {
			String path = (collection.getImages().get(1)).getPath();
			pic2.setTag(1);
			pic2.setVisibility(View.VISIBLE);
			// section2 stays visible for two, three and four images, because only max > 1 controls
			// it.
			section2.setVisibility(View.VISIBLE);
			String url = toThumbnailUrl(path);
			loadImage(pic2, Constant.IMAGE_SERVICE_URL + url);
			pic2.setOnClickListener(listener);
		}
		if (max > 2) {
			String path = (collection.getImages().get(2)).getPath();
			pic3.setTag(2);
			pic3.setVisibility(View.VISIBLE);
			String url = toThumbnailUrl(path);
			loadImage(pic3, Constant.IMAGE_SERVICE_URL + url);
			pic3.setOnClickListener(listener);
		}
		if (max > 3) {
			String path = (collection.getImages().get(3)).getPath();
			pic4.setTag(3);
			pic4.setVisibility(View.VISIBLE);
			String url = toThumbnailUrl(path);
			loadImage(pic4, Constant.IMAGE_SERVICE_URL+url);
			pic4.setOnClickListener(listener);
		}
		if (max > 4) {
			String path = (collection.getImages().get(4)).getPath();
			pic5.setTag(4);
			// section4 appears from the fifth image on and so covers both pic5 and pic6.
			section4.setVisibility(View.VISIBLE);
			pic5.setVisibility(View.VISIBLE);
			String url = toThumbnailUrl(path);
			loadImage(pic5, Constant.IMAGE_SERVICE_URL + url);
			pic5.setOnClickListener(listener);
		}
		if (max > 5) {
			String path = (collection.getImages().get(5)).getPath();
			pic6.setTag(5);
			pic6.setVisibility(View.VISIBLE);
			String url = toThumbnailUrl(path);
			loadImage(pic6, Constant.IMAGE_SERVICE_URL + url);
			pic6.setOnClickListener(listener);
		}
	}
	/**
	 * Collection Item View
	 * 
	 * Uploader portrait and name, images, description, like, comment, share and more controls.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, leaving the row partly bound
		// instead of crashing the list.
		try{
			Collection collection = collectionsResponse.getBlogs().get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.collection_cell, null);
				// Only fresh inflations go into cellViews; the tag is set again below for recycled
				// rows.
				convertView.setTag(collection);
				cellViews.add(convertView);
			}

			// Recycled rows get the new collection here, and reloadImage later reads it from this
			// tag.
			convertView.setTag(collection);
			
			bindCell(convertView, collection);
			
			TextView descView = (TextView) convertView.findViewById(R.id.collection_desc);
			// Fixed placeholder text, replaced below only when the comment is non-null and
			// non-empty.
			descView.setText("楼主什么也没说");
			
			if(collection.getBasic_info().getComment()!=null && !collection.getBasic_info().getComment().isEmpty()){
				descView.setText(collection.getBasic_info().getComment());
			}
			
			ImageView v = (ImageView) convertView.findViewById(R.id.v);
			// The level name picks the badge. A missing or other level clears it, so a recycled
			// row never shows a previous uploader's badge.
			if( collection.getUpload_user().getLevel()!=null && "大v".equals(collection.getUpload_user().getLevel().getName())){
				v.setBackgroundResource(R.drawable.big_v);
			}else if(collection.getUpload_user().getLevel()!=null && "小v".equals(collection.getUpload_user().getLevel().getName())){
				v.setBackgroundResource(R.drawable.small_v);
			}else{
				v.setBackgroundDrawable(null);
			}
			ImageView collection_comment = (ImageView) convertView.findViewById(R.id.collection_comment);
			collection_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CollectionCommentsActivity.class);
					intent.putExtra("collection_id",collection.getBasic_info().getId());
					// The whole response goes to the comments screen along with the selected id.
					intent.putExtra("collections", collectionsResponse);
					intent.putExtra("who", who);
					context.startActivity(intent);
				}
			});
			TextView commentCount = (TextView)convertView.findViewById(R.id.collection_comment_tv);
			commentCount.setText(String.format(Locale.CHINA, "%d", collection.getComment_count()));
			
			ImageView portrait_back  = (ImageView)convertView.findViewById(R.id.collection_portrait);
			
			String imageUrl = collection.getUpload_user().getImage();
			// Relative portrait paths get the image service prefix and URLs starting with "http"
			// are used as they are. A blank path clears the view so an old portrait does not
			// linger.
			if (imageUrl != null && imageUrl.trim().length() != 0) {
				if(!imageUrl.startsWith("http")){
					imageUrl = Constant.IMAGE_SERVICE_URL + imageUrl;
				}
				loadBitmap(portrait_back, imageUrl, null);
			}else{
				portrait_back.setImageDrawable(null);
			}
			
			// The portrait's click handler reads the uploader id back from this tag.
			portrait_back.setTag(collection.getUpload_user().getId());
			portrait_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.equals(v)) {
						int organizerId = (Integer) v.getTag();
						// The profile screen is opened by an action string; the user id comes from
						// the view's tag.
						Intent profileIntent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
						profileIntent.putExtra("user_id", organizerId);
						profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(profileIntent);
					}
				}
			});
			
			TextView nickname = (TextView) convertView.findViewById(R.id.collection_organizer);
			nickname.setText(collection.getUpload_user().getName());
			
			TextView roleTV = (TextView) convertView.findViewById(R.id.collection_role);
			if(collection.getBasic_info().getRole()!=null && !collection.getBasic_info().getRole().isEmpty()){
				roleTV.setText(collection.getBasic_info().getRole());
				roleTV.setVisibility(View.VISIBLE);
			}else{
				roleTV.setVisibility(View.GONE);
			}
			
			// Final so the like lambda can update this label.
			final TextView tv = (TextView)convertView.findViewById(R.id.collection_up_tv);
			tv.setText(String.format(Locale.CHINA, "%d", collection.getLike_count()));
			ImageView up = (ImageView)convertView.findViewById(R.id.collection_up);
			up.setVisibility(View.VISIBLE);
			// A review_result of 1 means the current user likes the item, the same value
			// toggleLike sets.
			if(collection.getReview()!=null && collection.getReview().getReview_result() == 1){
				up.setImageResource(R.drawable.collect_like_up);
			}else{
				up.setImageResource(R.drawable.collect_like);
			}
			// The position is stored instead of the collection, so toggleLike looks the item up
			// again when clicked.
			up.setTag(position);
			up.setOnClickListener(view->toggleLike(tv,view));
			
			ImageView share = (ImageView)convertView.findViewById(R.id.collection_share);
			share.setTag(position);
			share.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					Log.i(TAG,"share collection");
					// Shadows the outer position and reads it from the tag at click time.
					int position = (Integer) view.getTag();
					
					Collection collection = collectionsResponse.getBlogs().get(position);
					
					shareCollection(collection);
				}
			});
			
			ImageView more = (ImageView)convertView.findViewById(R.id.collection_more);
			more.setTag(position);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					// The uploader gets the delete and edit menu; anyone else gets the report
					// menu.
					if(Profile.getUser().getId() != collection.getUpload_user().getId()){
						showReportMenu((Integer)view.getTag());
					}else{
						showEditMenu((Integer)view.getTag());
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Flips the current user's like. Both "no review" and result 0 send 1 and add one; result 1
	 * sends 0 and subtracts one. Example: like_count 7 and no review sends 1, shows 8 and caches
	 * 8; the next tap sends 0 and shows 7. The icon, label and cached collection change right
	 * after the reviewCollection call.
	 */
	private void toggleLike(TextView tv,View view){
		Log.i(TAG,"like collection");
		
		BlogReviewModel blogReview = new BlogReviewModel();
		
		int position = (Integer) view.getTag();

		Collection collection = collectionsResponse.getBlogs().get(position);
			
		blogReview.setBlog_item_id(collection.getBasic_info().getId());
		blogReview.setUser_id(Profile.getUser().getId());
		
			if(collection.getReview() == null){
				blogReview.setReview_result(1);
				RestApiManager.reviewCollection(blogReview);
				((ImageView)view).setImageResource(R.drawable.collect_like_up);
				// The label and the model are both computed from the same old count, so they
				// agree.
				tv.setText(String.format(Locale.CHINA, "%d", collection.getLike_count()+1));
				// Caching the new review makes the next tap take the opposite branch.
				collection.setReview(blogReview);
				collection.setLike_count(collection.getLike_count()+1);
			}else if(0 == collection.getReview().getReview_result()){
				blogReview.setReview_result(1);
				RestApiManager.reviewCollection(blogReview);
				((ImageView)view).setImageResource(R.drawable.collect_like_up);
				tv.setText(String.format(Locale.CHINA, "%d", collection.getLike_count()+1));
				collection.setReview(blogReview);
				collection.setLike_count(collection.getLike_count()+1);
			}else if(1 == collection.getReview().getReview_result()){
				blogReview.setReview_result(0);
				RestApiManager.reviewCollection(blogReview);
				((ImageView)view).setImageResource(R.drawable.collect_like);
				tv.setText(String.format(Locale.CHINA, "%d", collection.getLike_count()-1));
				collection.setReview(blogReview);
				collection.setLike_count(collection.getLike_count()-1);
			}
	}
	
	/**
	 * The menu order sets the meaning of which: 0 deletes and 1 edits.
	 */
	private void showEditMenu(final int position){
		final String[] menus = new String[2] ;
		menus[0]="删除";
		menus[1]="编辑";
		PopupWindow pupup = DialogFactory.getommonListPupup(context.getApplicationContext(), menus, "请选择操作", "取消", new DialogFactory.MyPupupclicklistener() {
			@Override
			public void onClick(PopupWindow window, int which) {
				window.dismiss();
				if(which==0){
					deleteCollection(position);
				}else if(which==1){
					editCollection(position);
				}
			}
		});
		pupup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Dims the whole activity window while the popup shows; the dismiss listener restores full
		// opacity.
		backgroundAlpha(0.5f);
		pupup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * The single entry maps to which 0, which files a report.
	 */
	private void showReportMenu(final int position){
		final String[] menus = new String[1] ;
		menus[0]="举报";
		PopupWindow pupup = DialogFactory.getommonListPupup(context.getApplicationContext(), menus, "请选择操作", "取消", new DialogFactory.MyPupupclicklistener() {
			@Override
			public void onClick(PopupWindow window, int which) {
				window.dismiss();
				if(which==0){
					reportCollection(position);
				}
			}
		});
		pupup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		pupup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Opens the preview screen with the collection and the "add" extra set to 0.
	 */
	private void editCollection(int position){
		Log.i(TAG,"edit collection");
		Collection collection = collectionsResponse.getBlogs().get(position);
		Intent PreViewIntent = new Intent(context, CollectionPreViewActivity.class);
		PreViewIntent.putExtra("collection", collection);
		PreViewIntent.putExtra("add", 0);
		context.startActivity(PreViewIntent);
	}
	
	/**
	 * Asks for confirmation. The row is removed locally only after the server confirms the delete,
	 * and the list is then refreshed through the handler.
	 */
	private void deleteCollection(final int position){
		Log.i(TAG,"delete collection");
		final Collection collection = collectionsResponse.getBlogs().get(position);
		// An AlertDialog needs a window token, so the adapter's own context is used
		AlertDialog.Builder builder  = new AlertDialog.Builder(context);
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG,"删除collection:"+collection.getBasic_info().getId());
				if(RestApiManager.deleteCollection(collection.getBasic_info().getId())){
					// Removes by index. The position is the one captured when the menu opened, and
					// count is lowered with it.
					collectionsResponse.getBlogs().remove(position);;
					collectionsResponse.setCount(collectionsResponse.getCount()-1);
					handler.post(refreshTask);
				}else{
					Toast.makeText(context.getApplicationContext(), "删除失败！", Toast.LENGTH_LONG).show();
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
	
	/**
	 * The reasons array index matches the popup's which, and the chosen string is sent with object
	 * type "blog". The popup closes only when the report succeeds, so after a failure another
	 * choice can be made.
	 */
	private void reportCollection(final int position){
		final String[] reasons= new String[4];
		reasons[0]="色情";
		reasons[1]="欺诈骗钱";
		reasons[2]="广告骚扰";
		reasons[3]="敏感信息";
		
		PopupWindow pupup = DialogFactory.getReportPupup(context, reasons , new DialogFactory.MyPupupclicklistener() {
			@Override
			public void onClick(PopupWindow window, int which) {
				ReportRequest request = new ReportRequest();
				request.setObject_id(collectionsResponse.getBlogs().get(position).getBasic_info().getId());
				request.setObject_type("blog");
				request.setUser_id(Profile.getUser().getId());
				request.setReason(reasons[which]);
				if(RestApiManager.report(request)){
					Toast.makeText(activity.getWindow().getContext(), "举报成功", Toast.LENGTH_SHORT).show();
					window.dismiss();
				}else{
					Toast.makeText(activity.getWindow().getContext(), "举报失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		pupup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		pupup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Sets window-wide alpha: popups pass 0.5 to dim and their dismiss listeners pass 1 to
	 * restore.
	 */
	public void backgroundAlpha(float alpha){
		WindowManager.LayoutParams lp =activity.getWindow().getAttributes();
		lp.alpha=alpha;
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Shows the placeholder as soon as loading starts, so a recycled view does not show its
	 * previous picture. Exceptions from displayImage are logged and otherwise ignored.
	 */
	private void loadImage(final ImageView imageView, final String imageUrl) {
		try {
			SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imageView.setImageResource(R.drawable.no_media_back);
					super.onLoadingStarted(imageUri, view);
				}
			};
			imageLoader.displayImage(imageUrl, imageView, listener);
		} catch (Exception e) {
			Log.v("test", "Show image :" + imageUrl + " failed!!");
		}
	}

	/**
	 * Example: "a/b.jpg" becomes "a/b-200x200.jpg". Every ".jpg" in the path is replaced, and
	 * paths without one are returned unchanged.
	 */
	private String toThumbnailUrl(String path) {
		return path.replace(".jpg", "-200x200.jpg");
	}
	
	/**
	 * Increments currentPage before the request, so a failed or empty page is never asked for
	 * again. After the first page, successive calls request 1, 2, 3. Calls may overlap, but their
	 * merges run one at a time on the handler. The merge expects the first page to be loaded
	 * already.
	 */
	public void loadMore() {
		final int page = ++currentPage;
		new Thread() {
			@Override
			public void run() {
				final Collections newCollectionsResponse = RestApiManager.getCollections(page, pageSize,visibility,userId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (newCollectionsResponse!=null && newCollectionsResponse.getBlogs()!=null) {
							addCollections(newCollectionsResponse.getBlogs());
						}
						// Notifies even when nothing was added.
						refreshTask.run();
					}
				});
			}
		}.start();
	}
	
	private void addCollections(List<Collection> newCollections) {
		for (Collection item : newCollections) {
			addCollection(item);
		}
	}
	
	// Adds the item only if no collection with the same id is already present
	private void addCollection(Collection item) {
		boolean isIndexExist = false;
		// A linear scan per incoming item. Example: a page of 3 merged into 9 existing rows makes
		// up to 27 id comparisons.
		for(Collection collection : collectionsResponse.getBlogs()){
			if (collection.getBasic_info().getId() == item.getBasic_info().getId()) {
				isIndexExist = true;
				break;
			}
		}
		if (!isIndexExist) {
			collectionsResponse.getBlogs().add(item);
		}
	}
	
	/**
	 * Builds an OnekeyShare whose links end with the collection id and the current user id. The
	 * title falls back to a fixed text when the comment is empty.
	 */
	private void shareCollection(Collection collection){
		final OnekeyShare share = new OnekeyShare();
		share.disableSSOWhenAuthorize();
        String pathInfo = collection.getBasic_info().getId()+".html?&u="+Profile.getUser().getId()+"&from=singlemessage&isappinstalled=1";
        String title = "快来看看我的呼啦圈专辑";
        if(collection.getBasic_info().getComment()!=null && !collection.getBasic_info().getComment().isEmpty()){
        	title = collection.getBasic_info().getComment();
        }
		share.setTitle(title);
		share.setTitleUrl(Constant.EVENT_COLLECTION_SHARE_URL+pathInfo);
		share.setText("发送自App呼啦圈");
		
		String path = null;
		if(collection.getImages()!=null && collection.getImages().size()>0){
			path = collection.getImages().get(0).getPath();
		}
		if(path!=null && !path.isEmpty()){
			Log.v("Share Collection",path);
			String imageUrl = Constant.IMAGE_SERVICE_URL + path;
			// Points the share at the disc-cache file for the full-size first image URL, which is
			// not the thumbnail URL the rows load.
			share.setImagePath(this.imageLoader.getDiscCache().get(imageUrl).getPath());
		}
		
		share.setUrl(Constant.EVENT_COLLECTION_SHARE_URL+pathInfo);
        share.setSite(context.getString(R.string.app_name));
        share.setSiteUrl(Constant.EVENT_QUICK_SHARE_URL+pathInfo);
		share.show(context);
	}
	
    /**
     * Shared by deleteCollection and loadMore, so the notify runs on the handler's thread.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
			notifyDataSetChanged();
        }
    };

	public Collections getCollectionsResponse() {
		return collectionsResponse;
	}

	public void setCollectionsResponse(Collections collectionsResponse) {
		this.collectionsResponse = collectionsResponse;
	}
}
