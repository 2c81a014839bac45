/*
 * Shows public collections in a pull-to-refresh XListView backed by CollectionGridViewNewAdapter.
 * onCreateView wires the list and handler, then initListView builds the first adapter.
 * Pull-to-refresh builds a replacement adapter and load-more asks the current one for its next
 * page, each after a 200 ms delay, and then both indicators stop. The static fields let the
 * comments screen leave a pending comment-count change that onStart applies to the matching item.
 */
package com.obvotor.meetup.collection;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.adapter.CollectionGridViewNewAdapter;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.maxwin.view.XListView;

public class CollectionFragment extends Fragment implements XListView.IXListViewListener {
	
	private CollectionGridViewNewAdapter gridAdapter;
	private XListView listView;
	private Loading loadingView;
	private Handler handler;
	private ImageLoader imageLoader;

	/**
	 * Written by CollectionCommentsActivity when its source is 1: curColl holds the item id and
	 * addNum the number of comments to add.
	 */
	public static boolean needNotification = false;
	public static int  curColl = 0;
	public static int addNum = 0;
	
	private void finishListRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the header with month-day hour:minute:second in the default locale.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
        String currentTime = format.format(new Date());
        listView.setRefreshTime(currentTime);
	}

	@Override
	public void onRefresh() {
		// handler is created in onCreateView right after this listener is registered, so it is set
		// by the time a pull can fire.
		handler.postDelayed(()->resetAdapter(), 200);
	}
	private void resetAdapter(){
		gridAdapter = null;
		// Built with the fifth argument false, where the first build in initListView passes true;
		// all other arguments match.
		gridAdapter = new CollectionGridViewNewAdapter(getActivity(), listView, imageLoader, "public", false, loadingView, 0, 1);
		finishListRefresh();
	}
	
	@Override
	public void onLoadMore() {
      handler.postDelayed(()->loadMoreData(), 200);
	}
	private void loadMoreData() {
		gridAdapter.loadMore();
		finishListRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.collection_grid, container, false);
		listView = (XListView) view.findViewById(R.id.collection_grid_view);
		// Enables the footer whose pull triggers onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		handler = new Handler();
		imageLoader = BaseViewAdapter.getImageLoader();
		
		initListView(view);
		
		Button addButton = (Button) view.findViewById(R.id.add_collection_button);
		addButton.setOnClickListener((v)->openMultiPick(v));
		
		return view;
	}
	private void openMultiPick(View v){
		// Starts whichever activity answers this custom action; if none is installed,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
		startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// gridAdapter is non-null here because onCreateView runs before onStart; its first page may
		// still be loading (it then brings the new counts itself). Every item whose id equals curColl
		// gets addNum added. For example, a count of 4 with addNum 2 becomes 6.
		if(needNotification ){
			Collections cols = gridAdapter.getCollectionsResponse();
			for (int i = 0 ; cols != null && i < cols.getBlogs().size(); i++){
				if(curColl == cols.getBlogs().get(i).getBasic_info().getId())
					cols.getBlogs().get(i).setComment_count(cols.getBlogs().get(i).getComment_count() + addNum);
			}
			gridAdapter.notifyDataSetChanged();
			// Clearing the flag and counters here means a later onStart adds nothing again until
			// the comments screen posts once more.
			needNotification = false;
			addNum = 0;
			curColl = 0;
		}
	}

	private void initListView(View view){
		listView.setFastScrollEnabled(true);
		
		loadingView = new Loading(getActivity());
		// The loading view stands in while the adapter has no rows.
		listView.setEmptyView(loadingView.getLoadingView(view));
		
		
		gridAdapter = new CollectionGridViewNewAdapter(getActivity(), listView, imageLoader, "public", true, loadingView, 0, 1);
		
		// Pauses image loading while the list scrolls or flings, cutting decode work during fast
		// movement.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		listView.setOnScrollListener(listener);
		
		listView.setAdapter(gridAdapter);
	}
	
	public void releaseImage() {
		// gridAdapter is null before onCreateView runs, so these calls do nothing then.
		if(gridAdapter != null){
			gridAdapter.releaseImage();
		}
	}
	public void reloadImage() {
		if(gridAdapter != null){
			gridAdapter.reloadImage();
		}
	}
	public CollectionGridViewNewAdapter getmAdapter() {
		return gridAdapter;
	}

	/**
	 * Only swaps the field; the list keeps showing whatever adapter it was given.
	 */
	public void setmAdapter(CollectionGridViewNewAdapter mAdapter) {
		this.gridAdapter = mAdapter;
	}
	
}
