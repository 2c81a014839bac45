package com.obvotor.meetup.invite;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.model.InviteComment;
import com.obvotor.meetup.util.dialog.DialogFactory;

import me.maxwin.view.XListView;

/**
 * Comments on the invite passed as "invite_id" (int). The button posts a comment; tapping a
 * comment posts a reply to its writer. Both go through DialogFactory.getPostInivteCommentDailog,
 * which puts the new comment at the top of the adapter.
 */
public class InviteCommentsActivity extends Activity implements XListView.IXListViewListener {

	private int inviteId;
	private XListView listView;
	private InviteCommentsViewAdapter adapter;
	private Handler handler;

	private void initTitleBar() {
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView head = (TextView) findViewById(R.id.head);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head.setText("评论");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_comments);
		initTitleBar();
		inviteId = getIntent().getIntExtra("invite_id", 0);
		handler = new Handler();

		listView = (XListView) findViewById(R.id.invite_comments_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new InviteCommentsViewAdapter(this, inviteId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition skips the list's header, which is not a comment.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof InviteComment) {
					showCommentDialog(((InviteComment) item).getFrom().getId());
				}
			}
		});

		Button addButton = (Button) findViewById(R.id.add_invite_comment_btn);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentDialog(0);
			}
		});
	}

	private void showCommentDialog(int toId) {
		Dialog dialog = DialogFactory.getPostInivteCommentDailog(this, toId, inviteId, adapter);
		dialog.show();
	}

	private void finishListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter = new InviteCommentsViewAdapter(InviteCommentsActivity.this, inviteId);
				listView.setAdapter(adapter);
				finishListLoading();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.loadMore();
				adapter.notifyDataSetChanged();
				finishListLoading();
			}
		}, 500);
	}
}
