/*
 * Shows one user's profile screen. onCreate reads the "user_id" extra, fetches the profile through
 * RestApiManager, fills the header in init_view, then builds a two-page ViewPager in
 * initViewPager. Page 0 lists the user's collections through ProfileCollectionGridViewAdapterNew,
 * and its "load more" opens CollectionActivity. Page 1 lists events that UserEventsAdapter loads
 * once in an AsyncTask. Tab clicks and swipes both go through the ViewPager, whose
 * CursorPageListener slides a half-width cursor under the tabs and resizes the pager to the
 * visible list, while public static fields carry a pending comment-count change that onStart
 * applies.
 */
package com.obvotor.meetup.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.activity.CollectionActivity;
import com.obvotor.meetup.collection.adapter.ProfileCollectionGridViewAdapterNew;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.GetUserEventsResponse;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.model.UserProfile;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.view.ProfileListView;
import com.obvotor.meetup.util.view.ProfileListView1;
import com.obvotor.meetup.util.view.TopLinearLayout;
import com.obvotor.meetup.util.view.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class UserProfileActivity extends Activity {

    private UserProfile userProfile;
    private final String tag = "UserProfileActivity";

    /**
     * Copied into UserEventsAdapter's page and limit when it is built, so the events request asks
     * for 10 entries starting at offset 0.
     */
    private int pageSize = 10;
    private int offset = 0;

    private Button inboxButton;
    private Button friendButton;

    private ImageView portraitView;
    private TextView nameView;
    private TextView locationView;
    private TextView taglineView;

    private TextView tab1Button;
    private TextView tab2Button;

    private TextView cursorView;
    /**
     * Index of the selected pager page, starting at 0; CursorPageListener reads it as the cursor's
     * start position and then overwrites it.
     */
    private int currentPage;
    /**
     * Set to half the screen width in initViewPager, one slot per tab.
     */
    private int cursorWidth;
    private int cursorOffset;
    private TopLinearLayout topLayout;
    /**
     * Alias of this activity for the anonymous listeners, which start activities through it.
     */
    private Activity activity;
    /**
     * Defaults to 0 when the intent has no "user_id" extra.
     */
    private int userId;

    /**
     * Package-private so CursorPageListener and the delayed sizing task can reach both lists when
     * resizing the pager.
     */
    ProfileListView listView;
    ProfileListView1 secondListView;

    private ViewPager viewPager;

    /**
     * Back arrow closes this screen; the header gets a fixed title.
     */
    private void initTitleBar() {
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        TextView tvHead = (TextView) findViewById(R.id.head);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvHead.setText("用户信息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_new);
        activity = this;
        initTitleBar();
        Intent intent = getIntent();
        userId = intent.getIntExtra("user_id", 0);
        // Fetched synchronously before any view setup; a null result shows a toast and returns,
        // leaving the views unbound, the pager without an adapter and collectionAdapter null.
        userProfile = RestApiManager.getUserProfile(userId);

        if (userProfile == null) {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.user_profile_unknown_user,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        inboxButton = (Button) findViewById(R.id.inbox_iv);
        portraitView = (ImageView) findViewById(R.id.user_profile_portrait);
        nameView = (TextView) findViewById(R.id.user_profile_name);
        locationView = (TextView) findViewById(R.id.user_profile_introduce_location);
        friendButton = (Button) findViewById(R.id.user_profile_friend_action);

        tab1Button = (TextView) findViewById(R.id.profile_action_1);
        tab2Button = (TextView) findViewById(R.id.profile_action_2);
        cursorView = (TextView) findViewById(R.id.profile_cursor);
        viewPager = (ViewPager) findViewById(R.id.profile_viewpager);

        taglineView = (TextView) findViewById(R.id.user_profile_tagLine);

        topLayout = (TopLinearLayout) findViewById(R.id.top_linearLayout);

        // Both calls use the view fields found above, so those lookups must come first.
        init_view(userProfile);
        initViewPager();
    }

    public static TextView col_more;
    /**
     * Pending update handshake: while this flag is true, onStart adds addnum to the comment count
     * of the collection whose id equals curColl.
     */
    public static boolean needNofication = false;
    public static int curColl = 0;
    public static int addnum = 0;

    @Override
    public void onStart() {
        super.onStart();
        // collectionAdapter is still null when onCreate returned early, which skips this block.
        if (needNofication && collectionAdapter != null) {
            Collections blogs = collectionAdapter.getCollectionsResponse();

            // Every entry whose id matches is changed; e.g. curColl 42 and addnum 2 turn a count
            // of 5 into 7.
            for (int i = 0; i < blogs.getBlogs().size(); i++) {
                if (curColl == blogs.getBlogs().get(i).getBasic_info().getId()) {
                    blogs.getBlogs()
                            .get(i)
                            .setComment_count(
                                    blogs.getBlogs().get(i).getComment_count()
                                            + addnum);
                }
            }
            collectionAdapter.notifyDataSetChanged();
            // Reset so the same increment is not added again on the next onStart.
            needNofication = false;
            addnum = 0;
            curColl = 0;
        }
    }

    /**
     * List adapter for the events page; the constructor starts the only fetch, and rows appear
     * only after it finishes.
     */
    class UserEventsAdapter extends BaseViewAdapter {

        private List<UserEventDetail> events;
        /**
         * Captured from the outer offset and pageSize when the adapter is built, so later changes
         * to those fields do not reach it.
         */
        private int page = offset, limit = pageSize;
        private GetUserEventsResponse response;
        private Context context;
        private ProfileListView1 listView;

        public UserEventsAdapter(Context context, ProfileListView1 listView,
                                 final int userId, final int type) {
            super();
            this.context = context;
            this.listView = listView;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Type 1 calls getUserEvent and type 2 calls getCommonEvent; any other type
                    // leaves response null.
                    if (type == 1) {
                        response = RestApiManager.getUserEvent(userId, page,
                                limit);
                    } else if (type == 2) {
                        response = RestApiManager.getCommonEvent(userId, page,
                                limit);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // A null response leaves events null, so getCount keeps returning 0 and the
                    // list stays empty.
                    if (response != null) {
                        events = response.getUser_events();
                    }
                    notifyDataSetChanged();
                    // Rows have just arrived, so the pager height is recomputed to fit them.
                    ViewUtil.setViewPagerHeight(viewPager);
                }
            }.execute();
        }

        @Override
        public int getCount() {
            // events is null until the background load returns, so the list reports no rows.
            if (events == null) {
                return 0;
            } else {
                return events.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (events == null) {
                return null;
            } else {
                return events.get(position);
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Recycled rows are reused; a new row is inflated without a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.profile_action_listview_item, null);
            }
            // Held final so the click listener below opens this row's event.
            final EventDetail eventDetail = events.get(position)
                    .getEvent_detail();
            ImageView logo = (ImageView) convertView
                    .findViewById(R.id.profile_userlogo);
            TextView userName = (TextView) convertView
                    .findViewById(R.id.profile_username);
            TextView desc = (TextView) convertView
                    .findViewById(R.id.profile_desc);
            TextView time = (TextView) convertView
                    .findViewById(R.id.profile_event_time);
            TextView location = (TextView) convertView
                    .findViewById(R.id.profile_event_location);
            // The organizer image value is turned into a URL by Utils.getPotriatURL before
            // loading.
            loadBitmap(logo,
                    Utils.getPotriatURL(eventDetail.getOrganizer().getImage()),
                    null);
            userName.setText(eventDetail.getOrganizer().getName());
            // The start time is shown with a 24-hour pattern down to the second.
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            time.setText(format
                    .format(eventDetail.getBasic_info().getStart_time()));
            desc.setText(eventDetail.getBasic_info().getTitle());
            // An event without a location shows empty text instead of the previous row's address.
            location.setText(eventDetail.getLocation() == null ? ""
                    : eventDetail.getLocation().getFormatted_address());
            // The listener is replaced on every bind, so a recycled row opens the event it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserProfileActivity.this,
                            EventDetailNewActivity.class);
                    // The event id is passed as a String extra.
                    intent.putExtra("eventId", eventDetail
                            .getBasic_info().getId() + "");
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    // 初始化ViewPager
    private void initViewPager() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView
                .getLayoutParams();
        // E.g. a 1080 px wide screen gives a 540 px cursor.
        cursorWidth = Screen.getScreenWidth(this) / 2;
        params.width = cursorWidth;
        cursorView.setLayoutParams(params);
        // With a zero offset, CursorPageListener's midOffset equals cursorWidth.
        cursorOffset = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout collectionsPage = (LinearLayout) inflater.inflate(
                R.layout.profile_listview, null);
        LinearLayout eventsPage = (LinearLayout) inflater.inflate(
                R.layout.profile_listview_1, null);
        // The list order sets the page indices that the tab clicks and the cursor use: collections
        // at 0, events at 1.
        List<View> views = new ArrayList<View>();
        views.add(collectionsPage);
        views.add(eventsPage);
        viewPager.setAdapter(new ProfilePagerAdapter(views));
        // Created after cursorWidth and cursorOffset are set, because the listener computes its
        // offsets once in its field initializers.
        viewPager.setOnPageChangeListener(new CursorPageListener());
        tab1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tab2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // Both layouts use the same list id; each lookup is scoped to its own inflated page.
        listView = (ProfileListView) collectionsPage.findViewById(R.id.profile_listview);
        secondListView = (ProfileListView1) eventsPage.findViewById(R.id.profile_listview);
        // Pull-to-refresh is off; "load more" opens the full CollectionActivity for this user
        // instead of fetching another page here.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                Intent intent = new Intent(activity, CollectionActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("name", userProfile.getBasic_info().getName());
                activity.startActivity(intent);
                // Resets the load-more footer right away, since nothing is loaded in this list.
                listView.stopLoadMore();
            }
        });
        // Both lists get the same top layout.
        listView.setTop_linearLayout(topLayout);
        secondListView.setTop_linearLayout(topLayout);
        ViewUtil.setListView1(listView);
        ViewUtil.setListView2(secondListView);
        collectionAdapter = new ProfileCollectionGridViewAdapterNew(this, listView, viewPager, BaseViewAdapter.getImageLoader(), "private", false, null, userId, 3);
        listView.setAdapter(collectionAdapter);
        listView.setHeaderDividersEnabled(true);
        // Type 1 selects the user's own events request.
        UserEventsAdapter eventsAdapter = new UserEventsAdapter(this, secondListView,
                userId, 1);
        secondListView.setAdapter(eventsAdapter);
        secondListView.setHeaderDividersEnabled(true);
        // Sizing waits 500 ms so the collections list has a chance to lay out first.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                ViewUtil.setViewPagerHeightAdd(listView,viewPager);
            }
        }, 500);
    }

    /**
     * Serves a fixed list of already inflated views; each page's key object is the view itself.
     */
    class ProfilePagerAdapter extends PagerAdapter {
        public List<View> views;

        public ProfilePagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        /**
         * Detaches the page view; the view stays in the list and is added again by
         * instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * Moves the tab cursor between slots with a translate animation and resizes the pager for the
     * selected list.
     */
    class CursorPageListener implements ViewPager.OnPageChangeListener {

        /**
         * With offset 0 and a width of 540, midOffset is 540 and endOffset is 1080, the x
         * positions of slots 1 and 2.
         */
        int midOffset = cursorOffset + cursorWidth + cursorOffset;
        int endOffset = midOffset + midOffset;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currentPage == 1) {
                        // E.g. going back from page 1 slides the cursor from x 540 to 0.
                        animation = new TranslateAnimation(midOffset, 0, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(endOffset, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(cursorOffset,
                                midOffset, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(endOffset,
                                midOffset, 0, 0);
                    }
                    break;
                case 2:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(cursorOffset,
                                endOffset, 0, 0);
                    } else if (currentPage == 1) {
                        animation = new TranslateAnimation(midOffset,
                                endOffset, 0, 0);
                    }
                    break;
            }
            // Stored so the next selection knows where the cursor starts.
            currentPage = position;
            // A TranslateAnimation does not move the view's layout position, so fillAfter keeps
            // the cursor drawn at the end slot.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            // The pager height follows the list on the selected page: collections on 0, events on
            // 1.
            if (currentPage == 0) {
                ViewUtil.setViewPagerHeightAdd(listView,viewPager);
            }
            else if(currentPage==1){
                ViewUtil.setViewPagerHeight(secondListView, viewPager);
            }
        }
    }

    ProfileCollectionGridViewAdapterNew collectionAdapter;

    @SuppressWarnings("deprecation")
    protected void init_view(final UserProfile profile) {
        if (profile.getBasic_info().getImage() != null) {
            String image = profile.getBasic_info().getImage();
            if (image != null && !image.isEmpty()) {
                // The check ignores case: a value containing "http" is used as a full URL,
                // otherwise it goes through Utils.getPotriatURL.
                image = (image.toLowerCase().contains("http")) ? image
                        : Utils.getPotriatURL(image);
                BaseViewAdapter.loadBitmap(portraitView, image, null);
            }
        }
        nameView.setText(profile.getBasic_info().getName());
        // A null city gets a fixed fallback text after the same label.
        String info = ((profile.getBasic_info().getCity() != null) ? "地址:"
                + profile.getBasic_info().getCity() : "地址:地球的某个地方");
        // Appends a space, the introduce label and the participated event count to the location
        // text.
        info += " " + getResources().getString(R.string.user_profile_introduce)
                + ":" + profile.getParticipated_event_count();
        locationView.setText(info);

        // For an existing friend the button only shows a gray label and gets no click listener.
        if (profile.isIs_friend()) {
            friendButton.setText(R.string.user_profile_is_friend);
            friendButton.setTextColor(getResources()
                    .getColor(R.color.light_gray));
        } else {
            // On the signed-in user's own profile, both the friend and inbox buttons are hidden.
            if (profile.getBasic_info().getId() == Profile.getUser().getId()) {
                friendButton.setVisibility(View.GONE);
                inboxButton.setVisibility(View.GONE);
            } else {
                friendButton.setText(R.string.user_profile_request_friend);
                // The tag carries the target user id, which the click reads back as a String.
                friendButton.setTag(profile.getBasic_info().getId());
                friendButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The request runs when tapped, and a toast reports whether requestFriend
                        // returned true.
                        if (RestApiManager.requestFriend(v.getTag().toString())) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.user_profile_request_success,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.user_profile_request_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        // Wired even when the button is hidden on the user's own profile.
        inboxButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the chat screen by an action string rather than by class.
                Intent intent = new Intent("com.obvotor.meetup.inbox."
                        + "InboxChatActivity");
                Bundle bundle = new Bundle();
                // An Inbox whose sender is this profile's user is passed under "message" as a
                // Serializable.
                Inbox inbox = new Inbox();
                User user = new User();
                user.setId(profile.getBasic_info().getId());
                user.setName(profile.getBasic_info().getName());
                inbox.setFrom(user);
                bundle.putSerializable("message", inbox);
                intent.putExtras(bundle);
                // Adds FLAG_ACTIVITY_NEW_TASK to the chat intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        // A null tagline leaves the view's layout text unchanged.
        if (profile.getBasic_info().getTagline() != null) {
            taglineView.setText(profile.getBasic_info().getTagline());
        }
    }

}
