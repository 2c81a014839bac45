/*
 * Binds the user's events to private_event_cell_new rows. Each row shows the event's title,
 * location, start–end range and first introduction image, or a shared default bitmap when the
 * event has no images. Tapping the image opens EventDetailNewActivity for that event with
 * showOrder set to true. The list passed to the constructor is kept by reference, and all counts
 * and lookups read it directly.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.util.DateUtil;

import java.util.Date;
import java.util.List;

public class PrivateActiveEventAdapter extends BaseViewAdapter {

	private List<UserEventDetail> userEvents = null;
	private Context context;
	/**
	 * The bitmap is decoded once here and shared by every cell. It is shown when an event has no
	 * images and is passed to loadBitmap as the fallback.
	 */
	private Bitmap defaultBitmap;

	public PrivateActiveEventAdapter(Context context, List<UserEventDetail> userEvents) {
		this.context = context;
		this.userEvents = userEvents;
		Resources res = context.getResources();
		defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.default_background);
	}

	@Override
	public int getCount() {
		// A null list gives an empty view; getItem likewise returns null for it.
		if (userEvents != null) {
			return userEvents.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (userEvents != null) {
			return userEvents.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Row positions serve as ids, so an id is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		try {
			if (convertView == null) {
				result = LayoutInflater.from(context).inflate(R.layout.private_event_cell_new, null);
			} else {
				result = convertView;
			}
			ImageView cellImage = (ImageView) result.findViewById(R.id.event_cell_image);
			TextView title = (TextView) result.findViewById(R.id.event_cell_title);
			TextView distance = (TextView) result.findViewById(R.id.event_cell_distance);
			TextView date = (TextView) result.findViewById(R.id.event_cell_start);
			
			EventDetail eventDetail = userEvents.get(position).getEvent_detail();
			
			title.setText(eventDetail.getBasic_info().getTitle());
			// The view named distance receives the event's location string.
			distance.setText(eventDetail.getBasic_info().getLocation());
			
			Date dateStart = eventDetail.getBasic_info().getStart_time();
			Date dateEnd = eventDetail.getBasic_info().getEnd_time();
			// Start and end are formatted separately by DateUtil.formateDate and joined with " -
			// ".
			date.setText(DateUtil.formateDate(dateStart) + " - " + DateUtil.formateDate(dateEnd));

			getCurrentTime(eventDetail);
			
			cellImage.setTag(eventDetail.getBasic_info().getId());

			// A null list and an empty list both fall back to the default bitmap.
			if (eventDetail.getIntroduction_images() == null || eventDetail.getIntroduction_images().size() == 0) {
				cellImage.setImageBitmap(defaultBitmap);
			} else {

				String imageURL = eventDetail.getIntroduction_images().get(0);
				// Only the first introduction image is used, with its path appended to
				// Constant.IMAGE_SERVICE_URL.
				loadBitmap(cellImage, Constant.IMAGE_SERVICE_URL + imageURL, defaultBitmap);
			}
			cellImage.setTag(eventDetail.getBasic_info().getId());
			cellImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.equals(v)) {
						// The tag holds the event id, and toString turns it into the string put in
						// the "eventId" extra.
						String eventId = v.getTag().toString();
						Intent intent = new Intent(context, EventDetailNewActivity.class);
						intent.putExtra("eventId", eventId);
						intent.putExtra("showOrder", true);
						context.startActivity(intent);
					}
				}

			});

		} catch (Exception ex) {
			// Binding errors are printed, and the cell is returned in whatever state it reached.
			ex.printStackTrace();
		}

		return result;
	}

	private long getCurrentTime(EventDetail eventDetail) {

		return System.currentTimeMillis();

	}

}
