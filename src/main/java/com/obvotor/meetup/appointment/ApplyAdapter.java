/*
 * List adapter for the applicants of one invitation, taken from the detail response. Each row
 * shows the applicant's avatar, name, contact, answer time and text, and an icon for whether the
 * application is verified. Tapping a row that is not verified sends an update to the server
 * through RestApiManager. On success it switches the icon, records the new action on the
 * ApplyUser, and announces the change over SocketManager with the current Profile user's id.
 */
package com.obvotor.meetup.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.ApplyUser;
import com.obvotor.meetup.model.GetInviteDetailResponse;
import com.obvotor.meetup.model.InviteAnswer;
import com.obvotor.meetup.model.SimpleResponse;
import com.obvotor.meetup.model.UserInviteRequest;

import java.util.List;

/**
 *
 * 申请适配器
 *
 */
public class ApplyAdapter extends BaseAdapter {

    private Context context;
    private List<ApplyUser> applicants;
    private GetInviteDetailResponse inviteDetail;

    public ApplyAdapter(Context context, GetInviteDetailResponse inviteDetail) {
        this.context = context;
        this.inviteDetail = inviteDetail;
        // A null detail gives no applicants, so getCount returns 0 and no row is requested.
        this.applicants = inviteDetail == null ? null : inviteDetail.getResponse().getApplicants();
    }

    @Override
    public int getCount() {
        return applicants != null ? applicants.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return applicants != null ? applicants.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Relies on applicants being non-null, which holds whenever getCount returned a positive
        // size.
        final ApplyUser user = applicants.get(position);
        // Newly inflated rows store their ViewHolder in the tag and recycled rows reuse it, so the
        // view lookups happen once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appointment_item, null);
            ViewHolder vHolder = new ViewHolder();
            vHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            vHolder.name = (TextView) convertView.findViewById(R.id.name);
            vHolder.content = (TextView) convertView.findViewById(R.id.content);
            vHolder.time = (TextView) convertView.findViewById(R.id.time);
            vHolder.check = (ImageView) convertView.findViewById(R.id.check);
            vHolder.contact = (TextView) convertView.findViewById(R.id.contact);
            convertView.setTag(vHolder);
        }

        final ViewHolder vHolder = (ViewHolder) convertView.getTag();

        // 头像
        String image = user.getUser().getImage();
        // The avatar is fetched only for a non-empty image name, turned into a URL by
        // Utils.getPotriatURL.
        if (image != null && !"".equals(image)) {
            BaseViewAdapter.loadBitmap(vHolder.logo, Utils.getPotriatURL(image), null);
        }
        // 名字
        vHolder.name.setText(user.getUser().getName());
        // 联系方式
        vHolder.contact.setText(user.getBasic_info().getContact());
        // 回答
        InviteAnswer answer = user.getAnswer();
        if (answer != null) {
            vHolder.time.setText(answer.getUpdate_time());
            vHolder.content.setText(answer.getContent());
        }

        // 审核按钮
        if ("verified".equals(user.getBasic_info().getAction())) {
            vHolder.check.setImageResource(R.drawable.invite_qa_verified);
        } else {
            vHolder.check.setImageResource(R.drawable.invite_qa_pending);
        }

        // Copied into a final local so the click listener can update this row's icon.
        final ImageView check = vHolder.check;
        // 更新申请人状态
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateApplicantStatus(user, check);
            }
        });

        return convertView;
    }

    private void updateApplicantStatus(ApplyUser user, ImageView check) {
        UserInviteRequest request = new UserInviteRequest();
        // 已经验证的，无需再次点击
        if (user.getBasic_info().getAction().equals("verified")) {
            return;
        }

        String action = user.getBasic_info().getAction().equals("verified") ? "refused" : "verified";
        int invite_id = user.getBasic_info().getInvite_id();
        int user_id = user.getUser().getId();

        request.setAction(action);
        request.setUser_id(user_id);
        request.setInvite_id(invite_id);

        // A null response or one not marked successful changes nothing, neither the icon nor the
        // stored action.
        SimpleResponse resp = RestApiManager.updateUserInvite(request);

        if (resp != null && resp.isSuccess()) {
            if ("verified".equals(request.getAction())) {
                check.setImageResource(R.drawable.invite_qa_verified);
                user.getBasic_info().setAction("verified");

            } else {
                check.setImageResource(R.drawable.invite_qa_pending);
                user.getBasic_info().setAction("refused");
            }
            // The socket notice carries the action, invitation id, applicant id and, last, the id
            // of the current Profile user.
            SocketManager.getManager(context).userInvite(action, invite_id, user_id, Profile.getUser().getId());
        }
    }

    /**
     * Caches the row's views; stored as the row view's tag in getView.
     */
    class ViewHolder {
        ImageView logo;
        ImageView check;
        TextView name;
        TextView time;
        TextView content;
        TextView contact;
    }
}
