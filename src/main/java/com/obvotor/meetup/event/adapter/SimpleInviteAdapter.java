/*
 * Shows invitations as list cells, each with the title, a badge chosen from the organizer's level,
 * the organizer's portrait and the time left before the invite ends. getView binds each
 * InviteResponse's invite detail and attaches two click handlers. The portrait opens the
 * organizer's profile by an intent action. The centre area first syncs the user with the ticketing
 * system through a billing login and only then opens the invite detail web view. Both handlers
 * read what they need back from view tags set during binding. Binding also marks the invite as
 * liked when its process reports an action.
 */
package com.obvotor.meetup.event.adapter;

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
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.InviteResponse;
import com.obvotor.meetup.model.invite;
import com.obvotor.meetup.ticket.InvitePayWebview;
import com.obvotor.meetup.util.DateUtil;

import java.util.Date;
import java.util.List;

public class SimpleInviteAdapter extends BaseViewAdapter {

    /**
     * May be null, in which case the adapter reports no rows.
     */
    private List<InviteResponse> invites;
    private Context context;

    public SimpleInviteAdapter(Context context, List<InviteResponse> invites) {
        this.context = context;
        this.invites = invites;
    }

    @Override
    public int getCount() {
        if (invites != null) {
            return invites.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (invites != null)
            return invites.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an invite when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Recycled cells are reused; every field below is set or cleared on each bind so no
            // value carries over from an earlier row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.invite_cell_new_private, null);
            }
            invite simpleinvite = invites.get(position).getInvite_detail();
            // 设置是否已点赞
            if (simpleinvite.getInvite_process() != null && simpleinvite.getInvite_process().isAction()) {
                // Sets liked only to true, never back to false, so a liked flag already set on the
                // model stays set.
                simpleinvite.setLiked(true);
            }
            ImageView imageRoundView = (ImageView) convertView.findViewById(R.id.invite_portrait);
            // This tag is replaced by the organizer id further down before any click can read it.
            imageRoundView.setTag(simpleinvite.getOrganizer().getImage());
            TextView inviteTitle = (TextView) convertView.findViewById(R.id.invite_title);
            // A null title is replaced by an empty string so a recycled cell does not keep the
            // previous row's title.
            if (simpleinvite.getBasic_info().getTitle() != null) {
                inviteTitle.setText(simpleinvite.getBasic_info().getTitle());
            } else {
                inviteTitle.setText("");
            }
            ImageView vsign = (ImageView) convertView.findViewById(R.id.v);
            // The badge depends on the organizer level name: one of two fixed names picks the big
            // or small badge, and a null level or any other name clears the background.
            if (simpleinvite.getOrganizer().getLevel() != null && "大v".equals(simpleinvite.getOrganizer().getLevel().getName())) {
                vsign.setBackgroundResource(R.drawable.big_v);
            } else if (simpleinvite.getOrganizer().getLevel() != null && "小v".equals(simpleinvite.getOrganizer().getLevel().getName())) {
                vsign.setBackgroundResource(R.drawable.small_v);
            } else {
                vsign.setBackgroundDrawable(null);
            }
            String url = simpleinvite.getOrganizer().getImage();
            // A null, empty or whitespace-only path goes straight to the placeholder; otherwise
            // Utils.getPotriatURL builds the portrait address and loading falls back to the same
            // placeholder.
            if (url != null && url.trim().length() != 0) {
                loadResId(imageRoundView, Utils.getPotriatURL(url), R.drawable.placeholder1);
            } else {
                imageRoundView.setImageResource(R.drawable.placeholder1);
            }
            imageRoundView.setTag(simpleinvite.getOrganizer().getId());
            imageRoundView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    if (view.equals(imageRoundView)) {
                        // The cast needs the organizer id stored as an Integer tag just above; the
                        // profile screen is reached by intent action rather than by class.
                        int user_id = (Integer) view.getTag();
                        Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                        intent.putExtra("user_id", user_id);
                        context.startActivity(intent);
                    }
                }
            });

            String strEndTime = simpleinvite.getBasic_info().getEnd_time();
            long now = new Date().getTime();
            // The remaining time in milliseconds; an end time that DateUtil.getDateFromYMDHM
            // cannot parse throws and leaves the cell as bound so far.
            long dif = DateUtil.getDateFromYMDHM(strEndTime).getTime() - now;
            TextView leaveTime = (TextView) convertView.findViewById(R.id.leave_time);

            String strTime = "";
            // Zero or a negative difference means the invite has ended, and the ended label is
            // shown.
            if(dif<=0l)
            {
                strTime = "已结束";
            }
            else
            {
                // Only the largest whole unit is shown, truncated: 90,000,000 ms (25 h) shows 1
                // day, 5,400,000 ms shows 1 hour, 90,000 ms shows 1 minute and 59,999 ms shows 59
                // seconds.
                if(dif >= 1000*60*60*24)
                {
                    strTime = "还剩"+dif/(1000*60*60*24)+"天";
                }
                else if(dif<1000*60*60*24 && dif>=1000*60*60)
                {
                    strTime = "还剩"+dif/(1000*60*60) +"小时";
                }
                else if(dif<1000*60*60 && dif>=1000*60)
                {
                    strTime = "还剩"+dif/(1000*60) + "分";
                }
                else if(dif<1000*60)
                {
                    strTime = "还剩"+dif/1000 + "秒";
                }

            }

            leaveTime.setText(strTime);

            LinearLayout invite_center = (LinearLayout) convertView.findViewById(R.id.invite_center);
            // The whole invite object is kept on the view so the click handler can build the
            // detail intent without looking up the position.
            invite_center.setTag(simpleinvite);   // 把invite对象赋值设置进view里面
            invite_center.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    if (view.equals(invite_center)) {

                        // 与订票系统同步
                        String token = Profile.getUser().getToken();
                        // The timestamp goes both into the request and into the MD5 key of token,
                        // platform name, timestamp and a fixed suffix, so the server can check the
                        // pair.
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String sKey = MD5Utils.md5(token + "android" + timestamp + "YOUR_BILL_LOGIN_SALT");
                        BillLogin bill = new BillLogin(token, "android", timestamp, sKey);
                        // The detail screen opens only if the billing login succeeds; on failure
                        // the tap does nothing.
                        if (RestApiManager.billLogin(bill)) {
                            invite inviteEntity = (invite) view.getTag();
                            Intent intent = new Intent(context, InvitePayWebview.class);
                            // INVITE_DETAIL_URL is filled in with the invite id to give the page
                            // address; the remaining extras let the web view show and share the
                            // invite.
                            intent.putExtra("webview_url", String.format(Constant.INVITE_DETAIL_URL, inviteEntity.getBasic_info().getId()));
                            intent.putExtra("inviteId", inviteEntity.getBasic_info().getId());
                            intent.putExtra("title", inviteEntity.getBasic_info().getTitle());
                            intent.putExtra("imagePath", inviteEntity.getOrganizer().getImage());
                            intent.putExtra("content", inviteEntity.getBasic_info().getDescription());
                            intent.putExtra("type", inviteEntity.getBasic_info().getType());
                            intent.putExtra("webview_name", "约详情");
                            context.startActivity(intent);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Errors are printed and the cell is still returned, possibly half bound.
            ex.printStackTrace();
        }
        return convertView;

    }
}
