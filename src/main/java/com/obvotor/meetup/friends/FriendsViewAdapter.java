/*
 * Loads the user's whole contact list from the server in one background request as soon as the
 * adapter is built, then binds each UserProfile into a row. When the request ends, the adapter
 * updates the owning FriendsActivity's title with the count. It either shows an error view whose
 * tap retries the load, or it replaces its list and redraws. FriendsActivity can swap the shown
 * list for search results through setProfileList. A tap on a row opens the user's profile through
 * an intent action, using the id stored in the row's tag.
 */
package com.obvotor.meetup.friends;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.GetContactsResponse;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.UserProfile;

import java.util.List;

import me.maxwin.view.XListView;

public class FriendsViewAdapter extends BaseViewAdapter {
    private Context context;

    private XListView listView;
    private FriendsActivity activity;

    /**
     * Written by the background task and read in onPostExecute on the main thread.
     */
    private GetContactsResponse contactsResponse;

    /**
     * The list the rows are drawn from; null gives zero rows, so the list's empty view appears.
     */
    private List<UserProfile> profiles;

    private Loading loading;

    private int page;

    private int pageSize;

    private final Handler handler = new Handler();
    private final Runnable emptyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            if (profiles == null || profiles.size() < 1) {
                loading.loadingFinishNull("无更多好友");
            }
        }
    };
    private AsyncTask loadTask;

    /**
     * This constructor only shows the given list; it starts no request and sets no activity, list
     * view or Loading.
     */
    public FriendsViewAdapter(Context c, List<UserProfile> list) {
        this.context = c;
        this.profiles = list;
    }

    public FriendsViewAdapter(FriendsActivity activity, XListView listView, Loading loading) {
        super();
        this.activity = activity;
        this.listView = listView;
        this.context = listView.getContext();
        this.loading = loading;
        // The task finishes later on the main thread, so page is already 0 by the time
        // onPostExecute increments it.
        loadContacts();
        this.page = 0;
        this.pageSize = 10;
    }


    /**
     * This ends the list's refresh and load-more states and sets the refresh time label.
     */
    private void finishListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");

    }

    /**
     * Any of these counts as empty; for example, a response whose count is 5 but whose contact
     * list is empty is still empty.
     */
    private boolean isEmptyResponse(GetContactsResponse response) {
        if (response == null || response.getCount() == 0 || response.getContacts() == null || response.getContacts().size() < 1) {
            return true;
        }
        return false;
    }

    private void loadContacts() {
        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... Voids) {
                contactsResponse = RestApiManager.getContacts();
                // On an empty result the task waits 500 ms before onPostExecute; an interrupt, as
                // from cancel(true), only prints the trace and ends the wait early.
                if (isEmptyResponse(contactsResponse)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the request, so the loading state
                // shows for its whole length.
                loading.loading("正在加载");
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The list's refresh and load-more indicators stop whatever the outcome.
                finishListLoading();
                if (isEmptyResponse(contactsResponse)) {
                    // On an empty or failed load the title goes back to its bare label, and a tap
                    // on the error view calls loadContacts again, which starts a new task and
                    // replaces loadTask.
                    activity.setHead("");
                    loading.loadingError("无更多活动,请点击刷新", new Loading.ClickRefresh() {
                        @Override
                        public void onclick() {
                            loadContacts();
                        }
                    });
                } else {
                    // A count of 12 gives the title 联系人(12).
                    activity.setHead("(" + contactsResponse.getCount() + ")");
                    // This replaces whatever list is shown, including search results that
                    // FriendsActivity set with setProfileList while the load was running.
                    profiles = contactsResponse.getContacts();
                    notifyDataSetChanged();
                    page ++;
                }
            }
        }.execute();
    }

    public void stopTask() {
        // Only the most recent task is held, so only that one can be cancelled here.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }


    public void recycle(int position, int scrollState) {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (profiles == null) {
            return 0;
        }
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        if (profiles == null) {
            return null;
        }
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own; the id is just the position.
        return position;
    }

    /**
     * A given convertView is reused instead of inflating a new row. Any exception while binding is
     * printed, and the row is returned as far as it was filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.friends_item, null);
            }
            UserProfile profile = profiles.get(position);
            // The click listener below reads this tag back and casts it to Integer.
            view.setTag(profile.getBasic_info().getId());
            TextView loc = (TextView) view.findViewById(R.id.friend_location);
            ImageView img = (ImageView) view.findViewById(R.id.friend_portrait);
            TextView name = (TextView) view.findViewById(R.id.friend_name);
            TextView activityCount = (TextView) view.findViewById(R.id.friend_event_count);
            name.setText(profile.getBasic_info().getName());
            activityCount.setText("参加活动数：" + profile.getParticipated_event_count());
            if(profile.getLocation()!= null){
                loc.setText(profile.getLocation());
            } else {
                loc.setText("");
            }
            String picUrl = profile.getBasic_info().getImage();
            // A null or blank path clears the image, so a reused row does not keep the portrait of
            // the user it showed before.
            if (picUrl != null && picUrl.trim().length() != 0) {
                // The stored image path is relative and is joined onto Constant.IMAGE_SERVICE_URL
                // before BaseViewAdapter's loadBitmap fetches it.
                loadBitmap(img, Constant.IMAGE_SERVICE_URL + picUrl, null);
            } else {
                img.setImageDrawable(null);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        int uid = (Integer) v.getTag();
                        // The profile screen is started by intent action name, with the tagged id
                        // as the user_id extra.
                        Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                        intent.putExtra("user_id", uid);
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        return view;
    }


    /**
     * Does nothing, and load below always returns false, since every contact arrives in one
     * request.
     */
    public void loadMore() {
    }

    public boolean load(int firstVisibleItem, int visibleItemCount) {
        return false;
    }


    public List<UserProfile> getProfileList() {
        return profiles;
    }

    /**
     * This does not redraw the list; the caller must call notifyDataSetChanged afterwards, as
     * FriendsActivity does.
     */
    public void setProfileList(List<UserProfile> list) {
        this.profiles = list;
    }
}
