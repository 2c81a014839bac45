/*
 * Shows one user's collections, read from the "userid" and "name" intent extras, in a
 * pull-to-refresh XListView backed by CollectionGridViewAdapter in "private" mode with type 2.
 * onCreate builds the title bar, list and handler, then initListView creates the first adapter. A
 * refresh replaces the adapter after 200 ms, and load-more asks it for the next page after 500 ms.
 * onStart applies a pending comment-count change left in the static fields.
 */
package com.obvotor.meetup.collection.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.adapter.CollectionGridViewAdapter;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import me.maxwin.view.XListView;

public class CollectionActivity extends Activity implements XListView.IXListViewListener{
	
	private static String TAG = "CollectionFragment";
	
	private CollectionGridViewAdapter gridAdapter;
	private XListView listView;
	private Loading loadingView;
	private Handler handler;
	private Handler secondHandler;
	private ImageLoader imageLoader;
	
	/**
	 * Defaults to 0 when the intent has no "userid" extra.
	 */
	int userId;
	String userName;

	private Activity activity;
	
	private String listMode = "show";
	
	public static boolean needNofication = false;
	public static int  curColl = 0;
	public static int addnum = 0;
	
	private void finishListRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows a fixed label rather than the clock time the fragment version uses.
		listView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The old adapter is notified before being replaced; the replacement is built with
				// the fifth argument false instead of true.
				gridAdapter.notifyDataSetChanged();
				gridAdapter = new CollectionGridViewAdapter(activity, listView, imageLoader, "private", false, loadingView, userId, 2);
				finishListRefresh();
			}
		}, 200);
	}
	
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// loadMore pulls the next page, then the list is redrawn before the indicators
				// stop.
				gridAdapter.loadMore();
				gridAdapter.notifyDataSetChanged();
				finishListRefresh();
			}
		}, 500);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_collection_grid);
		activity = this;		
		userId = getIntent().getIntExtra("userid", 0);
		userName = getIntent().getStringExtra("name");
		initTitleBar();
		
		listView = (XListView) findViewById(R.id.my_collection_grid_view);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		handler = new Handler();
		imageLoader = BaseViewAdapter.getImageLoader();
		
		initListView();
		
	}
	private void initTitleBar(){
		ImageView backButton = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.head);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		// Title is the user name followed by a fixed suffix; a missing "name" extra makes the name
		// part the text null.
		title.setText(userName+"的即刻");
	}

	private void initListView(){
		
		secondHandler = new Handler();
		listView.setFastScrollEnabled(true);
		
		loadingView = new Loading(this);
		listView.setEmptyView(loadingView.getLoadingView(this));
		
		
		gridAdapter = new CollectionGridViewAdapter(activity, listView, imageLoader, "private", true, loadingView, userId, 2);
		
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		listView.setOnScrollListener(listener);
		
		listView.setAdapter(gridAdapter);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		if(needNofication ){
			Collections cols = gridAdapter.getCollectionsResponse();
			// Adds addnum to the comment count of each item whose id equals curColl; with count 3
			// and addnum 1 the item shows 4.
			for (int i = 0 ; i < cols.getBlogs().size(); i++){
				if(curColl == cols.getBlogs().get(i).getBasic_info().getId())
					cols.getBlogs().get(i).setComment_count(cols.getBlogs().get(i).getComment_count() + addnum);
			}
			gridAdapter.notifyDataSetChanged();
			// Reset so the same change is not applied again on the next onStart.
			needNofication = false;
			addnum = 0;
			curColl = 0;
		}
	}

}
