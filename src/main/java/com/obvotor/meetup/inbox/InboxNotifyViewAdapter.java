/*
 * Feeds an XListView with inbox notifications and starts loading the first set as soon as it is
 * constructed. loadInbox runs getGroupMessages(1) on an AsyncTask and writes inboxResponse from
 * the background thread; then, on the main thread, it stops the list's refresh animations,
 * attaches this adapter to the list and redraws the rows. A retry prompt appears for a null
 * response or for a successful but empty one, and its click runs loadInbox again. loadMore appends
 * later pages through the handler, and getView binds each Inbox with the sender's name and
 * portrait.
 */
package com.obvotor.meetup.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetInboxResponse;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.Loading;

import java.util.Date;

import me.maxwin.view.XListView;

public class InboxNotifyViewAdapter extends BaseViewAdapter {
	private Context context;
	private XListView listView;
	private GetInboxResponse inboxResponse;
	private Loading loading;
	private InboxNotifyViewAdapter adapter;
	/**
	 * Bound to the constructing thread's looper; loadMore's append and redraw run there, so the
	 * adapter must be constructed on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int offset = 0;
	private int pageSize = 20;

	private final Runnable refreshTask = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};

	public InboxNotifyViewAdapter(Context context, XListView listView,
			Loading loading) {
		super();
		this.context = context;
		this.loading = loading;
		this.listView = listView;
		adapter = this;
		// The first fetch starts before the caller gets the adapter back; onPostResult attaches
		// the adapter to listView itself, so the caller need not call setAdapter.
		loadInbox();

	}

	private void finishListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the header with a fixed label rather than a formatted clock time.
		listView.setRefreshTime("刚刚");
	}

	public void loadMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final GetInboxResponse getResponse = RestApiManager
						.getGroupMessages(1, offset, pageSize);
				if (!getResponse.isSuccess()
						|| InboxNotifyViewAdapter.this
								.isEmptyResponse(getResponse)) {
					return;
				}
				// The append and the redraw share one posted runnable, so the list grows and is
				// redrawn in the same step on the handler's thread.
				handler.post(new Runnable() {
					public void run() {
						inboxResponse.getResponse().getMessages()
								.addAll(getResponse.getResponse().getMessages());
						InboxNotifyViewAdapter.this.notifyDataSetChanged();
					}
				});
				// Reached only for a successful page with messages; a failed or empty page leaves
				// offset unchanged, so the next call asks for the same page again.
				offset++;
			}
		}).start();

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private void loadInbox() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loading prompt shows before every load, retries from the error prompt
				// included.
				if (null != InboxNotifyViewAdapter.this.loading) {
					InboxNotifyViewAdapter.this.loading.loading("加载中");
				}

			}

			@Override
			protected Void doInBackground(Void... params) {
				return loadInBackground(params);
			}

			protected Void loadInBackground(Void... params) {
				// Written straight into the adapter field from the worker thread; onPostResult
				// reads it after the fetch and the pause below have finished.
				InboxNotifyViewAdapter.this.inboxResponse = RestApiManager
						.getGroupMessages(1);

				try {
					// Holds the task for half a second after the fetch, before onPostExecute runs;
					// an interrupt only prints the stack trace and the task goes on.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onPostResult(result);
			}

			protected void onPostResult(Void result) {
				super.onPostExecute(result);
				finishListLoading();
				if (null != InboxNotifyViewAdapter.this.inboxResponse) {
					// Attaches this adapter to the list after every load that returns a non-null
					// response, not just the first.
					InboxNotifyViewAdapter.this.listView.setAdapter(adapter);
					InboxNotifyViewAdapter.this.notifyDataSetChanged();
					// A failed but non-null response shows no prompt here; only a successful empty
					// response, or a null one in the else branch, offers a retry.
					if (inboxResponse.isSuccess()
							&& isEmptyResponse(inboxResponse)
							&& null != InboxNotifyViewAdapter.this.loading) {
						InboxNotifyViewAdapter.this.loading.loadingError(
								"无更多私信,请点击刷新", new Loading.ClickRefresh() {
									@Override
									public void onclick() {
										loadInbox();
									}
								});
					}
				} else {
					if (null != InboxNotifyViewAdapter.this.loading) {
						InboxNotifyViewAdapter.this.loading.loadingError(
								"无更多私信,请点击刷新", new Loading.ClickRefresh() {

									@Override
									public void onclick() {
										loadInbox();
									}
								});
					}

				}
			}

		}.execute();

	}

	@Override
	public int getCount() {
		// A null response or a null message list gives zero rows, so the list renders empty before
		// the first load finishes.
		if (null == inboxResponse) {
			return 0;
		}
		if (null == inboxResponse.getResponse().getMessages()) {
			return 0;
		}
		return inboxResponse.getResponse().getMessages().size();

	}

	@Override
	public Object getItem(int position) {
		if (null == inboxResponse
				|| inboxResponse.getResponse().getMessages() == null)
			return null;
		return inboxResponse.getResponse().getMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay tied to a message across reloads or
		// appends.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder kept in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.inbox_listview_item, null);
			holder = new ViewHolder();
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.lasttime);
			holder.questionView = (TextView) convertView
					.findViewById(R.id.question);
			holder.newMessageView = (ImageView) convertView
					.findViewById(R.id.inbox_new_message);
			holder.newMessageView.setVisibility(View.GONE);
			holder.centerLayout = (LinearLayout) convertView
					.findViewById(R.id.inbox_center);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Inbox inobx = inboxResponse.getResponse().getMessages()
				.get(position);

		// Always shows the sender; when the sender has no image, loadResId is skipped and the logo
		// view is left unchanged.
		String pic_url = inobx.getFrom().getImage();
		if (pic_url != null && !"".equals(pic_url))
			loadResId(holder.logoView, Utils.getPotriatURL(pic_url),
					R.drawable.placeholder1);
		holder.nameView.setText(inobx.getFrom().getName());
		holder.timeView.setText(formatTime(inobx.getBasic_info()
				.getCreate_time()));
		holder.questionView.setText(inobx.getBasic_info().getContent());
		Log.v("test", "here" + inobx.getBasic_info().getStatus());
		// Both branches set the badge's visibility because the row view may be recycled from
		// another message.
		if (inobx.getBasic_info().getStatus().equals("active")) {
			holder.newMessageView.setVisibility(View.VISIBLE);
		} else {
			holder.newMessageView.setVisibility(View.GONE);
		}
		

		// The sender's id rides on the tag, so the profile click below reads the id of whichever
		// row is bound to this recycled view.
		holder.logoView.setTag(inobx.getFrom().getId());
		final String informType = inobx.getBasic_info().getType();
		final int topicId = inobx.getBasic_info().getTopic_id();
		// Invite rows open the invite screen with the topic id; rows of any other type, null
		// included, get the chat listener below instead.
		if(null!=informType&&informType.equals("invite")){
			holder.centerLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	
					if(v.equals(v)){
						Intent intent = new Intent(
								"com.obvotor.meetup.invite.InviteDetailActivity");
						intent.putExtra("id", topicId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						
					}
					
				}
			});
		}
		holder.logoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.equals(v)) {
					int userId = (Integer) v.getTag();
					Intent intent = new Intent(
							"com.obvotor.meetup.user.UserProfileActivity");
					intent.putExtra("user_id", userId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		final ViewHolder finalHolder = holder;
		if (!"invite".equals(informType)) {
		holder.centerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.equals(v)) {
					// Hides the badge on this view only; the Inbox object's status is not modified
					// here.
					finalHolder.newMessageView.setVisibility(View.GONE);
					Intent intent = new Intent(
							"com.obvotor.meetup.inbox.InboxChatActivity");
					Bundle bundle = new Bundle();
					bundle.putSerializable("message", inobx);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		}

		return convertView;
	}

	class ViewHolder {
		ImageView logoView;
		TextView nameView;
		TextView timeView;
		TextView questionView;
		ImageView newMessageView;
		LinearLayout centerLayout;
	}

	/**
	 * 4620 elapsed minutes give time 4620, 4620/60 = 77 hours and 77/24 = 3, so the days branch
	 * yields 3 with the days suffix; divisions truncate, so each unit is rounded down.
	 */
	private String formatTime(Date date) {
		long elapsedMillis = System.currentTimeMillis() - date.getTime();
		long time = elapsedMillis / (1000 * 60);
		String formateTime = "";
		if (time <= 0) {
			formateTime = (elapsedMillis / 1000) + "秒前";
		} else if (time / 60 <= 0) {
			formateTime = time + "分钟前";
		} else if (time / 60 / 24 <= 0) {
			formateTime = time / 60 + "小时前";
		} else {
			formateTime = time / 60 / 24 + "天前";
		}

		return formateTime;

	}

	/**
	 * A null response, a server count of 0, a null message list or an empty one all count as
	 * empty; loadMore and onPostResult both rely on this one test.
	 */
	private boolean isEmptyResponse(GetInboxResponse response) {

		return response == null || response.getResponse().getCount() == 0
				|| response.getResponse().getMessages() == null
				|| response.getResponse().getMessages().size() < 1;

	}
}
