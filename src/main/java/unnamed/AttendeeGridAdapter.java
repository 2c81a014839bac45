/*
 * Shows the attendees of one event in a grid and loads them a page at a time. The constructor
 * fetches page 0 on the calling thread. Each call to initImageLoader fetches the next page on a
 * new background thread, then posts the append and a refresh to a Handler bound to the adapter's
 * creating thread. getView binds a portrait, a name and a click that opens a profile screen with
 * the attendee's id. The response object and the page counter are the state these methods share.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Attendee;
import com.obvotor.meetup.model.GetAttendeesResponse;

/**
 * 此类 为 展示参与者的Adapter
 */
public class AttendeeGridAdapter extends BaseViewAdapter {
    /**
     * These fields belong to each instance, so every adapter keeps its own list and page counter.
     * The constructor replaces the list and starts page again at 0.
     */
    private GetAttendeesResponse attendees = new GetAttendeesResponse();
    private int page = 0;
    /**
     * Static, so every instance sends the same page size with each request.
     */
    private static int pageSize = 10;
    private final int eventId;
    /**
     * A Handler built with no arguments uses the Looper of the thread running the constructor, so
     * the adapter must be created on a thread that has one, normally the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * A single Runnable reused for every page load; it only triggers a redraw.
     */
    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("mytest", "come to notify!!");
            notifyDataSetChanged();
        }
    };
    private Context context;

    public AttendeeGridAdapter(Context context, boolean isAdd, final int eventId) {
        super();
        this.context = context;
        this.eventId = eventId;
        page = 0;
        // Blocking call on the constructing thread; this response becomes the list that later
        // pages are appended to.
        attendees = RestApiManager.getAttendees(this.eventId, 0, pageSize);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void initImageLoader() {
        // The counter is raised before the thread starts, so quick repeated calls request distinct
        // pages: the first asks for page 1 and the second for page 2. Each thread posts on its
        // own, so pages are appended in the order their responses arrive.
        final int nextPage = ++page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在子线程中进行网络请求
                final GetAttendeesResponse response = RestApiManager.getAttendees(eventId, nextPage, pageSize);
                // The list is appended and the adapter notified on the thread that created
                // this adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The append is posted before notifyRunnable, and a Handler runs posts in
                        // order, so the refresh always sees the new items.
                        attendees.getAttendeeList().addAll(response.getAttendeeList());
                    }
                });
                handler.post(notifyRunnable);
            }
        }).start();
    }

    @Override
    public int getCount() {

        // Without a response or list the grid is empty instead of throwing.
        if (attendees == null || attendees.getAttendeeList() == null) {
            Log.v("test", "error count " + 0);
            return 0;
        } else {
            return attendees.getAttendeeList().size();
        }

    }

    @Override
    public Object getItem(int position) {
        // A null response or list gives null; otherwise position must be below getCount.
        if (attendees == null || attendees.getAttendeeList() == null) {
            return null;
        } else return attendees.getAttendeeList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Errors while binding are printed, and an empty row is returned.
        try {
            Log.v("mytest", "come to draw: " + position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.attendee_item, null);
            }
            final Attendee attendee = attendees.getAttendeeList().get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.attendee_portrait);
            TextView textView = (TextView) convertView.findViewById(R.id.attendee_name);
            String url = attendee.getImage();
            // A blank or whitespace-only value clears the image. A value that does not start with
            // "http" in any letter case is treated as relative and gets Constant.IMAGE_SERVICE_URL
            // in front: "a/b.png" becomes that prefix followed by "a/b.png".
            if (url != null && url.trim().length() != 0) {
                if (!url.toLowerCase().startsWith("http")) {
                    url = Constant.IMAGE_SERVICE_URL + url;
                }
                loadBitmap(imageView, url, null);
            } else {
                // Needed for recycled rows, which would otherwise keep the previous attendee's
                // portrait.
                imageView.setImageDrawable(null);
            }
            // The click handler reads the id back from the tag and casts it to int, so each row
            // opens the attendee last bound to it.
            convertView.setTag(attendee.getId());
            Log.v("Get Attendees", attendee.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile screen is found by this action string and gets the id in the
                    // "user_id" extra.
                    Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");

                    intent.putExtra("user_id", (int) v.getTag());
                    context.startActivity(intent);
                }
            });
            textView.setText(attendee.getName());
        } catch (Exception e) {
            e.printStackTrace();
            convertView = LayoutInflater.from(context).inflate(R.layout.attendee_item, null);
        }
        return convertView;

    }

}
