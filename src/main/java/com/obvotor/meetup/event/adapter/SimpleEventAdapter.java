/*
 * Binds a fixed list of user events, handed in by the caller, to cells that show the title,
 * location, date range, days left and a cover image. Nothing is fetched here and the list is not
 * changed. Tapping a cover opens the event's detail screen with its id and an order flag.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class SimpleEventAdapter extends BaseViewAdapter {

	/**
	 * The caller's list is kept as given, so changes to it appear after the grid is notified; a
	 * null list makes getCount return 0.
	 */
	private List<UserEventDetail> events = null;
	private Context context;
	/**
	 * Decoded once in the constructor and shared by every cell without images and as the
	 * placeholder while an image loads.
	 */
	private Bitmap placeholderBitmap;

	public SimpleEventAdapter(Context context, List<UserEventDetail> events) {
		super();
		this.context = context;
		this.events = events;
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_background);
	}

	@Override
	public int getCount() {
		if (events != null)
			return events.size();
		else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		if (events != null)
			return events.get(position);
		else {
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private long getCurrentTimeMillis(EventDetail e) {

		return System.currentTimeMillis();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		try {

			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				view = layoutInflater.inflate(R.layout.private_event_cell_new,
						null);
			}
			ImageView imageView = (ImageView) view
					.findViewById(R.id.event_cell_image);
			TextView title = (TextView) view
					.findViewById(R.id.event_cell_title);
			TextView distance = (TextView) view
					.findViewById(R.id.event_cell_distance);
			TextView dateView = (TextView) view
					.findViewById(R.id.event_cell_start);
			TextView eventLeftTime = (TextView) view
					.findViewById(R.id.event_left);

			EventDetail event_detail = events.get(i).getEvent_detail();
			// The days-left value comes before the localized days word, with a leading space, for
			// example " 3" followed by that word.
			eventLeftTime.setText(" " + event_detail.getLeft_days()
					+ this.context.getResources().getString(R.string.days));
			title.setText(event_detail.getBasic_info().getTitle());

			distance.setText(event_detail.getBasic_info().getLocation());
			java.util.Date start = event_detail.getBasic_info().getStart_time();
			java.util.Date end = event_detail.getBasic_info().getEnd_time();

			// Both the start and end dates are formatted with formateDate and joined by a dash.
			dateView.setText(DateUtil.formateDate(start) + " - "
					+ DateUtil.formateDate(end));

			long endTime = getCurrentTimeMillis(event_detail);

			imageView.setTag(event_detail.getBasic_info().getId());

			// A cell with no introduction images gets the placeholder at once; otherwise
			// loadBitmap receives the first image's URL from the image service with the
			// placeholder.
			if (event_detail.getIntroduction_images() == null
					|| event_detail.getIntroduction_images().size() == 0) {
				imageView.setImageBitmap(placeholderBitmap);
			} else {
				loadBitmap(imageView,
						Constant.IMAGE_SERVICE_URL
								+ event_detail.getIntroduction_images().get(0),
						placeholderBitmap);
			}

			// The click handler reads the event id back from this tag, so the tag must be set
			// before a tap can happen.
			imageView.setTag(event_detail.getBasic_info().getId());
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (v.equals(v)) {
						// The detail screen receives the tag's string form as the event id and
						// showOrder set to true.
						String eventId = v.getTag().toString();
						Intent intent = new Intent(context,
								EventDetailNewActivity.class);
						intent.putExtra("eventId", eventId);
						intent.putExtra("showOrder", true);
						context.startActivity(intent);
					}
				}
			});
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		return view;
	}

}
