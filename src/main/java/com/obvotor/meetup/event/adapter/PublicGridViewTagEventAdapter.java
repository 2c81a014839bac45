/*
 * Shows the events for one tag in a staggered grid and loads them from the REST API a page at a
 * time. Each fetch runs in an AsyncTask: the background step stores the server response in
 * pendingResponse, and the result step on the UI thread either replaces response (a refresh) or
 * merges the new page into it by event id (load more). Everything the grid shows is read from
 * response, whose count field is the server's total and decides whether a further page is
 * requested. Starting a fetch cancels the one still running, and the next page can be chosen from
 * a scroll position through load(int).
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.obvotor.meetup.model.GetEventsNotificationResponse;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class PublicGridViewTagEventAdapter extends BaseViewAdapter {
	private int page = 0;
	private int pageSize = 10;
	private List<View> cellViews = new ArrayList<View>();
	private StaggeredGridView gridView;
	private PublicGridViewTagEventAdapter selfAdapter;
	private Context context;
	private Toast toast;
	/**
	 * The tag whose events are requested; it is set once in the constructor.
	 */
	private int tagId = 0;
	public boolean isdomore = false;
	private Loading loadingListener;
	/**
	 * Written by the background step and read by the result step, which then decides from it what
	 * to display.
	 */
	private GetEventsNotificationResponse pendingResponse = null;
	/**
	 * The response currently displayed; its event list grows as later pages are merged into it.
	 */
	private GetEventsNotificationResponse response;
	private PullToRefreshStaggeredGridView refreshView;
	public AsyncTask<Void, Void, Void> task = null;
	int loadCount = 0;
	/**
	 * Scratch list reused by appendEvents to collect the new events of one page before they are
	 * added.
	 */
	private List<UserEventDetail> newEvents = new ArrayList<UserEventDetail>();

	/**
	 * Instantiates the adapter and starts loading the first page.
	 * 
	 * @param gridView
	 *            the grid view
	 */
	public PublicGridViewTagEventAdapter(StaggeredGridView gridView, int tagId,
			PullToRefreshStaggeredGridView refreshView, Loading loadingListener) {
		super();

		this.loadingListener = loadingListener;
		selfAdapter = this;
		this.gridView = gridView;
		context = gridView.getContext();
		this.refreshView = refreshView;
		this.tagId = tagId;
		// Clearing first makes the first request ask for page 0 with nothing displayed.
		clearData();
		exeTask(true);

	}

	/**
	 * 
	 * Creates a new asynctask to load user events
	 * 
	 */
	public void exeTask(final boolean refresh) {
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest
		// task's result step can change response.
		if (task != null) {
			task.cancel(true);
			task = null;
		}

		task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return fetchEvents(params);
			}

			protected void onCancelled(Void result) {
				handleCancelled(result);
			}

			protected void onPostExecute(Void result) {
				handleResult(result);
			}

			protected void onPreExecute() {

				super.onPreExecute();
				if (loadingListener != null) {
					loadingListener.loading("加载中");
				}

			}

			protected Void fetchEvents(Void... params) {
				// Blocks on the background thread and reads tagId, page and pageSize when it runs;
				// the task's own result is always null, and the data travels through the field.
				pendingResponse = RestApiManager.getTagEvents(tagId, page,
						pageSize);

				// A null response waits half a second before the result step runs.
				if (pendingResponse == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				return null;
			}

			protected void onCancelled() {
				super.onCancelled();
				isdomore = false;
			}

			protected void handleCancelled(Void result) {
				super.onCancelled(result);
				isdomore = false;
			}

			protected void handleResult(Void result) {
				super.onPostExecute(result);
				// The page advances only when events came back, so an empty or failed fetch asks
				// for the same page next time.
				if (!hasNoPendingEvents()) {
					page++;
				}

				if (refresh) {
					// A refresh takes the new response even when it is empty, which clears the
					// grid's data before the error and its retry callback are shown.
					response = pendingResponse;
					if (hasNoPendingEvents()) {
						if (loadingListener != null) {
							// already got all events.
							loadingListener.loadingError("无更多活动，请点击刷新",
									new Loading.ClickRefresh() {
										@Override
										public void onclick() {

											exeTask(true);

										}
									});
						}
					} else {

						// Reattaching the adapter makes the grid rebuild its cells from the new
						// response.
						gridView.setAdapter(selfAdapter);
						notifyDataSetChanged();
					}
				} else {
					if (!hasNoPendingEvents()) {
						// The first loaded page, or a page following a response without a list,
						// becomes response as is. Later pages update the server's total count and
						// append only events whose id is not yet shown.
						if (response == null || response.getUser_events() == null) {
							response = pendingResponse;
						} else {
							response.setCount(pendingResponse.getCount());
							appendEvents(pendingResponse.getUser_events());
						}
						selfAdapter.notifyDataSetChanged();
					}

					// Cleared even when no events came, so a later load can try again.
					isdomore = false;
				}
				// Ends the pull-to-refresh spinner after every delivered result; a cancelled task
				// skips this step.
				refreshView.onRefreshComplete();

			}

		};
		task.execute();
	}

	private boolean hasNoPendingEvents() {
		// A null response, a missing list and an empty list all count as no events.
		return pendingResponse == null
				|| pendingResponse.getUser_events() == null
				|| pendingResponse.getUser_events().size() <= 0;
	}

	/**
	 * 
	 * clear data
	 * 
	 */
	public void clearData() {
		// Only resets state and does not notify the grid.
		response = null;
		page = 0;
		pageSize = 10;

	}

	public void recycle(int first, int last) {
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// The grid shows nothing until a response with an event list is present.
		if (response == null || response.getUser_events() == null)
			return 0;
		else {
			return response.getUser_events().size();
		}

	}

	@Override
	public Object getItem(int position) {
		if (response == null || response.getUser_events() == null)
			return null;
		else {
			return response.getUser_events().get(position);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private long getCurrentTimeMillis(UserEventDetail e) {

		return System.currentTimeMillis();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		try {

			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				view = layoutInflater.inflate(
						R.layout.public_event_cell_new_no_portrait, null);
				cellViews.add(view);

			}
			ImageView imageView = (ImageView) view
					.findViewById(R.id.event_cell_image);
			TextView title = (TextView) view
					.findViewById(R.id.event_cell_title);
			TextView distance = (TextView) view
					.findViewById(R.id.event_cell_distance);
			TextView dateView = (TextView) view
					.findViewById(R.id.event_cell_start);
			// A recycled cell is cleared first so that a failed bind leaves no text, image or
			// click target from the item it showed before.
			title.setText("");
			distance.setText("");
			dateView.setText("");
			imageView.setImageDrawable(null);
			imageView.setOnClickListener(null);
			final UserEventDetail event_detail = response.getUser_events().get(
					i);
			title.setText(event_detail.getEvent_detail().getBasic_info()
					.getTitle());

			distance.setText(event_detail.getEvent_detail().getBasic_info()
					.getLocation());

			java.util.Date start = event_detail.getEvent_detail()
					.getBasic_info().getStart_time();
			java.util.Date end = event_detail.getEvent_detail().getBasic_info()
					.getEnd_time();

			dateView.setText(DateUtil.formateDateYMD(start));

			long endTime = getCurrentTimeMillis(event_detail);

			// The tag holds the id from the outer basic info, while the click handler uses the id
			// nested under the event detail.
			imageView.setTag(event_detail.getBasic_info().getId());

			String path = null;
			if (event_detail.getEvent_detail().getIntroduction_images() == null
					|| event_detail.getEvent_detail()
							.getIntroduction_images().size() == 0) {
				path = null;
			} else {
				// Only the first introduction image is loaded, from the image service base URL;
				// with none, loadResId receives a null path and the default background.
				path = Constant.IMAGE_SERVICE_URL
						+ event_detail.getEvent_detail()
								.getIntroduction_images().get(0);
			}

			loadResId(imageView, path, R.drawable.default_background);

			final int eventId = event_detail.getEvent_detail().getBasic_info()
					.getId();
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					Intent intent = new Intent(context,
							EventDetailNewActivity.class);
					intent.putExtra("eventId", eventId + "");
					context.startActivity(intent);

				}
			});

		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		return view;
	}

	public void load(int position) {
		// Nothing is fetched until a first response has arrived.
		if (response == null) {
			return;
		}

		int totalCount = response.getCount();

		int loadedCount = response.getUser_events() == null ? 0
				: response.getUser_events().size();

		// A fetch starts only when the position lies past the loaded events and the server's total
		// is not yet reached. For example, 20 loaded of 45 and position 25 gives page 2, which
		// covers items 20 to 29.
		if (position >= loadedCount && loadedCount != totalCount) {
			// One toast is created on first use and shown again on later calls.
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(),
						"加载中...", Toast.LENGTH_SHORT);
			}
			toast.show();
			System.out.println(position + " " + totalCount);
			// page that contains the requested position, 10 items per page
			page = position / 10;
			exeTask(false);
		}
	}

	/**
	 * The fetch is skipped only when every item the server counted is loaded. A response without
	 * an event list always fetches.
	 */
	public void load() {
		if (this.response != null
				&& this.response.getUser_events() != null
				&& this.response.getCount() == this.response.getUser_events()
						.size()) {
			isdomore = false;
			// With everything loaded the spinner is ended here, since no task will end it.
			refreshView.onRefreshComplete();

		} else {
			exeTask(false);
		}

	}

	private void appendEvents(List<UserEventDetail> events) {
		// New events are collected first and added in one step, so the list is not changed while
		// addIfAbsent iterates over it.
		newEvents.clear();
		for (final UserEventDetail newEvent : events) {
			addIfAbsent(newEvent);
		}
		response.getUser_events().addAll(newEvents);
	}

	private void addIfAbsent(final UserEventDetail newEvent) {
		boolean isExist = false;
		for (final UserEventDetail oldEvent : response.getUser_events()) {
			// Events are compared by the id in their outer basic info; each incoming event is
			// checked against every event already in the list.
			if (oldEvent.getBasic_info().getId() == newEvent.getBasic_info()
					.getId()) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			newEvents.add(newEvent);
		}
	}

	/**
	 * The key is only stored and returned by this class.
	 */
	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	private String key;

	public void releaseImage() {

		for (int i = 0; i < cellViews.size(); i++) {
			// Only the image of each inflated cell is cleared; the cells stay in the list.
			ImageView imageView = (ImageView) cellViews.get(i).findViewById(
					R.id.event_cell_image);
			imageView.setImageDrawable(null);

		}
	}
}
