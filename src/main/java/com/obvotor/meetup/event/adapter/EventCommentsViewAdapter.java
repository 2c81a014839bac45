/*
 * Shows the comments of one event as list rows and pages in more of them on request. The
 * constructor fetches the first page synchronously through RestApiManager, ten comments from page
 * 0, and load() appends later pages to that same list. getCount and getView therefore always read
 * the one growing commentsResponse. Tapping a comment's text sets up the owning
 * EventCommentsActivity to reply to its author, and tapping a portrait opens that user's profile.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.activity.EventCommentsActivity;
import com.obvotor.meetup.model.Comment;
import com.obvotor.meetup.model.GetCommentsResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


public class EventCommentsViewAdapter extends BaseViewAdapter{
    /**
     * Per adapter, so each event's screen keeps its own comment list, which getComments() returns.
     */
    private GetCommentsResponse commentsResponse;
    private Context context;
    private int eventId;
    /**
     * Kept as the concrete activity type because the click listener writes the activity's reply
     * hint and reply target and shows its keyboard.
     */
    private EventCommentsActivity activity;
    /**
     * Stays false until the first load() call, which only flips it, because page 0 is already
     * fetched by the constructor.
     */
    private boolean initialized = false;

    public EventCommentsViewAdapter(EventCommentsActivity activity, int eventId) {
        this.activity = activity;
        this.context = activity;
        this.eventId = eventId;
        // Fetched on the thread that builds the adapter; a null response makes getCount return 0
        // and makes every load() after the first return false.
        commentsResponse = RestApiManager.getComments(this.eventId, 0, 10);

    }
    public void recycle(int firstVisibleItem, int visibleItemCount) {

    }

    public GetCommentsResponse getComments() {
        return commentsResponse;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commentsResponse != null && commentsResponse.getComments() != null ? commentsResponse.getComments().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return commentsResponse != null && commentsResponse.getComments() != null ? commentsResponse.getComments().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.event_comment_cell, null);
            }

            // A null response or comment list throws here, and the catch returns the row as far as
            // it was filled.
            Comment comment = commentsResponse.getComments().get(position);

            Log.v("Draw comments!!", String.valueOf(comment.getCreate_time()));
            ImageView portrait = (ImageView) convertView.findViewById(R.id.comment_user_portrait);
            TextView user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
            TextView comment_content = (TextView) convertView.findViewById(R.id.comment_content);
            TextView comment_time = (TextView) convertView.findViewById(R.id.comment_time);

            user_name.setText(comment.getUser() != null ? comment.getUser().getName() : null);

            if (comment.getTo_user() != null) {
                // Both the target name and the content are HTML-escaped before being wrapped, so
                // markup typed in them shows as text and only the colored "@name" prefix is
                // interpreted. String.valueOf turns a null name or content into the text "null".
                String html = "<font color='#4C787E'>" + "@" + TextUtils.htmlEncode(String.valueOf(comment.getTo_user().getName())) + "</font>" + "   " + TextUtils.htmlEncode(String.valueOf(comment.getContent()));
                comment_content.setText(Html.fromHtml(html));
            } else {
                comment_content.setText(comment.getContent());
            }

            comment_time.setText(formatDate(comment.getCreate_time()));

            String imagePath = comment.getUser() != null ? comment.getUser().getImage() : null;
            // getPotriatURL decides whether there is a usable URL; when it returns null the
            // portrait is cleared so a reused row does not keep an old picture.
            if (Utils.getPotriatURL(imagePath) != null) {
                loadBitmap(portrait, Utils.getPotriatURL(imagePath), null);
            } else {
                portrait.setImageDrawable(null);
            }

            //add listeners
            comment_content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        // The comment is looked up again at click time through the captured
                        // position rather than reusing the one bound above; a comment without a
                        // user is ignored.
                        Comment c = commentsResponse.getComments().get(position);
                        if (c.getUser() == null) return;
                        String username = c.getUser().getName();
                        activity.commentET.setHint("@" + username);
                        // The author's id becomes the activity's reply target, and the hint shows
                        // whom the next comment will address.
                        activity.curToUser = c.getUser().getId();
                        activity.showSoftKeyboard(activity.commentET);
                }
            });

            // A null tag marks a comment with no user, and the click listener then does nothing.
            portrait.setTag(comment.getUser() != null ? comment.getUser().getId() : null);
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        final int fuser_id = (Integer) view.getTag();
                        // Started through an action string rather than a class, with the id passed
                        // as the int extra "user_id".
                        Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                        intent.putExtra("user_id", fuser_id);
                        context.startActivity(intent);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Returns true only when a page was appended. Pages count from 0, so pageNum * numPerPage is
     * the number of comments already covered. With a total count of 25 and 10 per page, pageNum 1
     * (10) and pageNum 2 (20) fetch, while pageNum 3 (30) returns false. Nothing is appended when
     * the current list is empty or the next page has no list.
     */
    public boolean load(final int pageNum, final int numPerPage) {
        if (!initialized) {
            Log.v("!!!", "init!!!");
            initialized = true;
            return false;
        } else if (commentsResponse != null && commentsResponse.getCount() > pageNum * numPerPage) {
            final GetCommentsResponse nextPage = RestApiManager.getComments(eventId, pageNum, numPerPage);
            ArrayList<Comment> list = commentsResponse.getComments();
            if (list != null && list.size() != 0 && nextPage != null && nextPage.getComments() != null) {
                list.addAll(nextPage.getComments());
                Log.v("!!!!!", "added!");
                commentsResponse.setComments(list);
                return true;
            } else
                return false;
        } else {
            return false;
        }
    }

    protected String formatDate(Date time) {
        try {
            // A new formatter is made on each call; a null time makes format throw, which is
            // logged and turned into a null result.
            DateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return dt.format(time);
        } catch (Exception e) {
            Log.i("load comments", e.toString());
        }

        return null;
    }
}
