/*
 * Lists the user's contacts for an invitation screen and marks those whose ids are in the caller's
 * selected list. The constructor fetches the contacts through RestApiManager into a static field.
 * getContactsList exposes that field to other code without an instance. getView binds each
 * contact's portrait, name, location and event count. There is no paging, since load always
 * returns false.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.model.GetContactsResponse;
import com.obvotor.meetup.model.UserProfile;

import java.util.List;

public class InviteFriendsViewAdapter extends BaseViewAdapter {
    /**
     * Static, so every instance and getContactsList share the response fetched by the most
     * recently constructed adapter.
     */
    private static GetContactsResponse contactsResponse;
    private Context context;
    /**
     * Held by reference; contacts whose ids are found here are marked checked during binding.
     */
    private List<Integer> selectedIds;

    public static GetContactsResponse getContactsList() {
        return contactsResponse;
    }

    public InviteFriendsViewAdapter(Context context, List<Integer> selectedIds) {
        this.context = context;
        // Replaces the shared response for all instances; a null result makes getCount return 0.
        this.contactsResponse = RestApiManager.getContacts();
        this.selectedIds = selectedIds;
    }

    public void recycle(int firstVisibleItem, int visibleItemCount) {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactsResponse != null && contactsResponse.getContacts() != null ? contactsResponse.getContacts().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contactsResponse != null && contactsResponse.getContacts() != null ? contactsResponse.getContacts().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.invite_friends_item, null);
            }


            // A null response or contact list throws here, and the catch returns the row unfilled
            // or as it was last bound.
            UserProfile userProfile = contactsResponse.getContacts().get(position);

            ImageView portraitImage = (ImageView)convertView.findViewById(R.id.friend_portrait);
            TextView friendName = (TextView)convertView.findViewById(R.id.friend_name);
            TextView friendEventCount = (TextView)convertView.findViewById(R.id.friend_event_count);
            TextView friendsLocation = (TextView) convertView.findViewById(R.id.friends_location);

            // A null location clears the text of the reused row.
            if ( null != userProfile.getLocation() ) {
                friendsLocation.setText(userProfile.getLocation());
            } else {
                friendsLocation.setText("");
            }

            friendName.setText(userProfile.getBasic_info().getName());
            // The label is followed by the participated-event count.
            friendEventCount.setText("参加活动数：" + userProfile.getParticipated_event_count());
            // Row tag 0 means unselected and 1 means selected. The image and its tag follow the
            // contact's checked flag, so a reused row drops the mark of the contact it showed.
            convertView.setTag(0);
            ImageView friendSelImage = (ImageView)convertView.findViewById(R.id.friendSelImage);
            // A match sets the checked flag on the contact model itself, and nothing here clears
            // it, so the mark stays on later binds even if the id leaves selectedIds.
            if (selectedIds.contains(userProfile.getBasic_info().getId())) {
                userProfile.setChecked(true);
                convertView.setTag(1);
            }
            // Resource id 0 clears the image for unchecked contacts.
            friendSelImage.setImageResource(userProfile.isChecked() ? R.drawable.category_selected : 0);
            friendSelImage.setTag(userProfile.isChecked() ? 1 : 0);
            String imagePath = userProfile.getBasic_info().getImage();

            // A null or blank path clears the portrait of the reused row.
            if (imagePath != null && imagePath.trim().length() != 0)
                loadBitmap(portraitImage, Utils.getPotriatURL(imagePath), null);
            else
                portraitImage.setImageDrawable(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Always returns false, so callers never get more than the constructor's fetch.
     */
    public boolean load(int beginPage, int pageSize) {
        return false;
    }
}
