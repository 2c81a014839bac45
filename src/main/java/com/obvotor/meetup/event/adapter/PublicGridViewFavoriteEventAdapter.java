/*
 * Shows the user's favorite events as cells of a staggered grid and loads them from the REST API
 * one page at a time. The constructor clears state and starts the first fetch; pullToRefresh
 * empties the list and starts over, while load fetches the next page and adds it to the end. Each
 * fetch runs in an AsyncTask: the background step calls RestApiManager.getFavoriteEvents, and the
 * result step on the UI thread advances the page, appends events, refreshes the grid and ends the
 * pull-to-refresh. Only one task is kept, so starting a fetch cancels the one still running.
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

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class PublicGridViewFavoriteEventAdapter extends BaseViewAdapter {
	/**
	 * Index of the next page to request; it only moves forward after a non-empty result and goes
	 * back to 0 in clearData.
	 */
	private int page = 0;
	private int pageSize = 10;
	/**
	 * Every cell this adapter inflates is kept here so releaseImage can later clear their images.
	 */
	private List<View> cellViews = new ArrayList<View>();
	private StaggeredGridView gridView;
	private PublicGridViewFavoriteEventAdapter selfAdapter;
	private Context context;
	private Loading loadingListener;
	/**
	 * Cleared when a load-more fetch finishes or is cancelled; this class never sets it to true.
	 */
	public boolean isdomore = false;
	private PullToRefreshStaggeredGridView refreshView;
	/**
	 * The only fetch that may deliver results; exeTask replaces it.
	 */
	public AsyncTask<Void, Void, List<UserEventDetail>> task = null;
	/**
	 * Stays null until the first non-empty page arrives, and getCount reports 0 in that state.
	 */
	private List<UserEventDetail> events = null;

	/**
	 * Instantiates the adapter and starts loading the first page.
	 * 
	 * @param gridView
	 *            the grid view
	 */
	public PublicGridViewFavoriteEventAdapter(StaggeredGridView gridView,
			PullToRefreshStaggeredGridView refreshView, Loading loadingListener) {
		super();

		this.loadingListener = loadingListener;
		selfAdapter = this;
		this.gridView = gridView;
		context = gridView.getContext();
		this.refreshView = refreshView;
		// Clearing first makes the first request ask for page 0 with no events loaded.
		clearData();
		exeTask(true);

	}

	/**
	 * 
	 * Creates a new asynctask to load user events
	 * 
	 */
	public void exeTask(final boolean refresh) {
		// AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so an older
		// fetch cannot append its page after a newer one has started.
		if (task != null) {
			task.cancel(true);
			task = null;
		}

		task = new AsyncTask<Void, Void, List<UserEventDetail>>() {

			@Override
			protected List<UserEventDetail> doInBackground(Void... params) {
				return fetchEvents(params);
			}

			protected void onCancelled(List<UserEventDetail> result) {
				handleCancelled(result);
			}

			protected void onPostExecute(List<UserEventDetail> result) {
				handleResult(result);
			}

			protected void onPreExecute() {

				super.onPreExecute();
				if (loadingListener != null) {
					loadingListener.loading("加载中");
				}

			}

			protected List<UserEventDetail> fetchEvents(Void... params) {
				// Runs on the background thread and reads page and pageSize at that moment, so a
				// change made before execute decides which page is fetched.
				List<UserEventDetail> userEvents = RestApiManager.getFavoriteEvents(page, pageSize);
				// A null result waits half a second before it is returned, which delays the
				// empty-result handling on the UI thread.
				if (userEvents == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}

				return userEvents;
			}

			protected void onCancelled() {
				super.onCancelled();
				isdomore = false;
			}

			protected void handleCancelled(List<UserEventDetail> result) {
				super.onCancelled(result);
				isdomore = false;
			}

			protected void handleResult(List<UserEventDetail> result) {
				super.onPostExecute(result);
				// The page only advances when items came back. For example, 10 events from page 0
				// make the next fetch ask for page 1, but an empty page 1 leaves it at 1 for a
				// retry.
				if (!hasNoItems(result)) {
					page++;
				}

				// A refresh fetch either reports that there is nothing to show or appends the page
				// and reattaches this adapter to the grid. A load-more fetch adds only non-empty
				// pages and ignores an empty one.
				if (refresh) {
					if (hasNoItems(result)) {
						if (loadingListener != null) {
							// already got all events.
							loadingListener.loadingError("无更多活动，请点击刷新", new Loading.ClickRefresh() {
								@Override
								public void onclick() {

									exeTask(true);

								}
							});
						}
					} else {
						appendEvents(result);
						gridView.setAdapter(selfAdapter);
					}
					notifyDataSetChanged();
				} else {
					if (!hasNoItems(result)) {
						appendEvents(result);
						selfAdapter.notifyDataSetChanged();
					}
					// Cleared even when the page was empty, so a later load can try again.
					isdomore = false;
				}
				// Ends the pull-to-refresh spinner after every delivered result, whether empty or
				// not; a cancelled task skips this step.
				refreshView.onRefreshComplete();

			}

		};
		task.execute();
	}

	private boolean hasNoItems(List<UserEventDetail> result) {
		// Treats a null result, which can come back from the REST call, the same as an empty list.
		return result == null || result.size() == 0;
	}

	/**
	 * 
	 * clear data
	 * 
	 */
	public void clearData() {
		// Only resets state and does not notify the grid; callers such as pullToRefresh notify it
		// themselves.
		events = null;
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
		if (events == null)
			return 0;
		else {
			return events.size();
		}

	}

	@Override
	public Object getItem(int position) {
		if (events == null)
			return null;
		else {
			return events.get(position);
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

		// Any exception while binding is printed, and the view is still returned with whatever was
		// set before the failure.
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
			// A recycled cell is reset first so that, if binding fails partway, it shows no text,
			// image or click target left from the item it showed before.
			title.setText(null);
			distance.setText(null);
			dateView.setText(null);
			imageView.setImageResource(R.drawable.default_background);
			imageView.setOnClickListener(null);
			final UserEventDetail event_detail = events
					.get(i);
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

			// The tag holds the id from the outer basic info, while the click handler below uses
			// the id nested under the event detail.
			imageView.setTag(event_detail.getBasic_info().getId());

			String path = null;
			if (event_detail.getEvent_detail().getIntroduction_images() == null
					|| event_detail.getEvent_detail()
							.getIntroduction_images().size() == 0) {
				path = null;
			} else {
				// Only the first introduction image is shown, as its name appended to the image
				// service base URL; with no images the path stays null and loadResId receives the
				// default background.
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
					// The event id is sent as a string extra.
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

	public void pullToRefresh() {

		clearData();
		// Notifying before the fetch empties the grid at once, since getCount reports 0 after
		// clearData.
		notifyDataSetChanged();
		exeTask(true);
	}

	/**
	 * Runs a non-refresh fetch of the next page, which is appended to the loaded events.
	 */
	public void load() {
		exeTask(false);

	}

	private void appendEvents(List<UserEventDetail> events) {

		// The list is created on the first append, so a page that adds nothing leaves events null.
		if (this.events == null)
			this.events = new ArrayList<UserEventDetail>();
		this.events.addAll(events);

	}

	public void releaseImage() {

		// Only the image of each inflated cell is cleared; the cells stay in the list.
		for (int i = 0; i < cellViews.size(); i++) {
			ImageView imageView = (ImageView) cellViews.get(i).findViewById(
					R.id.event_cell_image);
			imageView.setImageDrawable(null);

		}
	}
}
