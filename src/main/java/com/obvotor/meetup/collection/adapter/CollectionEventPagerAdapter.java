/*
 * Shows recommended events as full-width pages, each with the event's first introduction image,
 * its title and a button that opens the event's detail screen. instantiateItem inflates each page,
 * adds it to the container and returns that view as the page key. isViewFromObject matches that
 * key by identity, and destroyItem removes it from the container.
 */
package com.obvotor.meetup.collection.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.UserEventDetail;

import java.util.List;

public class CollectionEventPagerAdapter extends PagerAdapter {
    private Context context;
    private List<UserEventDetail> events;

    public CollectionEventPagerAdapter(Context context,
                                       List<UserEventDetail> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager never asks instantiateItem for a position.
        return events == null ? 0 : events.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view,
                                    @NonNull Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // A value of 1.0 makes each page span the whole pager width, so only one event shows at a
        // time.
        return 1.f;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container,
                            int position,
                            @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container,
                                  int position) {
        // Inflated without a parent and added by hand, so the container holds this view until
        // destroyItem removes it.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).
                inflate(R.layout.collection_recomm_event_pager_item, null);

        container.addView(view);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.event_image);
        TextView title = (TextView) view.findViewById(R.id.event_desc);
        Button buyBtn = (Button) view.findViewById(R.id.event_buy);

        final UserEventDetail event = events.get(position);
        List<String> images = event.getEvent_detail().getIntroduction_images();
        // Only the first image is used, prefixed with the image service base URL; if there is
        // none, the thumbnail keeps its inflated look.
        if (images != null && images.size() > 0) {
            BaseViewAdapter.getImageLoader().displayImage(
                    Constant.IMAGE_SERVICE_URL + images.get(0), thumbnail);
        }

        title.setText(event.getEvent_detail().getBasic_info().getTitle());

        // The click handler does not read this tag; it captures the event directly.
        buyBtn.setTag(position);
        buyBtn.setOnClickListener((buyView) -> openEventDetail(event, buyView));

        return view;
    }

    private void openEventDetail(UserEventDetail event, View view) {
        Intent intent = new Intent(context,
                                   EventDetailNewActivity.class);
        // Concatenating with an empty string makes the id a String extra, not a numeric one.
        intent.putExtra("eventId", "" + event.getEvent_detail().getBasic_info().getId());

        // Required because the context may not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
