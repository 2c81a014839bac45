package com.obvotor.meetup.invite;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetInviteCommentResponse;
import com.obvotor.meetup.model.InviteComment;
import com.obvotor.meetup.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments on one invite, newest first. The first page is fetched when the adapter is
 * built, and loadMore() appends the next page. An invite without comments starts with an empty
 * list, so DialogFactory.getPostInivteCommentDailog can put a posted comment on top.
 */
public class InviteCommentsViewAdapter extends BaseViewAdapter {

	private GetInviteCommentResponse commentsResponse;
	private Context context;
	private int inviteId;
	private int page = 0;
	private int pageSize = 10;

	public InviteCommentsViewAdapter(Context context, int inviteId) {
		this.context = context;
		this.inviteId = inviteId;
		commentsResponse = RestApiManager.getInviteComments(inviteId, page, pageSize);
		if (commentsResponse == null) {
			commentsResponse = new GetInviteCommentResponse();
		}
		if (commentsResponse.getComments() == null) {
			commentsResponse.setComments(new ArrayList<InviteComment>());
		}
	}

	@Override
	public int getCount() {
		return commentsResponse.getComments().size();
	}

	@Override
	public Object getItem(int position) {
		return commentsResponse.getComments().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_comment_cell, null);
		}
		try {
			InviteComment comment = commentsResponse.getComments().get(position);

			ImageView userImage = (ImageView) convertView.findViewById(R.id.comment_user_portrait);
			TextView userName = (TextView) convertView.findViewById(R.id.comment_user_name);
			TextView commentContent = (TextView) convertView.findViewById(R.id.comment_content);
			TextView commentTime = (TextView) convertView.findViewById(R.id.comment_time);

			userName.setText(comment.getFrom().getName());
			if (comment.getTo() != null) {
				// A reply starts with "@name" in a colored font.
				commentContent.setText(Html.fromHtml("<font color='#4C787E'>@" + TextUtils.htmlEncode(String.valueOf(comment.getTo().getName())) + "</font>   " + TextUtils.htmlEncode(String.valueOf(comment.getContent()))));
			} else {
				commentContent.setText(comment.getContent());
			}
			commentTime.setText(DateUtil.formateDateYMDHM(comment.getCreate_time()));

			String portraitURL = Utils.getPotriatURL(comment.getFrom().getImage());
			if (portraitURL != null) {
				loadBitmap(userImage, portraitURL, null);
			}
			userImage.setTag(comment.getFrom().getId());
			userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
					intent.putExtra("user_id", (int) v.getTag());
					context.startActivity(intent);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Fetches the next page while the server's count says there is more, and appends it.
	 */
	public void loadMore() {
		if (commentsResponse.getCount() <= commentsResponse.getComments().size()) {
			return;
		}
		GetInviteCommentResponse response = RestApiManager.getInviteComments(inviteId, page + 1, pageSize);
		if (response != null && response.getComments() != null && response.getComments().size() > 0) {
			page++;
			List<InviteComment> comments = commentsResponse.getComments();
			comments.addAll(response.getComments());
		}
	}

	public GetInviteCommentResponse getCommentsResponse() {
		return commentsResponse;
	}
}
