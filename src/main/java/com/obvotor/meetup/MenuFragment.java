/*
 * Drawer menu used inside MainActivity's sliding menu. onCreateView inflates the drawer layout and
 * sends clicks on its nine entries to onClick. onStart refreshes the user's name and portrait from
 * Profile each time the fragment starts. Every entry toggles the sliding menu through
 * MainActivity, and all but the main entry first start their own activity. The host must therefore
 * be a MainActivity, or the cast in onClick fails.
 */
package com.obvotor.meetup;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.collection.activity.MyCollectionActivity;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.event.activity.EndEventActivity;
import com.obvotor.meetup.event.activity.EventFavoriteActivity;
import com.obvotor.meetup.event.activity.JoinEventByCodeActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.friends.FriendsActivity;
import com.obvotor.meetup.notification.NotificationActivity;
import com.obvotor.meetup.user.PersonalDetailActivity;

public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Target view for the portrait that onStart loads through BaseViewAdapter.loadBitmap.
     */
    ImageView portraitView;
    private TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.drawer, container, false);

        portraitView = (ImageView) view.findViewById(R.id.drawer_portrait);

        // All nine entries share this fragment as listener, and onClick chooses the action by view
        // id.
        view.findViewById(R.id.drawer_setting).setOnClickListener(this);
        view.findViewById(R.id.drawer_contacts).setOnClickListener(this);
        view.findViewById(R.id.drawer_main).setOnClickListener(this);
        view.findViewById(R.id.drawer_notifications).setOnClickListener(this);
        view.findViewById(R.id.drawer_collections).setOnClickListener(this);
        view.findViewById(R.id.drawer_join_by_code).setOnClickListener(this);
        view.findViewById(R.id.drawer_favorite_events).setOnClickListener(this);
        view.findViewById(R.id.drawer_ended_events).setOnClickListener(this);
        view.findViewById(R.id.portrait_layout).setOnClickListener(this);

        nameView = (TextView) view.findViewById(R.id.drawerUser);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Name and image are read fresh from Profile on every onStart, so changes made elsewhere
        // appear when the fragment restarts; a null user or null field leaves the view as it was.
        if (Profile.getUser() != null && Profile.getUser().getName() != null) {
            nameView.setText(Profile.getUser().getName());
        }
        if (Profile.getUser() != null && Profile.getUser().getImage() != null) {
            // Images starting with "http" load as given; anything else is treated as a path under
            // Constant.IMAGE_SERVICE_URL, so "a.jpg" becomes IMAGE_SERVICE_URL + "a.jpg".
            if (Profile.getUser().getImage().startsWith("http"))
                BaseViewAdapter.loadBitmap(portraitView,
                        Profile.getUser().getImage(), null);
            else
                BaseViewAdapter.loadBitmap(portraitView,
                        Constant.IMAGE_SERVICE_URL + Profile.getUser().getImage(), null);
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch starts its activity and then toggles the sliding menu. drawer_main only
        // toggles it, leaving the user on MainActivity. Ids with no case are ignored.
        switch (v.getId()) {
            case R.id.drawer_contacts:
                Intent contactsIntent = new Intent(getActivity(), FriendsActivity.class);
                getActivity().startActivity(contactsIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.drawer_notifications:
                Intent notificationsIntent = new Intent(getActivity(), NotificationActivity.class);
                getActivity().startActivity(notificationsIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.drawer_collections:
                Log.v("test", "here!!!");
                Intent collectionsIntent = new Intent(getActivity(), MyCollectionActivity.class);
                getActivity().startActivity(collectionsIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.drawer_join_by_code:
                Intent joinIntent = new Intent(getActivity(), JoinEventByCodeActivity.class);
                getActivity().startActivity(joinIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.drawer_favorite_events:
                Intent favoriteIntent = new Intent(getActivity(), EventFavoriteActivity.class);
                getActivity().startActivity(favoriteIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.drawer_ended_events:
                Intent endedIntent = new Intent(getActivity(), EndEventActivity.class);
                getActivity().startActivity(endedIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.portrait_layout:
                Intent personalIntent = new Intent(getActivity(), PersonalDetailActivity.class);
                getActivity().startActivity(personalIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.drawer_setting:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(settingIntent);
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.drawer_main:
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
                break;
        }
    }
}
