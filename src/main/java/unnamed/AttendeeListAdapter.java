package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.User;

import java.util.List;

/**
 * 此类 为 展示已给出的参与者列表的Adapter (same cell as AttendeeGridAdapter, but the users are
 * handed in rather than fetched)
 */
public class AttendeeListAdapter extends BaseViewAdapter {

    private Context context;
    private List<User> attendees;

    public AttendeeListAdapter(Context context, boolean isAdd, List<User> attendees) {
        super();
        this.context = context;
        this.attendees = attendees;
    }

    @Override
    public int getCount() {
        return attendees == null ? 0 : attendees.size();
    }

    @Override
    public Object getItem(int position) {
        return attendees == null ? null : attendees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.attendee_item, null);
        }
        User attendee = attendees.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.attendee_portrait);
        TextView textView = (TextView) convertView.findViewById(R.id.attendee_name);
        String url = Utils.getPotriatURL(attendee.getImage());
        if (url != null) {
            loadBitmap(imageView, url, null);
        } else {
            imageView.setImageDrawable(null);
        }
        textView.setText(attendee.getName());
        // The tag holds the attendee id, which onClick unboxes into the "user_id" extra.
        convertView.setTag(attendee.getId());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                intent.putExtra("user_id", (int) v.getTag());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
