package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.PhotoCommentsViewAdapter;
import com.obvotor.meetup.model.GetPhotoCommentsResponse;
import com.obvotor.meetup.model.PhotoComment;
import com.obvotor.meetup.util.Common;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

/**
 * Comments on one photo, whose id comes as the Serializable Integer "resource_id". Uses the
 * event_comments layout like EventCommentsActivity: the list pages by 10 on scroll, the input
 * posts a comment, and tapping a comment makes the next post a reply to its writer.
 */
public class PhotoCommentActivity extends Activity {

	private int resourceId;
	private StaggeredGridView commentsGrid;
	private PhotoCommentsViewAdapter commentsAdapter;
	private EditText commentET;
	private Context context;
	/** Target user of the next comment; -1 for none. */
	private int curToUser = -1;
	/** Comments posted here and put on top locally, outside the server pages. */
	private int localAddedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_comments);
		context = this;
		initTitleBar();

		resourceId = (Integer) getIntent().getSerializableExtra("resource_id");

		commentsGrid = (StaggeredGridView) findViewById(R.id.event_comments_grid_view);
		commentsAdapter = new PhotoCommentsViewAdapter(this, resourceId);
		commentsGrid.setAdapter(commentsAdapter);

		commentsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean loadingMore = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (loadingMore) {
					return;
				}
				// Loads only once the last item is visible and the last page came back full.
				int pagedCount = totalItemCount - localAddedCount;
				if (firstVisibleItem + visibleItemCount >= totalItemCount && pagedCount % 10 == 0) {
					loadingMore = true;
					if (commentsAdapter.load(pagedCount / 10, 10)) {
						// A comment posted here comes back in a server page: that copy is dropped, and
						// the posted one now counts as paged.
						ArrayList<PhotoComment> shown = commentsAdapter.getPhotoCommentsResponse().getComments();
						int local = localAddedCount;
						for (int i = shown.size() - 1; i >= local; i--) {
							for (int j = 0; j < local; j++) {
								if (shown.get(i).getId() == shown.get(j).getId()) {
									shown.remove(i);
									localAddedCount--;
									break;
								}
							}
						}
						commentsAdapter.notifyDataSetChanged();
					}
					loadingMore = false;
				}
			}
		});

		commentET = (EditText) findViewById(R.id.comment_input);

		commentsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof PhotoComment) {
					PhotoComment comment = (PhotoComment) item;
					curToUser = comment.getFrom().getId();
					commentET.setHint("@" + comment.getFrom().getName());
				}
			}
		});

		TextView submitButton = (TextView) findViewById(R.id.comment_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (commentET.getText() == null || commentET.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.empty_comment, Toast.LENGTH_SHORT).show();
					return;
				}
				PhotoComment comment = RestApiManager.addPhotoComments(commentET.getText().toString(), resourceId,
						Profile.getUser().getId(), curToUser);
				Common.hideSoftInput(context, commentET.getWindowToken());
				if (comment != null) {
					commentET.setText("");
					commentET.setHint("");
					curToUser = -1;
					// The new comment goes on top and the count goes up locally, with no reload.
					GetPhotoCommentsResponse response = commentsAdapter.getPhotoCommentsResponse();
					if (response == null) {
						response = new GetPhotoCommentsResponse();
						response.setComments(new ArrayList<PhotoComment>());
						commentsAdapter.setPhotoCommentsResponse(response);
					}
					response.setCount(response.getCount() + 1);
					response.getComments().add(0, comment);
					localAddedCount++;
					commentsAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initTitleBar() {
		ImageView imageBack = (ImageView) findViewById(R.id.back);
		ImageView imageShare = (ImageView) findViewById(R.id.image_share);
		ImageView right = (ImageView) findViewById(R.id.right_image);
		imageShare.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.head);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Common.hideSoftInput(context, commentET.getWindowToken());
				finish();
			}
		});
		title.setText("图片评论");
	}
}
