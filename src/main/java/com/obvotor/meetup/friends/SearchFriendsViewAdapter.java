/*
 * Pages through server search results for one keyword and binds each User into a row with an
 * add-friend button. The constructor starts page 0 only when the keyword is non-empty. Each
 * loadUsers task fetches the current page of 10, waits 500 ms, and then on the main thread stores
 * page 0 as the response or appends a later page to it. On the first non-empty page the adapter
 * sets itself on the list. Each non-empty page moves page forward, while an empty one shows an
 * error view whose tap asks for the same page again.
 */
package com.obvotor.meetup.friends;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.SearchContactResponse;
import com.obvotor.meetup.model.User;

import java.util.List;

import me.maxwin.view.XListView;

public class SearchFriendsViewAdapter extends BaseViewAdapter {
    private Context context;

    private XListView listView;

    /**
     * Holds the combined results: page 0 sets it, and each later non-empty page is appended to its
     * contact list.
     */
    private SearchContactResponse response;

    /**
     * Points at response's contact list, so rows from appended pages appear without copying.
     */
    private List<User> users;

    private Loading loading;

    /**
     * The index of the next page to request; it grows by one only after a non-empty result.
     */
    private int page;

    private int pageSize;

    private String keyword;

    /**
     * Lets the anonymous task pass this adapter to listView.setAdapter.
     */
    private SearchFriendsViewAdapter self;

    private final Handler handler = new Handler();

    private final Runnable emptyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            if (users == null || users.size() < 1) {
                loading.loadingFinishNull("无更多好友");
            }
        }
    };
    private AsyncTask loadTask;

    public SearchFriendsViewAdapter(XListView listView, Loading loading, String keyword) {
        super();
        this.listView = listView;
        this.context = listView.getContext();
        this.loading = loading;
        this.keyword = keyword;
        self = this;
        // With an empty or null keyword nothing is requested, page and pageSize stay 0, and the
        // adapter has no rows.
        if (keyword != null && !"".equals(keyword)) {
            page = 0;
            pageSize = 10;
            loadUsers();
        }

    }


    private void finishListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");

    }

    private boolean isEmptyResponse(SearchContactResponse response) {
        if (response == null || response.getCount() == 0 || response.getContacts() == null || response.getContacts().size() < 1) {
            return true;
        }
        return false;
    }

    private void loadUsers() {
        loadTask = new AsyncTask<Void, Void, Void>() {
            // These are per task: they are written in the background and read in onPostExecute.
            boolean empty = false;
            SearchContactResponse result;

            @Override
            protected Void doInBackground(Void... Voids) {
                // page is read when the request goes out; after two non-empty pages it is 2, so
                // the third page is requested.
                SearchContactResponse response = RestApiManager.searchContacts(page, pageSize, keyword);
                // A task cancelled during the request skips the wait and leaves result unset.
                if (isCancelled()) {
                    return null;
                }
                empty = isEmptyResponse(response);
                try {
                    // Every result, empty or not, is held for 500 ms; an interrupt from
                    // cancel(true) only prints the trace.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                result = response;
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading.loading("正在加载");
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The list's refresh and load-more indicators stop before the result is applied.
                finishListLoading();
                if (isCancelled()) {
                    return;
                }
                // Page 0 takes the result as it is, even when empty or null; later pages append,
                // so 10 users on page 0 plus 4 on page 1 give 14 rows.
                if (page == 0) {
                    SearchFriendsViewAdapter.this.response = result;
                } else if (!empty) {
                    SearchFriendsViewAdapter.this.response.getContacts().addAll(result.getContacts());
                }
                // A null response leaves users as it was.
                if (response != null) {
                    users = response.getContacts();
                }
                notifyDataSetChanged();
                if (empty) {
                    // A tap calls loadUsers again with page unchanged, so the same page is
                    // requested again.
                    loading.loadingError("无更多联系人,请点击刷新", new Loading.ClickRefresh() {
                        @Override
                        public void onclick() {
                            loadUsers();
                        }
                    });
                } else {

                    if (page == 0) {
                        // Only the first non-empty page attaches the adapter; later pages are
                        // redrawn through notifyDataSetChanged above.
                        listView.setAdapter(self);
                    }
                    page++;
                }
            }
        }.execute();
    }

    public void stopTask() {
        // Only the latest task is held, so only that one can be cancelled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (users == null) {
            return 0;
        }
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        if (users == null) {
            return null;
        }
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.search_user_item, null);
            }
            final User user = users.get(position);
            // The row click listener reads this tag back and casts it to Integer.
            view.setTag(user.getId());
            ImageView img = (ImageView) view.findViewById(R.id.friend_portrait);
            TextView name = (TextView) view.findViewById(R.id.name);
            Button request = (Button) view.findViewById(R.id.add);
            String picUrl = user.getImage();
            if (picUrl != null && !picUrl.isEmpty()) {
                // A path that contains "http" anywhere, in any case, is used as it is; any other
                // path is turned into a URL by Utils.getPotriatURL.
                if (picUrl.toLowerCase().contains("http")) {
                    loadBitmap(img, picUrl, null);
                } else {
                    loadBitmap(img, Utils.getPotriatURL(picUrl), null);
                }
            } else {
                // A missing path clears the image, so a reused row does not keep the portrait of
                // the user it showed before.
                img.setImageDrawable(null);
            }
            name.setText(user.getName());
            request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request runs inside the click handler on the main thread, and its
                    // boolean result picks which toast to show.
                    if (RestApiManager.requestFriend(user.getId() + "")) {
                        Toast.makeText(listView.getContext(), R.string.user_profile_request_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(listView.getContext(), R.string.user_profile_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.equals(v)) {
                        int uid = (Integer) v.getTag();
                        // The profile screen is started by intent action name, with the row's
                        // tagged id as the user_id extra.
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


    public void loadMore() {
        // This starts another task for the current page index and replaces loadTask with it.
        loadUsers();
    }


    public List<User> getProfileList() {
        return users;
    }

    public void setProfileList(List<User> list) {
        // response is left as it was, so when the next page arrives, users is pointed back at the
        // response's list.
        this.users = list;
    }
}
