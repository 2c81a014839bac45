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

/**
 * Adapter for a user's events. Each cell shows the cover image, the title and the days left, and
 * tapping a cell opens the event detail with ordering shown.
 */
public class SimpleEventAdapter10 extends BaseViewAdapter {

    private Context context;
    private List<UserEventDetail> events = null;
    private Bitmap defaultBitmap;

    public SimpleEventAdapter10(Context paramContext, List<UserEventDetail> paramList) {
        this.context = paramContext;
        this.events = paramList;
        // Decoded once and shared by every cell. It is the fallback for events without
        // introduction images and is also passed to loadBitmap.
        this.defaultBitmap = BitmapFactory.decodeResource(paramContext.getResources(), R.drawable.default_background);
    }

    /**
     * A null list counts as empty, so the list shows no rows.
     */
    public int getCount() {
        if (this.events != null) {
            return this.events.size();
        }
        return 0;
    }

    public Object getItem(int paramInt) {
        if (this.events != null)
            return this.events.get(paramInt);
        return null;
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        TextView localTextView1;
        ImageView localImageView;
        TextView localTextView2;
        RelativeLayout localRelativeLayout2;
        View localView = paramView;
        // Any exception while binding is printed, and the view is still returned, possibly only
        // partly filled, so one bad row does not stop the list.
        try {
            if (localView == null)
                localView = LayoutInflater.from(this.context).inflate(R.layout.private_event_cell_new_10, null);
            localImageView = (ImageView) localView.findViewById(R.id.event_cell_image);
            localTextView2 = (TextView) localView.findViewById(R.id.event_cell_title);
            localTextView1 = (TextView) localView.findViewById(R.id.event_left);
            localRelativeLayout2 = (RelativeLayout) localView.findViewById(R.id.rl_root);
            EventDetail localEventDetail = this.events.get(paramInt).getEvent_detail();
            // Locale.CHINA keeps the number formatting independent of the device locale. For
            // example, left_days 3 gives " 还剩3" followed by the days string.
            localTextView1.setText(String.format(Locale.CHINA," 还剩%d" + this.context.getResources().getString(R.string.days),localEventDetail.getLeft_days()));
            String str = localEventDetail.getBasic_info().getTitle();
            localTextView2.setText(str);
            localImageView.setTag(localEventDetail.getBasic_info().getId());
            // Recycled views keep their old bitmap, so the empty case must set the default
            // explicitly.
            if ((localEventDetail.getIntroduction_images() == null) || (localEventDetail.getIntroduction_images().size() == 0))
                localImageView.setImageBitmap(defaultBitmap);
            else {
                // Only the first introduction image is shown, and its path is appended to
                // IMAGE_SERVICE_URL.
                loadBitmap(localImageView, Constant.IMAGE_SERVICE_URL + (String) localEventDetail.getIntroduction_images().get(0), defaultBitmap);
            }
            {
                // The event id lives on the view tag, so the listener reads this row's id even
                // after the view is recycled. It is sent as a string extra.
                localRelativeLayout2.setTag(Integer.valueOf(localEventDetail.getBasic_info().getId()));
                localRelativeLayout2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (view.equals(localRelativeLayout2)) {
                            String event_id = view.getTag().toString();
                            Intent localIntent = new Intent(context, EventDetailNewActivity.class);
                            localIntent.putExtra("eventId", event_id);
                            localIntent.putExtra("showOrder", true);
                            SimpleEventAdapter10.this.context.startActivity(localIntent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localView;

    }
}
