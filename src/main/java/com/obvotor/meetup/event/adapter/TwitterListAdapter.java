/*
 * Pages through a feed of posts and shows each one as a cell that can point to an event or an
 * invite. refresh resets to page zero, while nextPage keeps the current page; both start a
 * TwitterPageTask through getTask, which cancels any task still running. The task fetches the
 * current page off the main thread. When a page has items, it appends them and advances the page
 * counter, and in every case it stops the activity's list refresh and load-more indicators.
 * getView binds a post's avatar, images and follow state. Follow taps run the network call on
 * MyThreadPool and post the icon change to SampleApplication.handler. The buy area opens an event
 * or invite detail, and the background image logs an analytics event and opens the post's web
 * view.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.bugly.SampleApplication;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.TwitterListActivity;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.FindEvent;
import com.obvotor.meetup.model.FindEventTwitter;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.ticket.InvitePayWebview;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.webview.TwitterDetailWebview;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwitterListAdapter extends BaseViewAdapter {
    private TwitterListActivity activity;
    private Loading loading;
    private Bitmap defaultBitmap;
    /**
     * Starts empty and is never null; refresh clears it and each non-empty page is appended to it.
     */
    private List<FindEventTwitter> twitters = new ArrayList<FindEventTwitter>();
    /**
     * Index of the next page to request, starting at zero and advanced only after a page that
     * returns items.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * The only task allowed to run; getTask cancels it before replacing it.
     */
    private TwitterPageTask task;

    public TwitterListAdapter(TwitterListActivity activity, Loading loading) {
        this.activity = activity;
        this.loading = loading;
        defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_background);

    }

    @Override
    public int getCount() {
        if (twitters != null)
            return twitters.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (twitters != null)
            return twitters.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.private_find_event_cell, null);
            }
            ImageView userImage = (ImageView) convertView.findViewById(R.id.img_user);
            ImageView bgImage = (ImageView) convertView.findViewById(R.id.img_bg);
            ImageView bgSmallImage = (ImageView) convertView.findViewById(R.id.img_bg_small);
            ImageView followImage = (ImageView) convertView.findViewById(R.id.interest);
            TextView nameTV = (TextView) convertView.findViewById(R.id.name);
            TextView tagTV = (TextView) convertView.findViewById(R.id.tag);
            TextView titleTV = (TextView) convertView.findViewById(R.id.title);
            TextView eventNameTV = (TextView) convertView.findViewById(R.id.event_name);
            TextView buyTV = (TextView) convertView.findViewById(R.id.buy);
            LinearLayout llBuy = (LinearLayout) convertView.findViewById(R.id.buy_ll);

            final FindEventTwitter twitter = twitters.get(position);
            // The type string picks the cell's mode; a type that is neither leaves the event name
            // empty and does not set the small image here.
            boolean isEvent = "event".equals(twitter.getType());
            boolean isInvite = "invite".equals(twitter.getType());

            String eventName = "";
            if ("event".equals(twitter.getType()) && twitter.getEvent() != null) {
                eventName = twitter.getEvent().getBasic_info().getTitle();
            } else if ("invite".equals(twitter.getType()) && twitter.getInvite() != null) {
                eventName = twitter.getInvite().getTitle();
            }

            titleTV.setText(twitter.getTitle());
            eventNameTV.setText(eventName);
            nameTV.setText(twitter.getUser().getName());

            // 加载图片
            if (twitter.getUser().getImage() != null) {
                loadResId(userImage, Constant.IMAGE_SERVICE_URL + twitter.getUser().getImage(), R.drawable.placeholder1);
            } else {
                userImage.setImageBitmap(defaultBitmap);
            }

            // 加载图片
            if (twitter.getImage_url() != null) {
                // With no post image both background views get the default bitmap; the small one
                // may still be replaced by the event or avatar image below.
                loadBitmap(bgImage, Constant.IMAGE_SERVICE_URL + twitter.getImage_url(), defaultBitmap);
            } else {
                bgImage.setImageBitmap(defaultBitmap);
                bgSmallImage.setImageBitmap(defaultBitmap);
            }
            // An event with introduction images uses the first of them; an invite uses the
            // poster's avatar or the default bitmap.
            if (isEvent && twitter.getEvent() != null && twitter.getEvent().getIntroduction_images().size() > 0) {
                loadBitmap(bgSmallImage, Constant.IMAGE_SERVICE_URL + twitter.getEvent().getIntroduction_images().get(0), defaultBitmap);
            } else if (isInvite) {
                if (twitter.getUser().getImage() != null) {
                    loadBitmap(bgSmallImage, Constant.IMAGE_SERVICE_URL + twitter.getUser().getImage(), defaultBitmap);
                } else {
                    bgSmallImage.setImageBitmap(defaultBitmap);
                }
            }
            // 是否已关注某人
            if (twitter.getFollow() != null && "true".equalsIgnoreCase(twitter.getFollow())) {
                followImage.setImageResource(R.drawable.interest_had);
                followImage.setTag(1);
            } else {
                followImage.setImageResource(R.drawable.interest);
                followImage.setTag(0);
            }

            // 关注操作
            followImage.setOnClickListener(v -> toggleFollow(twitter, v));

            // openDetail reads the post back from this tag.
            llBuy.setTag(twitter);
            llBuy.setOnClickListener(v -> openDetail(v));
            bgImage.setOnClickListener(v -> openTwitterDetail(twitter, v));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * The tag decides the direction: 1 unfollows, anything else follows. The request runs on the
     * thread pool and the tag changes only once the result is posted back, so until then another
     * tap sends the same request again.
     */
    private static void toggleFollow(FindEventTwitter twitter, View v) {
        if (1 == (Integer) v.getTag()) {
            MyThreadPool.exec(() -> unfollow(twitter, v));
        } else {
            MyThreadPool.exec(() -> follow(twitter, v));
        }
    }


    /**
     * Only on success are the model and the icon updated; the model change keeps the state right
     * when the row is bound again, and the icon change is posted to the main thread because this
     * runs on a pool thread.
     */
    private static void unfollow(FindEventTwitter twitter, View v) {
        if (RestApiManager.unfollow(String.valueOf(twitter.getUser().getId()))) {
            Log.e("", "取消成功！");
            twitter.setFollow("false");
            SampleApplication.handler.post(() -> showUnfollowed(v));
        }
    }

    /**
     * Runs on the main thread through the handler; the cast holds because only the follow icon is
     * passed in.
     */
    private static void showUnfollowed(View v) {
        ImageView followImage = (ImageView) v;
        followImage.setImageResource(R.drawable.interest);
        followImage.setTag(0);
    }

    private static void follow(FindEventTwitter twitter, View v) {
        if (RestApiManager.follow(String.valueOf(twitter.getUser().getId()))) {
            Log.e("", "关注成功！");
            twitter.setFollow("true");
            SampleApplication.handler.post(() -> showFollowed(v));
        }
    }

    private static void showFollowed(View v) {
        ImageView followImage = (ImageView) v;
        followImage.setImageResource(R.drawable.interest_had);
        followImage.setTag(1);
    }

    /**
     * An event opens the event detail with its id as a string; an invite first needs a successful
     * billing login and then opens the pay web view; any other type, or an event without event
     * data, does nothing.
     */
    private void openDetail(View v) {
        FindEventTwitter twitter = (FindEventTwitter) v.getTag();
        if ("event".equals(twitter.getType()) && twitter.getEvent() != null) {
            long id = twitter.getEvent().getBasic_info().getId();
            Intent intent = new Intent(activity, EventDetailNewActivity.class);
            intent.putExtra("eventId", id + "");
            activity.startActivity(intent);
        } else if ("invite".equals(twitter.getType())) {
            // 与订票系统同步
            String token = Profile.getUser().getToken();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // Built the same way as in the invite list: MD5 of the token, platform name, timestamp
            // and a fixed suffix.
            String sKey = MD5Utils.md5(token + "android" + timestamp + "YOUR_BILL_LOGIN_SALT");
            BillLogin bill = new BillLogin(token, "android", timestamp, sKey);
            if (RestApiManager.billLogin(bill)) {
                Intent intent = new Intent(activity, InvitePayWebview.class);
                // The id is turned into a string only to fill the URL pattern; the numeric id
                // itself goes into the "inviteId" extra.
                String inviteId = "" + twitter.getInvite().getId();
                intent.putExtra("webview_url", String.format(Constant.INVITE_DETAIL_URL, inviteId));
                intent.putExtra("inviteId", twitter.getInvite().getId());
                intent.putExtra("title", twitter.getInvite().getTitle());
                intent.putExtra("imagePath", twitter.getUser().getImage());
                intent.putExtra("content", twitter.getInvite().getDescription());
                intent.putExtra("type", twitter.getInvite().getType());
                intent.putExtra("webview_name", "约详情");
                activity.startActivity(intent);
            }
        }
    }

    private void openTwitterDetail(FindEventTwitter twitter, View v) {
        // The analytics values are the same fields sent to the detail screen, with the image
        // address left null when the post has no image.
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("imagePath", twitter.getUser().getImage());
        map.put("username", twitter.getUser().getName());
        map.put("webview_name", twitter.getTitle());
        map.put("webview_url", twitter.getUrl());
        map.put("twitter_image", twitter.getImage_url() != null
                ? Constant.IMAGE_SERVICE_URL + twitter.getImage_url() : null);
        map.put("twitter_desc", twitter.getDescription());
        // Reports a "home_twitter_click" event with value 1 before the screen opens.
        MobclickAgent.onEventValue(activity, "home_twitter_click", map, 1);

        Intent intent = new Intent(activity, TwitterDetailWebview.class);
        intent.putExtra("ID", twitter.getId());
        intent.putExtra("imagePath", twitter.getUser().getImage());
        intent.putExtra("username", twitter.getUser().getName());
        intent.putExtra("webview_name", twitter.getTitle());
        intent.putExtra("webview_url", twitter.getUrl());
        intent.putExtra("twitter_image", twitter.getImage_url() != null
                ? Constant.IMAGE_SERVICE_URL + twitter.getImage_url() : null);
        intent.putExtra("twitter_desc", twitter.getDescription());
        activity.startActivity(intent);
    }

    /**
     * Clears the list and notifies first, so the list empties at once, then fetches page zero.
     */
    public void refresh() {
        page = 0;
        twitters.clear();
        notifyDataSetChanged();
        getTask().execute();
    }

    /**
     * Requests the page index currently held, which the last non-empty result already moved
     * forward.
     */
    public void nextPage() {
        getTask().execute();
    }

    /**
     * An AsyncTask runs only once, so every call builds a new one; cancelling the old task with
     * interrupt means it ends in onCancelled instead of onPostExecute, and only the newest result
     * is applied.
     */
    public TwitterPageTask getTask() {
        if (task != null)
            task.cancel(true);
        task = new TwitterPageTask(this);
        return task;
    }


    /**
     * Holds the adapter weakly so a pending request does not keep it or its activity alive; every
     * callback returns early once the adapter is gone.
     */
    static class TwitterPageTask extends AsyncTask<Void, Void, FindEvent> {
        private WeakReference<TwitterListAdapter> adapterRef;

        TwitterPageTask(TwitterListAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected void onPreExecute() {
            TwitterListAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // Runs on the main thread before the fetch and shows the loading state.
            adapter.loading.loading("加载中");
        }

        @Override
        protected FindEvent doInBackground(Void... voids) {
            TwitterListAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return null;
            }
            // Reads page and pageSize on the background thread; a missing adapter gives a null
            // result.
            return RestApiManager.getFindSplendid(adapter.page, adapter.pageSize);
        }

        @Override
        protected void onPostExecute(FindEvent findEvent) {
            TwitterListAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // Both indicators are stopped, because the same task serves pull-to-refresh and
            // load-more.
            adapter.activity.xListView.stopLoadMore();
            adapter.activity.xListView.stopRefresh();
            // Only a non-empty page moves the counter. For example, page 0 returns 10 posts and
            // page becomes 1; if page 1 then returns none, page stays 1 and the 10 posts remain
            // with no error shown.
            if (findEvent != null && findEvent.getTwitters() != null && findEvent.getTwitters().size() > 0) {
                List<FindEventTwitter> twitters = findEvent.getTwitters();
                adapter.page++;
                adapter.twitters.addAll(twitters);
                adapter.notifyDataSetChanged();
            } else {
                // The error prompt, with refresh as its retry action, appears only when nothing
                // has been loaded at all.
                if (adapter.twitters.size() == 0) {
                    adapter.loading.loadingError("无更多通知,请点击刷新", adapter::refresh);
                }
            }
        }

        @Override
        protected void onCancelled(FindEvent findEvent) {
            TwitterListAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            adapter.activity.xListView.stopLoadMore();
            adapter.activity.xListView.stopRefresh();
            if (adapter.twitters.size() == 0) {
                adapter.loading.loadingError("无更多通知,请点击刷新", adapter::refresh);
            }
        }
    }
}
