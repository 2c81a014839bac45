/*
 * Lists the announcements of one event, fetched page by page from the REST API. The constructor
 * resets to page 0 and starts an AsyncTask that can show a progress dialog. The task fetches the
 * first page and posts the data swap and the refresh to the main thread. loadMore fetches the next
 * page on a plain thread and appends it on the main thread as well. The response, event id and
 * page number are static, so all instances share them, and each new adapter replaces what earlier
 * ones display.
 */
package com.obvotor.meetup.event.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.smssdk.gui.CommonDialog;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.AnnouncementResponse;
import com.obvotor.meetup.model.EventAnnouncement;
import com.obvotor.meetup.util.DateUtil;

public class AnnouncementViewAdapter extends BaseViewAdapter {

	/**
	 * Static state: every instance reads and writes these same values.
	 */
	private static AnnouncementResponse announcementResponse;
	private static int eventId;
	private static int pageNumber = 0;
	private static int pageSize = 10;
	private Context context;
	
	private final Handler handler = new Handler();
    private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	
	public AnnouncementViewAdapter(Context context, int eventId, boolean showProgressDialog){
		this.context = context;
		AnnouncementViewAdapter.eventId = eventId;
		pageNumber = 0;
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(){
            // The dialog is built along with the task, on the thread running the constructor.
            final Dialog dialog = CommonDialog.ProgressDialog(context);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (dialog != null && showProgressDialog)
                	dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
            	// Requests page 0; the constructor has set pageNumber back to 0.
            	final AnnouncementResponse fetched = RestApiManager.getAnnouncement(AnnouncementViewAdapter.eventId, 0, pageSize);
                // Runs off the main thread, so the new rows and the list refresh are posted to the
                // main-thread handler together.
                handler.post(() -> { announcementResponse = fetched; refreshRunnable.run(); });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

				// Closes the dialog after the background work finishes, if it is still showing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
            }
        };
        asyncTask.execute();
	}
	

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	/**
	 * pageNumber is pre-incremented and captured, so the first call requests page 1. The append
	 * runs through the handler, keeping list changes on the main thread where getView reads the
	 * list.
	 */
	public void loadMore(){
		final int page = ++pageNumber;
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				AnnouncementResponse moreAnncouncementResponse = RestApiManager.getAnnouncement(eventId, page, pageSize);
				handler.post(() -> { announcementResponse.getAnnouncements().addAll(moreAnncouncementResponse.getAnnouncements()); refreshRunnable.run(); });
			}
		});
		thread.start();
	}

	public int getCount() {
		if (announcementResponse != null && announcementResponse.getAnnouncements() != null) {
			return announcementResponse.getAnnouncements().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (announcementResponse != null && announcementResponse.getAnnouncements() != null) {
			return announcementResponse.getAnnouncements().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any exception while binding is logged with its message, and the cell is returned as it is.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try{
			if (convertView == null)
	        {
				LayoutInflater inflater = LayoutInflater.from(context);
	            convertView = inflater.inflate(R.layout.announcement_cell, null);
	        }
			EventAnnouncement announcement = announcementResponse.getAnnouncements().get(position);
			TextView contentLabelView = (TextView) convertView.findViewById(R.id.announcement_content);
			TextView timeDistanceLabel = (TextView) convertView.
					findViewById(R.id.announcement_time_distance);
			contentLabelView.setText(announcement.getContent());

			timeDistanceLabel.setText(DateUtil.getDistanceTimes(announcement.getCreate_time()));
			
		}catch(Exception e){
			Log.e("announcment view error", e.getMessage());
		}
		return convertView;
	}

	/**
	 * Always returns false and does nothing; paging goes through loadMore.
	 */
	public boolean load(int headPosition, int endPosition) {
		return false;
	}
}
