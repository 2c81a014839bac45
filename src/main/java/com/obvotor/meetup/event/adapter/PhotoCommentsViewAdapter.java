/*
 * Shows a photo's comments in a list view, using the GetPhotoCommentsResponse held in
 * commentsResponse as the only data source. The constructor fetches page 0 with size 10 through
 * RestApiManager. getCount, getItem and getView read that response's comment list, and load
 * appends later pages into the same list. Each row shows the commenter's name, the comment text
 * (with a highlighted "@name" prefix when it is addressed to someone), the creation time and a
 * portrait that opens the commenter's profile when tapped. setPhotoCommentsResponse swaps the
 * whole response.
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
import com.obvotor.meetup.model.GetPhotoCommentsResponse;
import com.obvotor.meetup.model.PhotoComment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("unchecked")
public class PhotoCommentsViewAdapter extends BaseViewAdapter {

	/**
	 * The first call to load only sets this flag and returns false, without fetching anything.
	 */
	private boolean initialized = false;
	private GetPhotoCommentsResponse commentsResponse;
	private Context context;
	private int photoId;
	
	public PhotoCommentsViewAdapter(Context context, int photoId) {
		this.context = context;
		this.photoId = photoId;
		// The response returned here becomes the adapter's data before any row is built.
		commentsResponse = RestApiManager.getPhotoComments(photoId, 0, 10);
	}

	public void recycle(int start, int count) {

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// If either the response or its list is null, the adapter reports zero rows.
		if (commentsResponse != null && commentsResponse.getComments() != null) {
			return commentsResponse.getComments().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (commentsResponse != null && commentsResponse.getComments() != null) {
			return commentsResponse.getComments().get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position, so it does not follow a comment if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		try {
			if (convertView == null) {
				result = LayoutInflater.from(context).inflate(R.layout.event_comment_cell, null);
			} else {
				result = convertView;
			}
			PhotoComment comment = commentsResponse.getComments().get(position);
	
			ImageView userImage = (ImageView) result.findViewById(R.id.comment_user_portrait);
			TextView userName = (TextView) result.findViewById(R.id.comment_user_name);
			TextView commentContent = (TextView) result.findViewById(R.id.comment_content);
			TextView commentTime = (TextView) result.findViewById(R.id.comment_time);
			
			userName.setText(comment.getFrom().getName());
			if (comment.getTo() != null) {
				// The addressee's name and the content are HTML-escaped before being wrapped in
				// the font markup. This makes a "<" typed by a user show literally instead of
				// being parsed by Html.fromHtml. String.valueOf turns a null name or content into
				// the text "null".
				commentContent.setText(Html.fromHtml("<font color='#4C787E'>@" + TextUtils.htmlEncode(String.valueOf(comment.getTo().getName())) + "</font>   " + TextUtils.htmlEncode(String.valueOf(comment.getContent()))));
			} else {
				commentContent.setText(comment.getContent());
			}
			
			
			
			commentTime.setText(formatDate(comment.getCreate_time()));
			String portraitURL = null;
			portraitURL = comment.getFrom().getImage();
	
			if (Utils.getPotriatURL(portraitURL) != null) {
				loadBitmap(userImage, Utils.getPotriatURL(portraitURL), null);
			}
	
			// The commenter's id is stored in the tag, and the click handler casts it back to
			// Integer for the "user_id" extra of the profile intent.
			userImage.setTag(comment.getFrom().getId());
			userImage.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (v.equals(v)) {
						int id = (Integer) v.getTag();
						Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
						intent.putExtra("user_id", id);
						context.startActivity(intent);
					}
				}
	
			});
		} catch (Exception ex) {
			// Any exception while binding is printed, and the partly filled view is still
			// returned.
			ex.printStackTrace();
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public boolean load(int page, int size) {

		if (initialized == false) {
			Log.v("!!!", "init!!!");
			initialized = true;
			return false;
		}

		// Here getCount() is the server's total, not the list size. With a total of 25 and size
		// 10, page 2 passes (25 > 20), but page 3 stops (25 <= 30).
		if (commentsResponse == null || commentsResponse.getCount() <= page * size) {
			return false;
		}

		GetPhotoCommentsResponse response = RestApiManager.getPhotoComments(photoId, page, size);
		ArrayList<PhotoComment> comments = commentsResponse.getComments();
		// Appending needs a non-empty current list and a non-null new page; otherwise nothing is
		// added and false is returned.
		if (comments != null && comments.size() != 0 && response != null && response.getComments() != null) {
			comments.addAll(response.getComments());
			Log.v("!!!!!", "added!");
			// The same list instance is stored back, so getCount grows by the number of appended
			// comments.
			commentsResponse.setComments(comments);
		} else {
			return false;
		}

		return true;

	}

	/** Formats the given date as yyyy-MM-dd HH:mm. */
	protected String formatDate(Date date) {
		String formatted = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			formatted = formatter.format(date);
		} catch (Exception ex) {
			// For a null date or a format failure the exception is logged and null is returned.
			Log.i("load comments", ex.toString());
		}
		return formatted;
	}

	public GetPhotoCommentsResponse getPhotoCommentsResponse() {
		return commentsResponse;
	}

	public void setPhotoCommentsResponse(GetPhotoCommentsResponse commentsResponse) {
		this.commentsResponse = commentsResponse;
	}

	

}
