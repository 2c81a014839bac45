/*
 * Shows a list of user events as cells, each giving the days left, the event title and the first
 * introduction image, and tapping a row opens the event detail screen. getCount and getItem treat
 * a null list as empty. getView binds a cell from the event detail of the entry at that position.
 * Remote images go through the inherited loadBitmap, and a default bitmap decoded once in the
 * constructor stands in when an event has no images.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.UserEventDetail;

import java.util.List;
import java.util.Locale;

public class SimpleEventAdapter10 extends BaseViewAdapter {

    private Context context;
    private List<UserEventDetail> events = null;
    /**
     * Decoded once from a drawable and shared by every row, both when an event has no image and as
     * the fallback passed to loadBitmap.
     */
    private Bitmap defaultBitmap;

    public SimpleEventAdapter10(Context context, List<UserEventDetail> events) {
        this.context = context;
        this.events = events;
        this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background);
    }

    /**
     * A null list counts as zero rows, so the list shows nothing instead of failing.
     */
    public int getCount() {
        if (this.events != null) {
            return this.events.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (this.events != null)
            return this.events.get(position);
        return null;
    }

    /**
     * The id is just the position, so it does not follow an event when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView daysLeftView;
        ImageView imageView;
        TextView titleView;
        RelativeLayout rowLayout;
        View cellView = convertView;
        try {
            // A recycled cell is rebound as it is; a new one is inflated only when the list has
            // none to reuse.
            if (cellView == null)
                cellView = LayoutInflater.from(this.context).inflate(R.layout.private_event_cell_new_10, null);
            imageView = (ImageView) cellView.findViewById(R.id.event_cell_image);
            titleView = (TextView) cellView.findViewById(R.id.event_cell_title);
            daysLeftView = (TextView) cellView.findViewById(R.id.event_left);
            rowLayout = (RelativeLayout) cellView.findViewById(R.id.rl_root);
            EventDetail eventDetail = this.events.get(position).getEvent_detail();
            // The count is formatted with Locale.CHINA and the localized days string is appended,
            // so 3 left days gives the label, then 3, then that string.
            daysLeftView.setText(String.format(Locale.CHINA," 还剩%d" + this.context.getResources().getString(R.string.days),eventDetail.getLeft_days()));
            String title = eventDetail.getBasic_info().getTitle();
            titleView.setText(title);
            imageView.setTag(eventDetail.getBasic_info().getId());
            // A null or empty image list shows the default bitmap at once; otherwise only the
            // first image path is used, prefixed with IMAGE_SERVICE_URL.
            if ((eventDetail.getIntroduction_images() == null) || (eventDetail.getIntroduction_images().size() == 0))
                imageView.setImageBitmap(defaultBitmap);
            else {
                loadBitmap(imageView, Constant.IMAGE_SERVICE_URL + eventDetail.getIntroduction_images().get(0), defaultBitmap);
            }
            {
                // The event id is stored as the row's tag, and the click handler turns it back
                // into a string for the "eventId" extra.
                rowLayout.setTag(Integer.valueOf(eventDetail.getBasic_info().getId()));
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (view.equals(rowLayout)) {
                            String event_id = view.getTag().toString();
                            Intent intent = new Intent(context, EventDetailNewActivity.class);
                            intent.putExtra("eventId", event_id);
                            intent.putExtra("showOrder", true);
                            SimpleEventAdapter10.this.context.startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while binding, such as missing basic info, is only printed, and the cell
            // is returned as far as it was bound.
            e.printStackTrace();
        }
        return cellView;

    }
}
