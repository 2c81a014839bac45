/*
 * Feeds an XListView with inbox conversations fetched through RestApiManager. exeTask loads the
 * first set on an AsyncTask, stores it in inboxResponse on the main thread, redraws the rows,
 * stops the list's refresh animations and shows a retry prompt through Loading when the result is
 * missing, failed or empty. loadMore fetches later pages on a plain thread and posts the append
 * and a redraw to the handler, so it adds to the list that exeTask stored and needs that list to
 * exist. getView binds each Inbox and sends taps to the profile, invite or chat screen by intent
 * action.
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
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetInboxResponse;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.maxwin.view.XListView;

public class InboxListviewAdapter extends BaseViewAdapter {
	private Context context;
	private XListView listView;
	private GetInboxResponse inboxResponse;
	private Loading loading;
	private InboxListviewAdapter adapter;
	/**
	 * Created with the adapter, so it posts to the looper of the thread that runs the constructor;
	 * the adapter must be built on the UI thread for loadMore's list changes to run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Page number passed to getGroupMessages; it starts at 0 and loadMore raises it by one after
	 * each page that arrived with messages.
	 */
	private int offset = 0;
	private int pageSize = 20;

	/**
	 * Posted right after the append on the same handler, so it runs after the append and the list
	 * redraws with the new rows.
	 */
	private final Runnable refreshTask = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};

	public InboxListviewAdapter(Context context,XListView listView, Loading loading) {
		super();
		this.context = context;
		this.loading = loading;
		this.listView = listView;
		adapter = this;

	}

	/**
	 * Runs after every exeTask result to end both the pull-to-refresh and the load-more
	 * animations, and stamps the header with the current time as month-day hour:minute:second.
	 */
	private void finishListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm:ss")
				.format(new Date()));
	}

	/**
	 * A failed or empty page returns before any post, leaving the list and offset unchanged, so
	 * the next call asks for the same page again.
	 */
	public void loadMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final GetInboxResponse getResponse = RestApiManager
						.getGroupMessages(1, offset, pageSize);
				if (!getResponse.isSuccess()
						|| InboxListviewAdapter.this
								.isEmptyResponse(getResponse)) {
					return;
				}
				// The append runs on the handler's thread rather than on this worker, because
				// getView reads the same list on that thread.
				handler.post(new Runnable() {
					public void run() {
						inboxResponse.getResponse().getMessages()
								.addAll(getResponse.getResponse().getMessages());
					}
				});
				handler.post(refreshTask);
				offset++;
			}
		}).start();

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Each call starts a fresh AsyncTask that fetches the first set via getGroupMessages(1) and
	 * replaces inboxResponse as a whole; it is also the retry action of the error prompt.
	 */
	public void exeTask() {
		new AsyncTask<Void, Void, Void>() {
			private GetInboxResponse loaded;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loading prompt appears only while no response has been stored yet; once a
				// non-null response is held, reloads run without it.
				if (null == inboxResponse && null != InboxListviewAdapter.this.loading) {
					InboxListviewAdapter.this.loading.loading("加载中");
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				return loadInBackground(params);
			}

			protected Void loadInBackground(Void... params) {
				// Kept in a task field and copied to the adapter only in onPostResult, on the UI
				// thread, so getCount and getView never read a response that is still being
				// swapped in.
				loaded = RestApiManager
						.getGroupMessages(1);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onPostResult(result);
			}

			protected void onPostResult(Void result) {
				super.onPostExecute(result);
				// Replaced even when the new response is null or failed; getCount then reports 0
				// rows for a null response or a null body.
				InboxListviewAdapter.this.inboxResponse = loaded;
				InboxListviewAdapter.this.notifyDataSetChanged();
				finishListLoading();
				// A null, failed or successful but empty result all show the same retry
				// message. Its click runs exeTask again.
				if (null != InboxListviewAdapter.this.inboxResponse) {
					if ((!inboxResponse.isSuccess()||isEmptyResponse(inboxResponse))
							&&  null != InboxListviewAdapter.this.loading) {
						InboxListviewAdapter.this.loading.loadingError("无更多私信,请点击刷新",
								new Loading.ClickRefresh() {
									@Override
									public void onclick() {
										exeTask();
									}
								});
					}
				} else {
					if (null != InboxListviewAdapter.this.loading) {
						InboxListviewAdapter.this.loading.loadingError("无更多私信,请点击刷新",
								new Loading.ClickRefresh() {

									@Override
									public void onclick() {
										exeTask();
									}
								});
					}

				}
			}

		}.execute();

	}

	@Override
	public int getCount() {
		// A null response, a null body or a null message list all count as zero rows, so the list
		// renders empty instead of throwing.
		if (null == inboxResponse || inboxResponse.getResponse() ==null
				|| inboxResponse.getResponse().getMessages() == null)
			return 0;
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
		// holder stored in the view's tag.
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

		// The row shows the other participant: if the sender's id equals the signed-in profile's
		// id the recipient is used, otherwise the sender. For example, with profile id 7, a
		// message from 7 to 12 shows user 12.
		User partner = inobx.getFrom().getId() == Profile.getUser().getId() ? inobx.getTo() : inobx.getFrom();
		String pic_url = partner.getImage();
		// A null or empty image falls back to the placeholder drawable, which also replaces any
		// portrait left over from a recycled row.
		if (pic_url != null && !"".equals(pic_url))
			loadResId(holder.logoView, Utils.getPotriatURL(pic_url),
					R.drawable.placeholder1);
		else
			holder.logoView.setImageResource(R.drawable.placeholder1);
		holder.nameView.setText(partner.getName());
		holder.timeView.setText(formatTime(inobx.getBasic_info()
				.getCreate_time()));
		holder.questionView.setText(inobx.getBasic_info().getContent());
		Log.v("test", "here" + inobx.getBasic_info().getStatus());
		// An "active" status shows the new-message badge; both branches set the visibility because
		// the view may be recycled from another row.
		if (inobx.getBasic_info().getStatus().equals("active")) {
			holder.newMessageView.setVisibility(View.VISIBLE);
		} else {
			holder.newMessageView.setVisibility(View.GONE);
		}
		final String informType = inobx.getBasic_info().getType();
		final int topicId = inobx.getBasic_info().getTopic_id();
		// Invite rows open the invite screen with the topic id; rows of any other type, null
		// included, get the chat listener further down, so each row has exactly one center click
		// handler.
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
		

		// The partner id rides on the view tag, so the click reads the id of the row now bound to
		// this recycled view.
		holder.logoView.setTag(partner.getId());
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
		if (!"invite".equals(informType))
		holder.centerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.equals(v)) {
					// Hides the badge on this view only; the Inbox object's status is not modified
					// here.
					finalHolder.newMessageView.setVisibility(View.GONE);
					Intent intent = new Intent(
							"com.obvotor.meetup.inbox.InboxChatActivity");
					Bundle bundle = new Bundle();
					// The whole Inbox goes to the chat screen as a Serializable extra under the
					// key "message".
					bundle.putSerializable("message", inobx);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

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
	 * Picks the largest whole unit that is non-zero: 90 elapsed minutes give time 90, 90/60 = 1
	 * and 1/24 = 0, so the hours branch yields 1 with the hours suffix; 30 elapsed seconds give
	 * time 0, so the seconds branch yields 30. Divisions truncate, so 119 minutes still reads 1
	 * hour, and a create time in the future makes elapsedMillis negative and lands in the seconds
	 * branch.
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
	 * empty; loadMore and the error prompt both rely on this one test.
	 */
	private boolean isEmptyResponse(GetInboxResponse response) {

		return response == null || response.getResponse().getCount() == 0
				|| response.getResponse().getMessages() == null
				|| response.getResponse().getMessages().size() < 1;

	}
}
