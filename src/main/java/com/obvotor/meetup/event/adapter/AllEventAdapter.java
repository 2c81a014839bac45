/*
 * Feeds a staggered grid with pages of events from the REST API, either a keyword search or the
 * general event list. The constructor resets paging and starts the first fetch. exeTask keeps a
 * single AsyncTask: it cancels any earlier one, fetches the page at pageIndex in the background,
 * and then on the main thread either replaces eventsResponse (refresh) or merges the page into it,
 * skipping ids already present. load(index) and load() request further pages. getView binds each
 * event to a cell and opens the detail activity when its image is tapped. The pull-to-refresh view
 * is marked complete after every finished fetch.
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
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.GetEventsResponse;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllEventAdapter extends BaseViewAdapter {


	/**
	 * A null or empty key selects the plain event list; any other value is trimmed and sent as a
	 * search.
	 */
	private String searchKey;
	private GetEventsResponse eventsResponse;
	private PullToRefreshStaggeredGridView pullToRefreshView;
	/**
	 * Zero-based page requested by the next fetch. It advances after each non-empty result,
	 * clearData resets it, and load(int) overwrites it.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private StaggeredGridView gridView;

	/**
	 * The fetch in flight, if any; exeTask cancels it before starting another.
	 */
	public AsyncTask task;

	private Context context;
	/**
	 * Every cell this adapter has inflated, kept so releaseImage can clear their images later.
	 */
	private List<View> cellViews = new ArrayList<View>();
    private Bitmap logo ;
    private final Handler handler = new Handler();
    private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

    /**
     * Set back to false when a fetch is cancelled, when an append pass finishes, and when load()
     * finds nothing left to fetch.
     */
    public boolean isdomore=false;
    private Loading loadingListener;
    private AllEventAdapter self;

	/**
	 * Written on the background thread and read in onPostExecute; it stays null when the request
	 * returned nothing.
	 */
	private GetEventsResponse fetchedResponse = null;
	int  counter = 0;
 	/**
 	 * Takes its context from the grid and decodes the default background once, to reuse as the
 	 * fallback cell image. It then resets paging and starts a refreshing fetch, so loading begins
 	 * at construction.
 	 */
 	public AllEventAdapter(StaggeredGridView gridView, String key,PullToRefreshStaggeredGridView pullToRefreshView,Loading loadingListener){
        this.loadingListener=loadingListener;
		this.self=this;
		this.gridView=gridView;
		context = gridView.getContext();
		this.pullToRefreshView = pullToRefreshView;
		searchKey = key;
        logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background);
		clearData();
		exeTask(true);
	}

    public Bitmap getLogo() {
        return logo;
    }

    /**
     * With refresh true the result replaces all data and attaches this adapter to the grid; with
     * false it is merged into the loaded events. cancel(true) may interrupt a request still
     * running.
     */
    public void exeTask(final boolean refresh){
        if (task!=null){
            task.cancel(true);
            task=null;
        }
        task= new AsyncTask<Void, Void, Void>(){


            @Override
            protected void onCancelled() {
                super.onCancelled();
                isdomore=false;
            }

            @Override
            protected void onCancelled(Void aVoid) {
                super.onCancelled(aVoid);
                isdomore=false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(loadingListener!=null){
                    loadingListener.loading("加载中");
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
				if(searchKey != null && !"".equals(searchKey)){
					fetchedResponse = RestApiManager.getSearchEvent(searchKey.trim(), pageIndex, pageSize);
				}
				else{

					fetchedResponse = RestApiManager.getEvent(pageIndex, pageSize);
				}
				// A null result delays the background thread by 500 ms before it returns.
				if (fetchedResponse == null){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            	// The page counter moves on only when at least one event arrived, so an empty or
            	// failed page is requested again on the next call.
            	if(!isFetchedResponseEmpty()) {
					pageIndex++;
				}

				// On refresh even an empty result replaces eventsResponse, so getCount drops to 0;
				// the error callback retries with another refresh.
				if(refresh){
					eventsResponse = fetchedResponse;
					if(isFetchedResponseEmpty()){
						if(loadingListener!=null){
							loadingListener.loadingError("无更多活动，请点击刷新", new Loading.ClickRefresh(){
								@Override
								public void onclick() {
									exeTask(true);
								}
							});
						}
					}
					else{
                        // The adapter is attached to the grid only once a refresh yields events,
                        // so the grid shows nothing before that.
                        gridView.setAdapter(self);
						notifyDataSetChanged();
					}
				}else{
					// Merging needs an existing response. The total count takes the server's
					// latest value, and appendEvents drops events whose id is already listed.
					if(eventsResponse != null && !isFetchedResponseEmpty()) {
						eventsResponse.setCount(fetchedResponse.getCount());
						appendEvents(fetchedResponse.getEvents());
						self.notifyDataSetChanged();
					}
					isdomore=false;
				}

                // Runs on every path, whether the fetch succeeded, failed or appended.
                pullToRefreshView.onRefreshComplete();
            }
        }.execute();
    }

    /**
     * A null response, a null list and an empty list all count as empty.
     */
    private boolean isFetchedResponseEmpty(){
        return fetchedResponse==null||fetchedResponse.getEvents()==null||fetchedResponse.getEvents().size()<=0;
    }


	/**
	 * Drops the loaded events and returns to page 0 with size 10; a fetch already running is not
	 * cancelled.
	 */
	public void clearData(){
		eventsResponse = null;
		pageIndex =  0;
		pageSize = 10;

	}

	public void recycle( int first, int last){
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	public int getCount() {
		if (eventsResponse != null && eventsResponse.getEvents() != null) {
			return eventsResponse.getEvents().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (eventsResponse != null && eventsResponse.getEvents() != null) {
			return eventsResponse.getEvents().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the device's current wall-clock time; the event is not consulted.
	 */
	private long getCurrentTime(EventDetail eventDetail){
		return System.currentTimeMillis();
	}
	/**
	 * Reuses convertView when given one and records newly inflated cells in cellViews. All binding
	 * sits inside try, so an exception such as a null organizer is printed and the partly bound
	 * cell is still returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);

                convertView = inflater.inflate(R.layout.public_event_cell_new1, null);
                cellViews.add(convertView);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.event_cell_image);
            TextView textview = (TextView) convertView.findViewById(R.id.event_cell_title);
            TextView addressview = (TextView) convertView.findViewById(R.id.event_cell_distance);
            TextView dateview = (TextView) convertView.findViewById(R.id.event_cell_start);
            TextView status = (TextView) convertView.findViewById(R.id.event_status);

            CircleImageView portrait = (CircleImageView) convertView.findViewById(R.id.portrait);
            TextView name = (TextView)convertView.findViewById(R.id.name);

            EventDetail eventDetail = eventsResponse.getEvents().get(position);
			String image = eventDetail.getOrganizer().getImage();
			// Portrait URLs starting with "http" are used as they are, and others are prefixed
			// with IMAGE_SERVICE_URL; a blank value clears the portrait.
			if (image != null && image.trim().length() > 0) {
				if (image.startsWith("http")){
					BaseViewAdapter.loadBitmap(portrait, image, null);

				}else{
					BaseViewAdapter.loadBitmap(portrait, Constant.IMAGE_SERVICE_URL + image, null);
				}
			} else {
				portrait.setImageDrawable(null);
			}
            name.setText(eventDetail.getOrganizer().getName());
            textview.setText(eventDetail.getBasic_info().getTitle());

                addressview.setText(eventDetail.getBasic_info().getLocation());
                Date startTime = eventDetail.getBasic_info().getStart_time();
                Date endTime = eventDetail.getBasic_info().getEnd_time();
                dateview.setText(DateUtil.formateDate(startTime));
                // 加入活动时间判断逻辑
                long currentTime = getCurrentTime(eventDetail);
                // Before the start the status reads not started. From the start up to and
                // including the end it reads in progress, otherwise ended. Example: start 10:00,
                // end 12:00 and now exactly 12:00 gives in progress.
                if(currentTime < startTime.getTime()){
                    // 未开始
                    status.setText("未开始");
                    status.setTextColor(context.getResources().getColor(R.color.event_not_start));
                }
                else if(currentTime <= endTime.getTime()){
                    // 进行中
                    status.setText("进行中");
                    status.setTextColor(context.getResources().getColor(R.color.event_starting));
                }
                else{
                    // 已结束
                    status.setText("已结束");
                    status.setTextColor(context.getResources().getColor(R.color.event_has_end));
                }
            imageView.setTag(eventDetail.getBasic_info().getId());

            // Loads the first introduction image from the image service with logo as the
            // placeholder; events without images show logo directly.
            if ( eventDetail.getIntroduction_images() != null && eventDetail.getIntroduction_images().size() != 0) {
                BaseViewAdapter.loadBitmap(imageView, Constant.IMAGE_SERVICE_URL + eventDetail.getIntroduction_images().get(0), logo);
            } else  {
                imageView.setImageBitmap(logo);
            }
            // The click handler reads this tag back as the string "eventId" extra for
            // EventDetailNewActivity.
            imageView.setTag(eventDetail.getBasic_info().getId());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.equals(v)){
                        String eventId=v.getTag().toString();
                        Intent intent = new Intent(context, EventDetailNewActivity.class);
                        intent.putExtra("eventId", eventId);
                        context.startActivity(intent);
                    }

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
		return convertView;
	}

    private Toast loadingToast;
	/**
	 * Does nothing before the first data arrives. It fetches only when index reaches or passes the
	 * loaded count and not all events are loaded. The page comes from a fixed size of 10: index 20
	 * gives (19 / 10) + 1 = 2, the third page.
	 */
	public void load(int index){
        if(eventsResponse==null){
            return;
        }
		int total = eventsResponse.getCount();
        // A response whose event list is null counts as 0 loaded.
        int loaded= eventsResponse!=null&&eventsResponse.getEvents()==null?0:eventsResponse.getEvents().size();
		if(index >= loaded && loaded != total)
		{
            if(loadingToast==null){
                // The toast is built once on the application context and reused on later calls.
                loadingToast=Toast.makeText(context.getApplicationContext(),"加载中...",Toast.LENGTH_SHORT);
            }
            loadingToast.show();
			System.out.println(index + " " + total);
			pageIndex = (index - 1) / 10 + 1;
            exeTask(false);
		}
	}

	/**
	 * When the loaded size equals the server count, no request is made and the refresh view is
	 * simply completed; otherwise the page at pageIndex is fetched and appended.
	 */
	public void load(){
    	if(eventsResponse != null && eventsResponse.getCount() == eventsResponse.getEvents().size()){
            isdomore=false;
            pullToRefreshView.onRefreshComplete();
            return;
        }
		exeTask(false);
	}

	/**
	 * Duplicates are collected in newEvents and then added in one go, so each event is checked
	 * only against events loaded before this page. Two equal ids within the same page are both
	 * kept.
	 */
	private void appendEvents(List<EventDetail> eventDetails){
		newEvents.clear();
		for (EventDetail eventDetail : eventDetails){
			appendEvent(eventDetail);
		}
		eventsResponse.getEvents().addAll(newEvents);
	}

	private void appendEvent(EventDetail eventDetail){
		boolean exist = false;
		for (EventDetail existEventDetail : eventsResponse.getEvents()){
			// Events are matched by their basic_info id.
			if (existEventDetail.getBasic_info().getId() == eventDetail.getBasic_info().getId()){
				exist = true;
				break;
			}
		}
		if (!exist){
			newEvents.add(eventDetail);
		}
	}
	/**
	 * Scratch list reused by every append pass; appendEvents clears it first.
	 */
	private List<EventDetail> newEvents = new ArrayList<EventDetail>();

	public GetEventsResponse getEventsResponse() {
		return eventsResponse;
	}

	public void setEventsResponse(GetEventsResponse eventsResponse) {
		this.eventsResponse = eventsResponse;
	}

	public String getKey() {
		return searchKey;
	}

	public void setKey(String key) {
		searchKey = key;
	}

	/**
	 * Clears the main image of every cell ever inflated, on screen or recycled.
	 */
	public void releaseImage(){
		for (int i = 0; i < cellViews.size(); i++){
			ImageView imageView = (ImageView)cellViews.get(i).
					findViewById(R.id.event_cell_image);
			imageView.setImageDrawable(null);
		}
	}

}
