/*
 * Adapter that fetches invites near a Location from RestApiManager and draws each invite as a list
 * cell. Building it starts loadFirstPage, an AsyncTask that shows the Loading indicator and
 * fetches page 0 in the background. If at least one invite came back, it posts a Runnable that
 * sets this adapter on the list; if not, it shows a retry message. loadMore fetches later pages on
 * a plain thread and merges them by id on the handler's thread. getView fills in each cell and
 * wires taps to the organizer's profile and, after a signed bill login, to the invite detail page.
 */
package com.obvotor.meetup.invite;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.InviteTag;
import com.obvotor.meetup.model.InvitesResponseModel;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.Location;
import com.obvotor.meetup.model.invite;
import com.obvotor.meetup.ticket.InvitePayWebview;
import com.obvotor.meetup.util.StringUtils;

import java.util.List;

public class InviteGridViewAdapter extends BaseViewAdapter {
	private InvitesResponseModel invitesResponse;
	private Context context;
	private ListView listView;
	private Location location;
	/**
	 * The adapter instance that updateAdapterRunnable passes to setAdapter.
	 */
	private InviteGridViewAdapter self;
	/**
	 * Index of the last page requested. Page 0 is the first page, and loadMore increments this
	 * before fetching.
	 */
	private int page = 0;
	/**
	 * Number of invites per request, for the first page and for every later one.
	 */
	private int pageSize = 10;
	private Loading loading;
	

	public InviteGridViewAdapter(ListView listView, Fragment fragment, Location location, Loading loading) {
		super();
		this.location = location;
		// loading must be set before loadFirstPage, because execute runs onPreExecute at once on
		// the calling thread.
		this.loading = loading;
		self = this;
		this.listView = listView;
		// Used to inflate cells and to start activities.
		context = listView.getContext();
		page = 0;
		loadFirstPage();
	}

	// loads the first page of invites and attaches this adapter once data is there
	private void loadFirstPage() {
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				return loadInvites(params);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				showResult(result);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading.loading("正在加载");
			}
			
			protected Void loadInvites(Void... params) {
				// Runs on a background thread. invitesResponse is replaced as a whole, and the
				// list reads it only after setAdapter.
				invitesResponse = RestApiManager.getInvites(0, pageSize, location.getLongitude(), location.getLatitude());
				int size = 0;
				// When the response or its list is missing, the task waits 500 ms before
				// finishing, which keeps the loading indicator up that long before the error
				// shows.
				if(invitesResponse == null || invitesResponse.getInvites() == null){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					size = invitesResponse.getInvites().size();
				}
				Log.v("test", "invites list size: "+size);
				return null;
			}
			
