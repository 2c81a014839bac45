/*
 * Shows a points history in a pull-to-refresh staggered grid, fetched page by page from
 * RestApiManager. Each load runs in an AsyncTask started by exeTask. The network call runs in
 * doInBackground, and onPostExecute then appends the rows, advances the page and notifies the grid
 * on the main thread. The page counter, the accumulated pointDetails list and the isdomore busy
 * flag are shared between the task and the pull callbacks. Pull-down resets the page and the list
 * before loading again, while pull-up loads the next page unless a load is already running.
 */
package com.obvotor.meetup.integral.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.UserPointDetail;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class IntegralHistoryAdapter extends BaseViewAdapter {
	private StaggeredGridView gridView;
	private PullToRefreshStaggeredGridView refreshView;
	private Activity activity;
	private Loading loading;
	private List<UserPointDetail> pointDetails;
	public int page = 0;
	public int limit = 10;
	/**
	 * True while a pull-triggered load is running. It turns a second pull-up into a no-op, and it
	 * is cleared when the task finishes or is cancelled.
	 */
	public boolean isdomore = false;
	public AsyncTask task;

	public IntegralHistoryAdapter(Activity activity,
			PullToRefreshStaggeredGridView refreshView, Loading loading) {
		this.activity = activity;
		this.loading = loading;
		this.refreshView = refreshView;
		gridView = refreshView.getRefreshableView();
		// The first page is fetched as soon as the adapter exists, with refresh set so that an
		// empty result shows the retry prompt.
		exeTask(true);
	}

	public void exeTask(final boolean refresh) {
		// Only one load runs at a time: a pending task is cancelled before a new one starts, and
		// its cancel path clears isdomore instead of appending rows.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (null != loading) {
					loading.loading("加载中");
				}
			}

			private List<UserPointDetail> pointDetailList;

			protected Void loadData(Void... params) {
				pointDetailList = RestApiManager
						.getPointHistoryList(page, limit);
				// The list is created lazily, so getCount and getItem treat null as zero rows
				// until the first load has run.
				if (pointDetails == null) {
					pointDetails = new ArrayList<UserPointDetail>();
				}
				// When nothing has been loaded so far and this page is empty too, the result is
				// held back half a second before onPostExecute shows the empty state.
				if (pointDetails.size() == 0 && (null == pointDetailList || pointDetailList.size() == 0))
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				isdomore = false;
			}

			protected void handleCancel(Void result) {
				super.onCancelled(result);
				isdomore = false;
			}

			protected void handlePostExecute(Void result) {
				super.onPostExecute(result);
				// The page is added here, on the main thread where the grid is told. page advances
				// only when a non-empty page arrives, so an empty reply asks for the same page next
				// time. With limit 10, two full pages leave page at 2 and 20 rows.
				if (null != pointDetailList && pointDetailList.size() != 0) {
					pointDetails.addAll(pointDetailList);
					page++;
				}
				if (refresh) {
					// With refresh set and no rows at all, the loading view shows an error whose
					// tap starts a new refresh load; otherwise the grid is redrawn.
					if (nothingLoaded()) {
						if (null != loading) {
							loading.loadingError("无更多活动，请点击刷新",
									new Loading.ClickRefresh() {
										@Override
										public void onclick() {
											exeTask(true);
										}
									});
						}
					} else {
						notifyDataSetChanged();
					}
				} else {
					if (!nothingLoaded()) {
						notifyDataSetChanged();
					}
				}
				isdomore = false;
				// The pull indicator is stopped after every completed load, empty or not.
				refreshView.onRefreshComplete();
			}

			@Override
			protected Void doInBackground(Void... params) {
				return loadData(params);
			}

			@Override
			protected void onCancelled(Void result) {
				handleCancel(result);
			}

			@Override
			protected void onPostExecute(Void result) {
				handlePostExecute(result);
			}
		}.execute();
	}

	private boolean nothingLoaded() {
		if (pointDetails == null || pointDetails.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/** Adapter接口区 */
	@Override
	public int getCount() {
		return pointDetails == null ? 0 : pointDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return pointDetails == null ? null : pointDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return pointDetails == null ? 0 : pointDetails.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A failure while binding is printed, and the view is returned as far as it was filled.
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.integral_history_item, null);
			}
			TextView item_action = (TextView)convertView.findViewById(R.id.item_action);
			TextView item_desc = (TextView)convertView.findViewById(R.id.item_desc);
			TextView item_score = (TextView)convertView.findViewById(R.id.item_score);
			UserPointDetail userPointDetail = pointDetails.get(position);
			item_action.setText(userPointDetail.getDescription());
			item_desc.setText(DateUtil.formateDateYMDHM(userPointDetail
					.getCreate_time()));
			item_score.setText(userPointDetail.getPoint() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	/** 请求网络区域 */

	private void reload() {
		// Every pull path loads with refresh set, so the empty-state prompt can appear after a
		// pull-up as well.
		exeTask(true);
	}

	public void onPullDownToRefresh() {
		this.page = 0;
		pointDetails.clear();
		notifyDataSetChanged();
		isdomore = false;
		onPullUpToRefresh();
	}

	public void onPullUpToRefresh() {
		if (isdomore) {
			refreshView.onRefreshComplete();
			return;
		}
		isdomore = true;
		reload();
	}
}
