/*
 * Binds a list of invite responses to rows that show the organizer, tags, title, popularity hearts
 * and the user's join status, and opens pages when parts of a row are tapped. getView reads each
 * row's invite_detail and sets every view it touches, because convertView may still hold another
 * row's state. Tapping the portrait opens the organizer's profile by user id. Tapping the centre
 * section first sends a signed bill login through RestApiManager; only when that succeeds does it
 * start InvitePayWebview with the invite's details as extras.
 */
package com.obvotor.meetup.invite;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.InviteResponse;
import com.obvotor.meetup.model.InviteTag;
import com.obvotor.meetup.model.invite;
import com.obvotor.meetup.ticket.InvitePayWebview;
import com.obvotor.meetup.util.StringUtils;

import java.util.List;

public class EndInviteAdapter extends BaseViewAdapter {
	private EndInviteAdapter self = this;
	private Context context;
	private List<InviteResponse> inviteList;

	public EndInviteAdapter(Context context, List<InviteResponse> inviteList) {
		this.context = context;
		this.inviteList = inviteList;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (inviteList == null)
			return 0;
		else
			return inviteList.size();
	}

	@Override
	public Object getItem(int position) {
		if (inviteList == null)
			return null;
		else
			return inviteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not invite ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.invite_cell_new1028, null);
			}
			invite cell = inviteList.get(position).getInvite_detail();
			// The liked flag is set on the model object itself, so it stays set for later binds of
			// the same invite.
			if (cell.getInvite_process() != null
					&& cell.getInvite_process().isAction()) {
				cell.setLiked(true);
			}
			ImageView portraitView = (ImageView) convertView
					.findViewById(R.id.invite_portrait);
			portraitView.setTag(cell.getOrganizer().getImage());
			TextView organizerView = (TextView) convertView
					.findViewById(R.id.invite_organizer);
			organizerView.setText(cell.getOrganizer().getName());
			TextView tagView = (TextView) convertView
					.findViewById(R.id.invite_tag);
			InviteTag tag = cell.getTag();
			// A missing invite tag uses INVISIBLE, so the row keeps its layout space. An empty
			// organizer tag below uses GONE, which collapses it.
			if (tag == null) {
				tagView.setVisibility(View.INVISIBLE);
			} else {
				tagView.setVisibility(View.VISIBLE);
				tagView.setText(tag.getName());
			}
			TextView org_tag = (TextView) convertView
					.findViewById(R.id.org_tag);
			String tagCon = cell.getOrganizer().getTag();
			if (StringUtils.isEmpty(tagCon)) {
				org_tag.setVisibility(View.GONE);
			} else {
				org_tag.setVisibility(View.VISIBLE);
				org_tag.setText(tagCon);
			}
			TextView titleView = (TextView) convertView
					.findViewById(R.id.invite_title);
			String title = cell.getBasic_info().getTitle();
			if (title != null) {
				titleView.setText(cell.getBasic_info().getTitle());
			} else {
				titleView.setText("");
			}
			ImageView vView = (ImageView) convertView.findViewById(R.id.v);
			// The badge is chosen by the organizer level's name. Any other or missing level clears
			// the background, so a recycled row loses its old badge.
			if (cell.getOrganizer().getLevel() != null
					&& "大v".equals(cell.getOrganizer().getLevel().getName())) {
				vView.setBackgroundResource(R.drawable.big_v);
			} else if (cell.getOrganizer().getLevel() != null
					&& "小v".equals(cell.getOrganizer().getLevel().getName())) {
				vView.setBackgroundResource(R.drawable.small_v);
			} else {
				vView.setBackgroundDrawable(null);
			}
			// 热度
			ImageView h1 = (ImageView) convertView.findViewById(R.id.heart1);
			ImageView h2 = (ImageView) convertView.findViewById(R.id.heart2);
			ImageView h3 = (ImageView) convertView.findViewById(R.id.heart3);
			int visitNum = cell.getBasic_info().getView_count();
			// Popularity maps view_count to red hearts: 150 or more lights three, 100 to 149
			// lights two, 50 to 99 lights one, and below 50 lights none. For example, 120 views
			// gives red, red, plain.
			if (visitNum >= 150) {
				h1.setImageResource(R.drawable.heart_red);
				h2.setImageResource(R.drawable.heart_red);
				h3.setImageResource(R.drawable.heart_red);
			} else if (visitNum >= 100) {
				h1.setImageResource(R.drawable.heart_red);
				h2.setImageResource(R.drawable.heart_red);
				h3.setImageResource(R.drawable.heart_1);
			} else if (visitNum >= 50) {
				h1.setImageResource(R.drawable.heart_red);
				h2.setImageResource(R.drawable.heart_1);
				h3.setImageResource(R.drawable.heart_1);
			} else {
				h1.setImageResource(R.drawable.heart_1);
				h2.setImageResource(R.drawable.heart_1);
				h3.setImageResource(R.drawable.heart_1);
			}
			String image = cell.getOrganizer().getImage();
			// The portrait is loaded only for a non-blank image path, with placeholder1 passed as
			// the fallback resource.
			if (null != image && image.trim().length() != 0) {
				loadResId(portraitView, Utils.getPotriatURL(image),R.drawable.placeholder1);
			}
			// This tag replaces the image tag set earlier. The click listener reads it back as an
			// Integer and passes it as user_id to the profile activity.
			portraitView.setTag(cell.getOrganizer().getId());
			portraitView.setOnClickListener(new View.OnClickListener() {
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

			// 判断用户操作结果
			LinearLayout actionLayout = (LinearLayout) convertView
					.findViewById(R.id.action_section);
			// On every bind, the action buttons are shown and the status text hidden by default.
			// They are then swapped when the user has applied, been verified or been refused; any
			// other action keeps the buttons.
			actionLayout.setVisibility(View.VISIBLE);
			TextView actionResultView = (TextView) convertView
					.findViewById(R.id.action_result_section);
			actionResultView.setVisibility(View.GONE);
			if (cell.getUser_invite() != null) {
				String action = cell.getUser_invite().getAction();
				if (action.equals("apply")) {
					actionLayout.setVisibility(View.GONE);
					actionResultView.setVisibility(View.VISIBLE);
					actionResultView.setText("等待审核");
				} else if (action.equals("verified")) {
					actionLayout.setVisibility(View.GONE);
					actionResultView.setVisibility(View.VISIBLE);
					actionResultView.setText("已参加");
				} else if (action.equals("refused")) {
					actionLayout.setVisibility(View.GONE);
					actionResultView.setVisibility(View.VISIBLE);
					actionResultView.setText("已被拒绝");
				}
			}

			final LinearLayout enterInvite = (LinearLayout) convertView
					.findViewById(R.id.invite_center);
			// The invite is stored in the view tag and read back on click, so a recycled row opens
			// the invite it was last bound to.
			enterInvite.setTag(cell);
			enterInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.equals(view)) {
						String token = Profile.getUser().getToken();
						// The login signature is the MD5 of the token, the platform string, the
						// current time in milliseconds and a fixed suffix. It is sent in BillLogin
						// with those same token, platform and time values.
						String time = String.valueOf(System.currentTimeMillis());
						String signature = MD5Utils.md5(token + "android"
								+ time + "YOUR_SIGN_SALT");
						BillLogin billLogin = new BillLogin(token, "android",
								time, signature);
						boolean isLogin = RestApiManager.billLogin(billLogin);
						// The detail page opens only when billLogin returns true; otherwise the
						// tap does nothing.
						if (isLogin) {
							invite clickCell = (invite) view.getTag();
							Intent intent = new Intent(context,
									InvitePayWebview.class);
							// The page URL is INVITE_DETAIL_URL formatted with the invite id, and
							// the title, organizer image, description and type are passed as
							// extras.
							String inviteUrl = String.format(
									Constant.INVITE_DETAIL_URL,
									clickCell.getBasic_info().getId());
							intent.putExtra("webview_url", inviteUrl);
							intent.putExtra("inviteId",
									clickCell.getBasic_info().getId());
							intent.putExtra("title", clickCell.getBasic_info()
									.getTitle());
							intent.putExtra("imagePath", clickCell
									.getOrganizer().getImage());
							intent.putExtra("content", clickCell
									.getBasic_info().getDescription());
							intent.putExtra("type", clickCell.getBasic_info()
									.getType());
							intent.putExtra("webview_name", "约详情");
							context.startActivity(intent);
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
