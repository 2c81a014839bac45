/*
 * Binds a list of a user's events to list rows. Each row shows the organizer's portrait and name,
 * the event title, location, start time, a status label and the first introduction image. getView
 * reuses or inflates a row, fills it from the UserEventDetail at that position and tags the event
 * image with the event id. The image's click listener reads that tag to open
 * EventDetailNewActivity. The default background bitmap is decoded once in the constructor and
 * shared by every row, both as the fallback image and for rows whose binding fails.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class EndEventAdapter extends BaseViewAdapter {
    /**
     * Held by reference; a null list makes the adapter report zero rows and null items.
     */
    private List<UserEventDetail> userEvents = null;
    private Context context;
    private Bitmap defaultBitmap;

    public EndEventAdapter(Context context, List<UserEventDetail> userEvents) {
        this.context = context;
        this.userEvents = userEvents;
        // Decoded once here rather than per row, so every row shares one bitmap instance.
        this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_background);
    }

    @Override
    public int getCount() {
        return userEvents != null ? userEvents.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userEvents != null ? userEvents.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is copied into its own variable so the catch block can still reset the row
        // that was inflated or reused.
        View view = convertView;
        try {
            if (convertView == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.public_event_cell_new1, null);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.event_cell_image);
            TextView eventsCellName = (TextView) view.findViewById(R.id.event_cell_title);
            TextView eventsCellDistance = (TextView) view
                    .findViewById(R.id.event_cell_distance);
            TextView eventsCellTime = (TextView) view
                    .findViewById(R.id.event_cell_start);
            TextView eventsCellState = (TextView)view
                    .findViewById(R.id.event_status);

            CircleImageView headPortraitImageView =
                    (CircleImageView) view.findViewById(R.id.portrait);
            TextView eventsCellHeadPortraitName =
                    (TextView) view.findViewById(R.id.name);

            // A null detail, organizer or basic info throws here; the catch below then returns the
            // row partly filled, with its event image reset and not clickable.
            EventDetail eventDetail = userEvents.get(position).getEvent_detail();

            String imagePath = eventDetail.getOrganizer().getImage();

            // A null or blank path clears the portrait, so a reused row does not keep its
            // previous portrait.
            if (imagePath!= null && imagePath.trim().length() > 0) {
                // Paths that already start with "http" are used as given; any other path is taken
                // as relative and prefixed with Constant.IMAGE_SERVICE_URL.
                if (imagePath.startsWith("http"))
                    BaseViewAdapter.loadBitmap(headPortraitImageView, imagePath, null);
                else
                    BaseViewAdapter.loadBitmap(headPortraitImageView, Constant.IMAGE_SERVICE_URL + imagePath, null);
            } else {
                headPortraitImageView.setImageDrawable(null);
            }

            eventsCellHeadPortraitName.setText(eventDetail.getOrganizer().getName());

            eventsCellName.setText(eventDetail.getBasic_info().getTitle());
            eventsCellDistance.setText(eventDetail.getBasic_info().getLocation());

            Date startDate = eventDetail.getBasic_info().getStart_time();
            Date endDate = eventDetail.getBasic_info().getEnd_time();
            // Only the start time is shown; the end time is read only for the status below.
            eventsCellTime.setText(DateUtil.formateDate(startDate));

            // The status compares wall-clock milliseconds with the event times: before the start
            // gives the first label, up to and including the end gives the second, and after that
            // the third. For an event from 10:00 to 12:00, a check at exactly 12:00 still falls in
            // the second branch because the end test uses <=.
            long currentTime = currentTime(eventDetail);
            if (currentTime < startDate.getTime()) {
                eventsCellState.setText("未开始");
                eventsCellState.setTextColor(context.getResources().getColor(R.color.event_not_start));
            } else if (currentTime <= endDate.getTime()) {
                eventsCellState.setText("进行中");
                eventsCellState.setTextColor(context.getResources().getColor(R.color.event_starting));
            } else {
                eventsCellState.setText("已结束");
                eventsCellState.setTextColor(context.getResources().getColor(R.color.event_has_end));
            }
            eventsCellState.setVisibility(View.GONE);


            imageView.setTag(eventDetail.getBasic_info().getId());

            // With no introduction images the default bitmap is set directly; otherwise only the
            // first image is loaded, with the default bitmap passed to the loader.
            if (eventDetail.getIntroduction_images() == null || eventDetail.getIntroduction_images().size() == 0) {
                imageView.setImageBitmap(defaultBitmap);
            } else {
                loadBitmap(imageView, Constant.IMAGE_SERVICE_URL + eventDetail.getIntroduction_images().get(0), defaultBitmap);
            }

            imageView.setTag(eventDetail.getBasic_info().getId());
            // The listener reads the id back from the view's tag at click time, so a recycled row
            // opens whichever event it was last bound to; the id is sent as the string extra
            // "eventId".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.equals(view)) {
                        String eventId = view.getTag().toString();
                        Intent intent = new Intent(context, EventDetailNewActivity.class);
                        intent.putExtra("eventId", eventId);
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The reset keeps a failed row from showing or opening the event it held before it was
            // reused.
            if (view != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.event_cell_image);
                imageView.setTag(null);
                imageView.setOnClickListener(null);
                imageView.setImageBitmap(defaultBitmap);
            }
        }
        return view;
    }

    /**
     * The argument is not read; the result is System.currentTimeMillis().
     */
    private long currentTime(EventDetail eventDetail) {
        return System.currentTimeMillis();
    }
}
