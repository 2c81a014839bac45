/*
 * Shows public events in a staggered grid, fetching them ten at a time in an AsyncTask from either
 * a keyword search or the general event list. The constructor resets paging and starts a refresh.
 * exeTask runs the fetch, which lands in loadedResponse; on the UI thread it then either replaces
 * eventsResponse or appends only events whose ids are new. getView binds each event to a cell with
 * its title, place, date range and a status worked out from the current time, and a tap on the
 * image opens the detail screen. isdomore is cleared whenever a load-more fetch ends or is
 * cancelled.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.fragment.PublicFragment;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.GetEventsResponse;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.Location;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublicGridViewAdapter extends BaseViewAdapter {
	/**
	 * Lets the anonymous AsyncTask hand this adapter to gridView.setAdapter and
	 * notifyDataSetChanged.
	 */
	private PublicGridViewAdapter self;
	
	private StaggeredGridView gridView;
	private Context context;
	private GetEventsResponse eventsResponse;
	private PullToRefreshStaggeredGridView refreshView;
	private PublicFragment fragment;

	/**
	 * Zero-based index of the next page to request. onPostExecute advances it, clearData resets it
	 * and load(int) sets it directly.
	 */
	private int page = 0;
	private int pageSize = 10;
	/**
	 * Holds every cell inflated by getView so releaseImage can reach them. Recycled views are not
	 * added again, so it holds one entry per inflated cell.
	 */
	private List<View> cellViews = new ArrayList<View>();
	/**
	 * Decoded once here. It is shown when an event has no introduction image and is passed to
	 * loadBitmap as the placeholder.
	 */
	private Bitmap logo;
	private final Handler handler = new Handler();
	private final Runnable notifyRunnable = new Runnable() {
		
		public void run() {
			notifyDataSetChanged();
		}
	};
	/**
	 * The single fetch in flight. Cancelling it means AsyncTask calls onCancelled instead of
	 * onPostExecute, so only the newest request updates the list.
	 */
	public AsyncTask task;
	/**
	 * 是否执行加载
	 */
	public boolean isdomore = false;
	/**
	 * 获取下来的数据，如果存在判断是否合并.
	 */
	private GetEventsResponse loadedResponse = null;
	
	int counter = 0;

	private String key;
	private Loading loading;
	
	/**
	 * @param key
	 *            搜索的key
	 */
	public PublicGridViewAdapter(StaggeredGridView gridView,
			PublicFragment fragment, String key ,PullToRefreshStaggeredGridView refreshView,Loading loading) {
		this.loading = loading;
		this.self = this;
		this.gridView = gridView;
		this.context = gridView.getContext();
		this.refreshView = refreshView;
		this.fragment = fragment;
		this.key = key;
		logo = BitmapFactory.decodeResource(this.fragment.getActivity().getResources(),
				R.drawable.default_background);
		
		// Starts from page 0 with no list. The refresh path attaches the adapter to the grid once
		// the first page arrives.
		clearData();
		exeTask(true);//是否setadapter
	}

	
	public Bitmap getLogo() {
		return logo;
	}

	/**
	 * @param refresh 如果为true，代表拉取刷新的数据
	 */
	public void exeTask(final boolean refresh) {
		if(task != null){
			task.cancel(true);
			task = null;
		}
		task =new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(loading!=null){
					loading.loading("加载中");
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A non-empty key selects the search endpoint with the trimmed key; otherwise the
				// general list is fetched. Both use the current page and pageSize.
				if(key!=null&&!"".equals(key)){
					loadedResponse = RestApiManager.getSearchEvent(key.trim(), page, pageSize);	
				}else{
					loadedResponse = RestApiManager.getEvent(page, pageSize);
				}

				// A null response waits 500 ms before returning, which delays onPostExecute and
				// the error prompt it shows.
				if (loadedResponse == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Cleared so the load-more flag does not stay set after a cancelled fetch.
				isdomore = false;
			}
			
			@Override
			protected void onCancelled(Void result) {
				super.onCancelled(result);
				isdomore = false;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// The page advances only when the fetched page held events. For example, page 0
				// with 10 events moves page to 1, but an empty page leaves it unchanged, so the
				// next request asks for the same page again.
				if(!hasNoEvents()){
					page++;
				}
				// A refresh replaces the whole list with this page. When the page is empty, the
				// grid is notified so it shows zero cells, and the error prompt offers a tap that
				// refreshes again.
				if (refresh) {
					eventsResponse = loadedResponse;
					if(hasNoEvents()){
						notifyDataSetChanged();
						if(loading!=null){
							loading.loadingError("无更多活动，请点击刷新",new Loading.ClickRefresh() {
								
								@Override
								public void onclick() {
									exeTask(true);
								}
							});
						}
					}else{
						// Attaching the adapter again makes the grid rebuild from the new list.
						gridView.setAdapter(self);
						notifyDataSetChanged();
					}
				} else {
					// When eventsResponse holds no list yet, this page becomes the list.
					// The total count is taken from the latest page, and load() compares it with
					// the list size.
					if(!hasNoEvents()){
						if(eventsResponse == null || eventsResponse.getEvents() == null){
							eventsResponse = loadedResponse;
							gridView.setAdapter(self);
						}else{
						//loadedResponse合并到eventsResponse中
						eventsResponse.setCount(loadedResponse.getCount());
						mergeEvents(loadedResponse.getEvents());
						}
						self.notifyDataSetChanged();
					}
					// Cleared on every load-more result, whether or not the page held events.
					isdomore = false;
				}
				// 取消上拉刷新和下拉加载
				refreshView.onRefreshComplete();
			}

		}.execute();
	}
	
	/**
	 * 判断返回的response是否有数据
	 */
	private boolean hasNoEvents(){
		// True for a null response, a null list or an empty list.
		return loadedResponse == null 
				|| loadedResponse.getEvents() ==null 
				|| (loadedResponse.getEvents()!=null && loadedResponse.getEvents().size()<=0);
	}
	
	/**
	 * Only resets the list and the paging. It neither cancels the running task nor fetches
	 * anything.
	 */
	public void clearData(){
		this.eventsResponse = null;
		this.page = 0;
		this.pageSize = 10;
	}
	
	public void recycle(int start, int end) {
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Stays 0 until a page has been stored in eventsResponse.
		int count = 0;
		if (eventsResponse != null && eventsResponse.getEvents() != null) {
			count = eventsResponse.getEvents().size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list. An out-of-range position makes List.get throw.
		if (eventsResponse != null&& eventsResponse.getEvents() != null) {
			return eventsResponse.getEvents().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private long currentTime(EventDetail event) {
		return System.currentTimeMillis();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Inflates a cell only when there is no recycled view. The layout is inflated without
			// a parent.
			if (convertView == null) {
				final LayoutInflater layoutInflater = LayoutInflater
						.from(context);
				convertView = layoutInflater.inflate(
						R.layout.public_event_cell, null);
				// 添加个新的view
				cellViews.add(convertView);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.event_cell_image);
			TextView title = (TextView) convertView
					.findViewById(R.id.event_cell_title);
			TextView distance = (TextView) convertView
					.findViewById(R.id.event_cell_distance);
			TextView start = (TextView) convertView
					.findViewById(R.id.event_cell_start);
			
			TextView status = (TextView) convertView.findViewById(R.id.event_status);
			TextView location=(TextView) convertView.findViewById(R.id.event_location);
			// 得到活动
			EventDetail event = eventsResponse.getEvents().get(position);
			title.setText(event.getBasic_info().getTitle());
			
			// Builds a place line of the country, then the city and the street when each is
			// non-null, joined by spaces: country "A" and city "B" with no street gives "A B".
			Location eventLocation = event.getLocation();
			if(eventLocation!=null){
				String dis = eventLocation.getCountry();
				if(eventLocation.getCity()!=null){
					dis = dis + " " + eventLocation.getCity();
				}
				if(eventLocation.getStreet() != null){
					dis = dis + " " +eventLocation.getStreet();
				}
				distance.setText(dis);
				location.setText(eventLocation.getFormatted_address());
			}
			
			Date startTime = event.getBasic_info().getStart_time();
			Date endTime = event.getBasic_info().getEnd_time();
			
			if(startTime != null && endTime != null){
				start.setText(DateUtil.formateDate(startTime)+" - "+DateUtil.formateDate(endTime));
			}else{
				start.setText("");
			}

			// Before the start time the status is not started; from start up to and including the
			// end time it is ongoing; after that it has ended. Each case sets its own colour from
			// resources.
			long currentTime = currentTime(event);
			if(startTime == null || endTime == null){
				status.setText("");
			}else if(currentTime <startTime.getTime()){
				status.setText("未开始");
				status.setTextColor(context.getResources().getColor(R.color.event_not_start));
			}else if(currentTime <=endTime.getTime()){
				status.setText("进行中");
				status.setTextColor(context.getResources().getColor(R.color.event_starting));
			}else{
				status.setText("已结束");
				status.setTextColor(context.getResources().getColor(R.color.event_has_end));
			}
			String imageUrl = Constant.IMAGE_SERVICE_URL;

			// The tag is the event id. The click listener reads it back through toString for the
			// "eventId" extra.
			image.setTag(event.getBasic_info().getId());
			// With no introduction images the logo is shown directly. Otherwise the first image
			// name is appended to IMAGE_SERVICE_URL and loaded by loadBitmap, with logo as the
			// placeholder.
			if(event.getIntroduction_images() == null || event.getIntroduction_images().size() == 0){
				image.setImageBitmap(logo);
			}else{
				imageUrl += event.getIntroduction_images().get(0);
				loadBitmap(image, imageUrl, logo);
			}
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setAdjustViewBounds(true);
			image.setTag(event.getBasic_info().getId());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked){
					if(clicked.equals(clicked)){
						String eventId = clicked.getTag().toString();
						Intent intent = new Intent(context,EventDetailNewActivity.class);
						intent.putExtra("eventId", eventId);
						fragment.getActivity().startActivity(intent);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	private Toast toast;
	/**
	 * Fetches more only when position is at or past the loaded items and the loaded count differs
	 * from the server total. The page is derived from position at 10 per page: position 20 gives
	 * (20-1)/10+1 = 2, and position 10 gives 1. The toast is created once and then reused.
	 */
	public void load(int position) {
		if(eventsResponse == null){
			return ;
		}
		int count = eventsResponse.getCount();
		int eventCount = 0;
		if(eventsResponse.getEvents() == null){
		}else{
			eventCount = eventsResponse.getEvents().size();
		}
		if (position >= eventCount && eventCount!= count) {// 加载数据
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(),
						"加载中...", Toast.LENGTH_SHORT);
			}
			toast.show();
			System.out.println(position + " " + count);
			page = (position - 1) / 10 + 1;
			exeTask(false);
		}
	}

	/**
	 * 底部加载数据
	 */
	public void load() {
		//判断是否已全部加载
		if(eventsResponse != null && eventsResponse.getEvents() != null && eventsResponse.getCount() == eventsResponse.getEvents().size()){
			// Everything is already loaded (the server count equals the list size), so only the
			// pull indicator is stopped.
			isdomore = false;
			refreshView.onRefreshComplete();
		}else{
			// Also reached when there is no list yet. In that case the load-more path adopts the
			// fetched page as the list.
			exeTask(false);
		}
	}

	/**
	 * newEvents主要用于存储不重复和合并到eventsResponse中的数据
	 */
	private List<EventDetail> newEvents = new ArrayList<EventDetail>();
	/**
	 * 合并
	 *   @param events  需要合并的活动
	 */
	private void mergeEvents(List<EventDetail> events) {
		// New events are gathered here and appended after the loop. Each one is compared only with
		// the existing list, so two equal ids within one incoming page are both kept.
		newEvents.clear();
		for(EventDetail event : events){
			addUniqueEvent(event);
		}
		
		eventsResponse.getEvents().addAll(newEvents);
	}
	
	/**
	 * 添加不重复的活动
	 * @param event
	 */
	private void addUniqueEvent(EventDetail event){
		boolean notUnique = false;
		// A linear scan, so one merge costs up to (list size × page size) id comparisons.
		for(EventDetail e : eventsResponse.getEvents()){
			if(e.getBasic_info().getId() == event.getBasic_info().getId()){
				notUnique = true;
				break;
			}
		}
		if(!notUnique){
			newEvents.add(event);
		}
	}
	
	public GetEventsResponse getEventsResponse() {
		return eventsResponse;
	}

	/**
	 * Replaces the list without notifying the grid.
	 */
	public void setEventsResponse(GetEventsResponse eventsResponse) {
		this.eventsResponse = eventsResponse;
	}
	
	public String getKey() {
		return key;
	}


	/**
	 * Takes effect on the next fetch. The page counter is not reset.
	 */
	public void setKey(String key) {
		this.key = key;
	}


	/**
	 * Clears the drawable of the image in every cell ever inflated.
	 */
	public void releaseImage(){
		for(int i =0;i<cellViews.size();i++){
			ImageView image = (ImageView) cellViews.get(i)
					.findViewById(R.id.event_cell_image);
			image.setImageDrawable(null);
		}
	}
	
}
