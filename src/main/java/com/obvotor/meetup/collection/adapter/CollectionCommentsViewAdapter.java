/*
 * Lists a blog's comments in an Android list and lets the user reply to a comment or open a
 * commenter's profile. The constructor fetches the first batch into a static response, and
 * getCount, getItem and getView all read from it. load appends later pages into the same list but
 * does no fetching on its first call. getView fills a reused comment cell, and its click handlers
 * write the reply target into fields of the owning CollectionCommentsActivity.
 */
package com.obvotor.meetup.collection.adapter;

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
import com.obvotor.meetup.collection.activity.CollectionCommentsActivity;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.BlogComment;
import com.obvotor.meetup.model.GetBlogCommentResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CollectionCommentsViewAdapter extends BaseViewAdapter{
    private Context context;
	private boolean initialized=false;
	/**
	 * Static, so every instance shares it: creating a new adapter replaces the comments that any
	 * existing adapter shows.
	 */
	private static GetBlogCommentResponse commentResponse;
	private CollectionCommentsActivity activity;
	private int blogId;

	/**
	 * No-op: nothing here trims or releases the comment list.
	 */
	public void recycle(int start, int limit) {
		return;
	}
	
	public GetBlogCommentResponse getComments(){
		return commentResponse;
	}
	
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}

	public CollectionCommentsViewAdapter(CollectionCommentsActivity activity,
			int blongId) {
		this.activity = activity;
		this.context=activity;
		this.blogId=blongId;
		// The call returns the response directly, so construction waits for it; a null result
		// shows as an empty list through the null checks below.
		commentResponse=RestApiManager.getBlogComments(blongId, 0, 10);
	}

	public int getCount() {
		if(commentResponse==null||commentResponse.getComments()==null)
			return 0;
		else
			return commentResponse.getComments().size();
	}

	public Object getItem(int position) {
		if(commentResponse==null||commentResponse.getComments()==null)
			return null;
		else
			return commentResponse.getComments().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any exception while binding is printed and swallowed, so a bad comment yields a partly
	 * filled or stale recycled cell instead of a crash.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.event_comment_cell, null);
			}
			BlogComment comment = commentResponse.getComments()
					.get(position);
			Log.v("Draw comments!!", String.valueOf(comment.getCreate_time()));
			ImageView userImage = (ImageView) convertView
					.findViewById(R.id.comment_user_portrait);
			TextView userName = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			TextView content = (TextView) convertView
					.findViewById(R.id.comment_content);
			TextView createTime = (TextView) convertView
					.findViewById(R.id.comment_time);
			userName.setText(comment.getFrom().getName());

			// A reply shows as a colored "@name" prefix, three spaces, then the text. Both parts
			// are HTML-escaped first, so angle brackets in a name or a comment appear literally
			// and are not parsed by Html.fromHtml.
			if (comment.getTo() != null) {
				content.setText(Html.fromHtml("<font color='#4C787E'>@"
						+ TextUtils.htmlEncode(String.valueOf(comment.getTo().getName())) + "</font>" + "   "
						+ TextUtils.htmlEncode(String.valueOf(comment.getContent()))));
			} else {
				content.setText(comment.getContent());
			}
			createTime.setText(formatDate(comment.getCreate_time()));
			String user_image = comment.getFrom().getImage();

			// The avatar loads only when a portrait URL can be built; otherwise a recycled cell
			// keeps the image it last held.
			if (Utils.getPotriatURL(user_image) != null) {
						loadBitmap(userImage, Utils.getPotriatURL(user_image),
						    null);
			}

			content.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Looks the comment up again by position at click time, so it reflects the
					// list as it is then, including pages appended by load.
					BlogComment comment = getComments()
							.getComments().get(position);
					// Tapping a comment aims the reply at its author: the hint shows the author's
					// name and curToUser holds the author's id.
					activity.commentET.setHint("@"
							+ comment.getFrom().getName());
					activity.curToUser = comment.getFrom().getId();
					activity.showSoftKeyboard();
				}

			});

			 // The id is reset on every bind, so a recycled cell always opens the profile of the
			 // comment it currently shows.
			 userImage.setTag(comment.getFrom().getId());	
			 userImage.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					if(v.equals(v)){
						int user_id = ((Integer)(v.getTag())).intValue();
						
						Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
		        		intent.putExtra("user_id",user_id);
		        		
		        		context.startActivity(intent);
					}
				}
				 
			 });
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public boolean load(int page, int limit) {
		// The first call only marks the adapter initialized and returns false, because the
		// constructor has already loaded the opening batch.
		if(initialized==false){
			Log.v("!!!", "init!!!");
			initialized=true;
			return false;
		}
		// Stops once the total count is at most page*limit. With 25 comments and limit 10, page
		// 2 fetches (20 < 25) and page 3 stops (30 >= 25).
		if(commentResponse==null||commentResponse.getCount()<=page*limit)
			return false;
		
		GetBlogCommentResponse res=RestApiManager.getBlogComments(blogId, page, limit);
		List<BlogComment> list=commentResponse.getComments();
		// An empty first batch also stops paging, so no later comments are fetched if the opening
		// request returned none.
		if(list==null||list.size()==0||res==null||res.getComments()==null)
			return false;
		// Appends to the existing list in place, so setComments stores the same list object again.
		list.addAll(res.getComments());
		Log.v("!!!!!", "added!");
		commentResponse.setComments(list);
		return true;
	}
	/**
	 * Formats to the minute on a 24-hour clock. Returns null when formatting throws, for example
	 * on a null date, and setText then shows nothing.
	 */
	protected String formatDate(Date createTime) {
		String currentDate = null;
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			currentDate = dateformat.format(createTime);
		} catch (Exception e) {
			Log.i("load comments", e.toString());
		}
		return currentDate;
	}

	

	
}
