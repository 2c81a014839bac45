/*
 * Shows a conversation with one other user and sends new messages to them. The other party is
 * whichever side of the Inbox passed as the "message" extra is not the user returned by
 * Profile.getUser. Sending posts a reused RestSendInbox through RestApiManager in an AsyncTask,
 * and on success it passes the text to SocketManager and appends a locally built Inbox to the
 * adapter. A receiver for the "inboxchat" action is registered in onCreate and unregistered in
 * onDestroy; it rebuilds the adapter for messages from this user and otherwise raises the unread
 * count in Profile.
 */
package com.obvotor.meetup.inbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.InboxBasicInfo;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.MsgData;
import com.obvotor.meetup.model.RestSendInbox;
import com.obvotor.meetup.model.User;

import java.util.Date;

import me.maxwin.view.XListView;

public class InboxChatActivity extends Activity implements
		me.maxwin.view.XListView.IXListViewListener {

	private XListView listView;
	private User chatUser;
	private Handler handler;
	private InboxChatListViewAdapter adapter;
	private Context context;
	private boolean isReady = false;
	/**
	 * A single request object is used for every send, and its fields are overwritten before each
	 * task starts.
	 */
	RestSendInbox restSendInbox = new RestSendInbox();
	Inbox currentInbox = null;

	private MessageReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_chat);

		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("inboxchat");
		registerReceiver(receiver, filter);

		currentInbox = (Inbox) getIntent().getSerializableExtra("message");
		// If the sender's id matches the logged-in user's id, the chat partner is the recipient;
		// otherwise it is the sender.
		chatUser = currentInbox.getFrom().getId() == Profile.getUser().getId() ? currentInbox.getTo() : currentInbox.getFrom();
		context = this;
		handler = new Handler();
		initHeader();

		listView = (XListView) findViewById(R.id.inbox_chat_list);
		listView.setScrollingCacheEnabled(false);
		// Pull-to-refresh calls adapter.refresh after 500 ms on a new Handler.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.refresh();
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
			}
		});
		Loading loading = new Loading(this);
		listView.setEmptyView(loading.getLoadingView(this));
		adapter = new InboxChatListViewAdapter(this, listView, loading,
				chatUser.getId());
		listView.setAdapter(adapter);
		listView.stopLoadMore();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setDividerHeight(0);
		listView.getLastVisiblePosition();
		listView.getFirstVisiblePosition();

		final EditText inputView = (EditText) findViewById(R.id.inbox_chat_input);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only shows a warning; text of 100 or more characters is neither trimmed nor
				// blocked here.
				if (s.length() >= 100) {
					Toast.makeText(getApplicationContext(), "私信不能超过100个字",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		TextView sendBtn = (TextView) findViewById(R.id.inbox_chat_submit);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is rejected with a toast before any request is built.
				if (inputView.getText() == null
						|| inputView.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "私信不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Declared final so the task's callback can reuse the same text after the send
					// finishes.
					final String content = inputView.getText().toString();
					restSendInbox.setContent(content);
					restSendInbox.setFrom_id(Profile.getUser().getId());
					restSendInbox.setTo_id(chatUser.getId());

					// doInBackground makes the REST call off the UI thread, and onPostExecute runs
					// on the UI thread, so views and the adapter are only touched there.
					new AsyncTask<Boolean, Boolean, Boolean>() {
						@Override
						protected Boolean doInBackground(Boolean... params) {
							return sendInboxInBackground(params);
						}

						protected Boolean sendInboxInBackground(
								Boolean... params) {
							return RestApiManager.sendInbox(restSendInbox);
						}

						@Override
						protected void onPostExecute(Boolean bool) {
							handleResult(bool);
						}

						protected void handleResult(Boolean result) {
							super.onPostExecute(result);
							// On success the list is updated without fetching again: a local Inbox
							// is built from the current user and the partner, with the current
							// time, and appended to the adapter.
							if (result) {
								SocketManager.getManager(context).sendMessage(
										content,
										chatUser.getId());
								Toast.makeText(getApplicationContext(), "发送成功",
										Toast.LENGTH_SHORT).show();

								Inbox ib = new Inbox();
								ib.setFrom(Profile.getUser());
								// The recipient is chosen the same way as in onCreate: whichever
								// side of the opened conversation is not the current user.
								if (currentInbox.getFrom().getId() == Profile
										.getUser().getId()) {
									ib.setTo(currentInbox.getTo());
								} else {
									ib.setTo(currentInbox.getFrom());
								}

								InboxBasicInfo basic = new InboxBasicInfo();
								basic.setContent(content);
								basic.setCreate_time(new Date());
								basic.setType("");
								basic.setTopic_id(0);
								basic.setFrom_id(ib.getFrom().getId());
								basic.setTo_id(ib.getTo().getId());
								basic.setStatus("active");
								ib.setBasic_info(basic);
								adapter.addItem(ib);
								// The input is cleared only after a successful send, so the text
								// of a failed message stays in the field for another try.
								inputView.setText("");
							} else {
								Toast.makeText(getApplicationContext(), "发送失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initHeader() {
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView text = (TextView) findViewById(R.id.head);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text.setText(chatUser.getName());
	}

	@Override
	public void onRefresh() {
		// After 500 ms, builds a fresh adapter for the partner's id, passing the list and no
		// Loading helper.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter = new InboxChatListViewAdapter(context, listView, null,
						chatUser.getId());
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// After 2000 ms, loads more rows, notifies the list and stops both spinners.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.loadMore();
				adapter.notifyDataSetChanged();
				stopListViewLoading();
			}
		}, 2000);
	}

	private void stopListViewLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	class MessageReceiver extends BroadcastReceiver {
		private MessageReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The broadcast is expected to carry a Serializable MsgData under the key "data".
			MsgData msgData = (MsgData) bundle.getSerializable("data");
			// 如果私信盒的id和新消息发过来人的id相同，则重新加载聊天列表
			if (currentInbox != null
					&& chatUser.getId() == msgData.getFrom_id()
					&& adapter != null) {
				// A message from the open conversation's partner rebuilds the adapter after 500
				// ms, with the list and the partner's id.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter = new InboxChatListViewAdapter(
								InboxChatActivity.this, listView, null,
								chatUser.getId());
					}
				}, 500);
			} else {
				// 增加私信number
				Profile.setUnReadedMessageCount(Profile
						.getUnReadedMessageCount() + 1);
				// Any other message, from another user or arriving before the adapter exists,
				// raises the unread count and shows the message view held by Profile.
				Profile.getMessageView().setVisibility(View.VISIBLE);
			}
		}
	}

}