			protected void showResult(Void result) {
				super.onPostExecute(result);
				// Only a non-empty first page attaches the adapter. A null response, a missing
				// list or zero invites all show the retry message, and clicking it reruns
				// loadFirstPage with the same location.
				if (invitesResponse != null && invitesResponse.getInvites() != null && invitesResponse.getInvites().size() >= 1) {
					// After setAdapter the list starts calling getCount and getView.
					handler.post(updateAdapterRunnable);
				}else{
					loading.loadingError("无更多约,请点击刷新", new Loading.ClickRefresh(){
						@Override
						public void onclick() {
							loadFirstPage();
						}
					});
				}
			}
			
		}.execute();
		
	}
	
	public void recycle(int first, int last){
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 until a page has loaded, so the list keeps showing its empty view.
		if( invitesResponse == null || invitesResponse.getInvites() == null){
			return 0;
		}
		return invitesResponse.getInvites().size();
	}

	@Override
	public Object getItem(int position) {
		if( invitesResponse == null || invitesResponse.getInvites() == null){
			return null;
		}
		return invitesResponse.getInvites().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Any exception while filling in a cell is printed, and the cell is returned as far as it
		// got, so one bad invite does not stop the list.
		try{
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.invite_cell_new1028, null);
			}
			final invite invite = invitesResponse.getInvites().get(position);
			// When an invite's process reports an action, the invite is marked liked on the list
			// item itself.
			if (invite.getInvite_process()!=null && invite.getInvite_process().isAction()) {
				invite.setLiked((true));
			}
			
			final ImageView portrait = (ImageView) convertView.findViewById(R.id.invite_portrait);
			portrait.setTag(invite.getOrganizer().getImage());

			TextView orgnizer = (TextView) convertView.findViewById(R.id.invite_organizer);
			orgnizer.setText(invite.getOrganizer().getName());

			TextView tag = (TextView) convertView.findViewById(R.id.invite_tag);
			InviteTag invite_tag = invite.getTag();
			// INVISIBLE keeps the tag's space so rows stay aligned. The organizer tag below uses
			// GONE and collapses instead.
			if(invite_tag == null){
				tag.setVisibility(View.INVISIBLE);
			}else{
				tag.setVisibility(View.VISIBLE);
				tag.setText(invite_tag.getName());
			}
			
			TextView orgnaizeTag = (TextView) convertView.findViewById(R.id.org_tag);
			String otag = invite.getOrganizer().getTag();
			if(StringUtils.isEmpty(otag)){
				orgnaizeTag.setVisibility(View.GONE);
			}else{
				orgnaizeTag.setVisibility(View.VISIBLE);
				orgnaizeTag.setText(otag);
			}

			TextView title = (TextView) convertView.findViewById(R.id.invite_title);
			if (invite.getBasic_info().getTitle() != null)
				title.setText(invite.getBasic_info().getTitle());
			else
				title.setText("");

			ImageView v = (ImageView) convertView.findViewById(R.id.v);
			// The badge is chosen by level name. Any other name, or no level at all, clears the
			// background so a reused cell drops its old badge.
			if (invite.getOrganizer().getLevel() != null&&"大v".equals(invite.getOrganizer().getLevel().getName())) {
				v.setBackgroundResource(R.drawable.big_v);
			} else if (invite.getOrganizer().getLevel() != null&&"小v".equals(invite.getOrganizer().getLevel().getName())) {
				v.setBackgroundResource(R.drawable.small_v);
			}else{
				v.setBackgroundDrawable(null);
			}

			ImageView heart1 = (ImageView) convertView.findViewById(R.id.heart1);
			ImageView heart2 = (ImageView) convertView.findViewById(R.id.heart2);
			ImageView heart3 = (ImageView) convertView.findViewById(R.id.heart3);

			// The number of red hearts follows view_count: 150 or more gives three, 100–149 two,
			// 50–99 one, and anything lower none. For example, 120 fails the first test and passes
			// the second, so hearts 1 and 2 are red.
			int viewCount = invite.getBasic_info().getView_count();
			if (viewCount >= 150) {
				heart1.setImageResource(R.drawable.heart_red);
				heart2.setImageResource(R.drawable.heart_red);
				heart3.setImageResource(R.drawable.heart_red);
			} else if (viewCount >= 100) {
				heart1.setImageResource(R.drawable.heart_red);
				heart2.setImageResource(R.drawable.heart_red);
				heart3.setImageResource(R.drawable.heart_1);
			} else if (viewCount >= 50) {
				heart1.setImageResource(R.drawable.heart_red);
				heart2.setImageResource(R.drawable.heart_1);
				heart3.setImageResource(R.drawable.heart_1);
			} else {
				heart1.setImageResource(R.drawable.heart_1);
				heart2.setImageResource(R.drawable.heart_1);
				heart3.setImageResource(R.drawable.heart_1);
			}

			String potrait = invite.getOrganizer().getImage();
			// A null or blank image name gets the placeholder. Otherwise loadResId gets the URL
			// built by Utils, with the placeholder as fallback.
			if (potrait != null && potrait.trim().length() != 0){
				loadResId(portrait, Utils.getPotriatURL(potrait), R.drawable.placeholder1);
			}else{
				portrait.setImageResource(R.drawable.placeholder1);
			}
			// This replaces the earlier image tag. The click handler reads the organizer id back
			// from it as user_id.
			portrait.setTag(invite.getOrganizer().getId());
			portrait.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v.equals(v)){
						int id = (int) v.getTag();
						// Starts the profile screen by action name.
						Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
						intent.putExtra("user_id", id);
						context.startActivity(intent);
					}
				}
			});

			LinearLayout actionSpace = (LinearLayout) convertView.findViewById(R.id.action_section);
			// Both sections are reset first because cells are reused. A user_invite whose action
			// is none of the three below leaves the action section showing.
			actionSpace.setVisibility(View.VISIBLE);
			
			TextView actionResult = (TextView) convertView.findViewById(R.id.action_result_section);
			actionResult.setVisibility(View.GONE);
			
			if (invite.getUser_invite() != null) {
				String action = invite.getUser_invite().getAction();
				if (action.equals("apply")) {
					actionSpace.setVisibility(View.GONE);
					actionResult.setVisibility(View.VISIBLE);
					actionResult.setText("等待审核");
				} else if (action.equals("verified")) {
					actionSpace.setVisibility(View.GONE);
					actionResult.setVisibility(View.VISIBLE);
					actionResult.setText("已参加");
				} else if (action.equals("refused")) {
					actionSpace.setVisibility(View.GONE);
					actionResult.setVisibility(View.VISIBLE);
					actionResult.setText("已被拒绝");
				}
			}
			
			LinearLayout invite_center = (LinearLayout) convertView.findViewById(R.id.invite_center);
			// The click handler reads the invite from the view tag, so it gets the invite bound to
			// this cell most recently.
			invite_center.setTag(invite);
			invite_center.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.equals(v)){
						String token = Profile.getUser().getToken();
						String device = "android";
						// The timestamp is in milliseconds since the epoch and is also part of the
						// signed string.
						String timestamp = String.valueOf(System.currentTimeMillis());
						// signature: md5 of token, device, timestamp and the shared salt
						String rawSign = token + device + timestamp + "YOUR_SIGN_SALT";
						String sign = MD5Utils.md5(rawSign);
						
						BillLogin login = new BillLogin(token, device, timestamp, sign);
						// Called inside the click handler, so on the UI thread. The detail page
						// opens only when it returns true.
						if (RestApiManager.billLogin(login)) {
							invite  invite = (invite) v.getTag();
							Intent intent = new Intent(context, InvitePayWebview.class);
							// The detail URL is Constant.INVITE_DETAIL_URL with the invite's id
							// formatted into it.
							intent.putExtra("webview_url", String.format(Constant.INVITE_DETAIL_URL, invite.getBasic_info().getId()));
							
							intent.putExtra("inviteId", invite.getBasic_info().getId());
							intent.putExtra("title", invite.getBasic_info().getTitle());
							intent.putExtra("imagePath", invite.getOrganizer().getImage());
							intent.putExtra("content", invite.getBasic_info().getDescription());
							intent.putExtra("type", invite.getBasic_info().getType());
							intent.putExtra("webview_name", "约详情");
							context.startActivity(intent);
						} 
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;
	}
	
	public void loadMore(){
		// Fetches on a new thread. The list is changed and announced through handler so
		// both run on its looper.
		if (invitesResponse == null || invitesResponse.getInvites() == null) {
			return;
		}
		// page advances when the request is made, whatever the result. For example, from page 0
		// the first call asks for page 1 and the next call for page 2.
		final int nextPage = ++page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final InvitesResponseModel invitesTempResponse = RestApiManager.getInvites(nextPage, pageSize, location.getLongitude(), location.getLatitude());
				if (invitesTempResponse != null && invitesTempResponse.getInvites() != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the handler thread, where the list is read and
							// changed.
							if (invitesResponse != null && invitesResponse.getInvites() != null) {
								addInvites(invitesTempResponse.getInvites());
								notifyDataSetChanged();
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Merges a page in its own order, skipping any id already listed, so overlapping pages do not
	 * repeat rows.
	 */
	private void addInvites(List<invite> invites){
		for(invite invite : invites){
			addInviteIfAbsent(invite);
		}
	}
	
	// adds the invite unless one with the same id is already listed
	private void addInviteIfAbsent(invite invite){
		// A linear scan by id, so adding n invites to a list of m costs about n×m comparisons.
		boolean exist = false;
		for(invite e : invitesResponse.getInvites()){
			if(invite.getBasic_info().getId() == e.getBasic_info().getId()){
				exist = true;
				break;
			}
		}
		if(!exist){
			// Appends to the same list that getCount and getView read.
			invitesResponse.getInvites().add(invite);
		}
		
	}
	
	/**
	 * Field initializers run before the constructor body, so handler and the Runnables exist
	 * before loadFirstPage posts to them. handler is bound to the thread that built the adapter.
	 */
	private final Handler handler = new Handler();
	private final Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			InviteGridViewAdapter.this.notifyDataSetChanged();
		}
	};
	private final Runnable updateAdapterRunnable = new Runnable() {
		@Override
		public void run() {
			InviteGridViewAdapter.this.listView.setAdapter(self);
		}
	};
	
}
