/*
 * Builds a home screen fragment whose sections are filled by five background loads that exeTask
 * starts: a banner pager of recommended events with dot indicators and a timed auto-advance, up to
 * three collected tag tiles, an active event list that also decides whether the order entry shows,
 * a pager of splendid items, and a collection list with load-more paging. Each load is an
 * AsyncTask whose doInBackground calls RestApiManager and whose onPostExecute runs on the UI
 * thread and writes into views cached in onCreateView, so loads must start only after those
 * lookups. exeTask runs when the view is created and again whenever the fragment is unhidden. The
 * banner state in bannerItems, pageCount and currentPage is shared by the page listener, the
 * banner adapter, the dot clicks and the timer.
 */
package com.obvotor.meetup.event.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.adapter.HomePageCollectionAdapter;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.AllEventActivity;
import com.obvotor.meetup.event.activity.BillWebViewActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.EventTagDetailActivity;
import com.obvotor.meetup.event.activity.QuickShareActivity;
import com.obvotor.meetup.event.activity.RecommendedEventActivity;
import com.obvotor.meetup.event.activity.TwitterListActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.event.adapter.SimpleEventAdapter10;
import com.obvotor.meetup.event.adapter.TwitterPagerAdapter;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.CollectEventTag;
import com.obvotor.meetup.model.FindEvent;
import com.obvotor.meetup.model.GetEventsNotificationResponse;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.view.RoundImageView;
import com.obvotor.meetup.util.view.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

public class PrivateFragment extends Fragment {

    /**
     * One inflated page per banner event, in the order the server returned them; showBanner
     * replaces this list on each non-empty load.
     */
    private List<LinearLayout> bannerItems;
    private ViewPager bannerPager, findSplendidPager;
    private LinearLayout bannerCircle;
    private Context context;
    /**
     * Static, so the selected banner index and the page count are shared by every instance of this
     * fragment and outlive a recreated view; onPageSelected writes currentPage and the timer reads
     * it to choose the next page.
     */
    private static int currentPage = 0;
    /**
     * Set only from a non-empty event list in showBanner, so once the timer runs it is at least 1
     * and the timer's modulo never divides by zero.
     */
    private static int pageCount = 0;
    private static String TAG = "PrivateFragment";

    private RelativeLayout myOrderLayout;
    private RelativeLayout findSplendidLayout;
    private ListView eventListView;

    LinearLayout collectionLayout;
    XListView collectionListView;

    private TextView inviteTextView;
    private ListView inviteListView;
    private SimpleEventAdapter10 eventAdapter;
    private ListView recommEventListView;
    private LinearLayout tjEventLayout;
    private LinearLayout allEventLayout;
    private LinearLayout recommLayout;
    private LinearLayout collectTagsLayout;
    private TextView collectTagName1;
    private TextView collectTagName2;
    private TextView collectTagName3;
    private RelativeLayout collectTag1Layout;
    private RelativeLayout collectTag2Layout;
    private RelativeLayout collectTag3Layout;

    /**
     * view3 and view4 are separators shown or hidden together with the second and third tag tiles
     * in loadCollectTags.
     */
    private View view1;
    private View view2;
    private View view3;
    private View view4;


    private RoundImageView collectImage1;
    private RoundImageView collectImage2;
    private RoundImageView collectImage3;

    /**
     * The timer fires on its own background thread, so its task posts through handler to change
     * the pager on the UI thread; onDestroyView cancels the timer and clears the handler queue.
     */
    private Timer bannerTimer;
    private TimerTask bannerTimerTask;
    private Handler handler = new Handler();

    /**
     * One field per load, so the next call of the matching load method can cancel a task still
     * running from the previous exeTask before it starts a new one.
     */
    private AsyncTask<Void, Void, GetEventsNotificationResponse> recomTask;
    private AsyncTask<Void, Void, GetEventsNotificationResponse> activeEventTask;
    private AsyncTask<Void, Void, FindEvent> findEventTask;
    private AsyncTask<Void, Void, FindEvent> findSplendidTask;
    private AsyncTask<Void, Void, List<CollectEventTag>> collectTagTask;

    /**
     * Fallback for the camera result: onActivityResult uses it when the returned intent carries no
     * data URI.
     */
    private Uri photoUri;
    
    /**
     * Keeps the dots in step with the pager: on each page change the dot at the selected index
     * gets the selected drawable and every other dot the unselected one, then the index is stored
     * in currentPage so the timer advances from the page the user landed on. For example, with
     * pageCount 3 and page 1 selected, dots 0 and 2 become unselected and dot 1 selected.
     */
    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // Loops to pageCount rather than the child count of bannerCircle, relying on
            // showBanner having built exactly pageCount dots.
            for (int j = 0; j < pageCount; j++) {
                if (i == j) {
                    bannerCircle.getChildAt(j).setBackgroundResource(R.drawable.private_viewpager_selected);
                } else {
                    bannerCircle.getChildAt(j).setBackgroundResource(R.drawable.private_viewpager_unselected);
                }
            }
            currentPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the analytics call in onResume so the session for this screen is closed
        // while the fragment is paused.
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    /**
     * Stops the banner auto-advance before the views go away: the timer is cancelled and dropped,
     * and removeCallbacksAndMessages(null) discards any page change already posted that would
     * otherwise touch bannerPager after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        bannerTimerTask = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Inflates the layout, caches every view the loaders write into, wires the click targets that
     * open other screens and only then starts the loads, because each onPostExecute dereferences
     * these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        View root = inflater.inflate(R.layout.private_grid_new, container, false);
        bannerPager = (ViewPager) root.findViewById(R.id.viewPager);
        findSplendidPager = (ViewPager) root.findViewById(R.id.find_splendid_viewPager);
        bannerCircle = (LinearLayout) root.findViewById(R.id.viewPager_circle);
        myOrderLayout = (RelativeLayout) root.findViewById(R.id.my_order);
        findSplendidLayout = (RelativeLayout) root.findViewById(R.id.rl_find_splendid);
        eventListView = (ListView) root.findViewById(R.id.event_listview);
        inviteTextView = (TextView) root.findViewById(R.id.invite_tv);
        inviteListView = (ListView) root.findViewById(R.id.invite_listview);

        collectionListView = (XListView) root.findViewById(R.id.lv_collection);
        
        collectionLayout = (LinearLayout) root.findViewById(R.id.ll_collection);

        tjEventLayout = (LinearLayout) root.findViewById(R.id.tj_event_ll);
        allEventLayout = (LinearLayout) root.findViewById(R.id.all_event_ll);
        recommLayout = (LinearLayout) root.findViewById(R.id.recomm_ll);
        recommEventListView = (ListView) root.findViewById(R.id.recomm_event_listview);
        myOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyBill();
            }
        });
        findSplendidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTwitterList();
            }
        });

        // Both entries open their list screens through the cached activity context, with no
        // extras.
        tjEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, RecommendedEventActivity.class);
                context.startActivity(i);
            }
        });
        allEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AllEventActivity.class);
                context.startActivity(i);
            }
        });

        collectTagsLayout = (LinearLayout) root.findViewById(R.id.collect_tags);

        collectTag1Layout = (RelativeLayout) root.findViewById(R.id.collect_tag1);
        collectTag2Layout = (RelativeLayout) root.findViewById(R.id.collect_tag2);
        collectTag3Layout = (RelativeLayout) root.findViewById(R.id.collect_tag3);

        collectTagName1 = (TextView) root.findViewById(R.id.collect_tag_name1);
        collectTagName2 = (TextView) root.findViewById(R.id.collect_tag_name2);
        collectTagName3 = (TextView) root.findViewById(R.id.collect_tag_name3);

        collectImage1 = (RoundImageView) root.findViewById(R.id.collect_iv1);
        collectImage2 = (RoundImageView) root.findViewById(R.id.collect_iv2);
        collectImage3 = (RoundImageView) root.findViewById(R.id.collect_iv3);

        view1 = root.findViewById(R.id.view1);
        view2 = root.findViewById(R.id.view2);
        view3 = root.findViewById(R.id.view3);
        view4 = root.findViewById(R.id.view4);

        // Runs last so that no task can finish before every field it touches has been assigned.
        exeTask();

        return root;
    }

    /**
     * Starts the five loads in call order; each loader cancels its own earlier task first, so
     * calling this again, as onHiddenChanged does, restarts the loads instead of stacking
     * duplicates. Each result is applied by its own onPostExecute, so no section waits on another.
     */
    public void exeTask() {
        loadRecomEvent();
        loadCollectTags();
        loadActiveEvent();
        loadFindSplendid();
        loadFindEvent();
    }

    /**
     * Fetches the collected tags and fills up to three fixed tiles from the first three entries;
     * the whole row hides on a null or empty list, and tiles past the list size hide along with
     * their separators. Each shown tile opens the tag detail screen with that tag's id and name.
     * For example, a list of two shows tiles 1 and 2 and view3, and hides tile 3 and view4.
     */
    private void loadCollectTags() {
        // cancel(true) interrupts the running request and makes AsyncTask call onCancelled instead
        // of onPostExecute, so an older result cannot overwrite a newer one.
        if (collectTagTask != null) {
            collectTagTask.cancel(true);
            collectTagTask = null;
        }

        collectTagTask = new AsyncTask<Void, Void, List<CollectEventTag>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<CollectEventTag> doInBackground(Void... params) {
                return RestApiManager.getCollectTag();
            }

            @Override
            protected void onPostExecute(List<CollectEventTag> result) {
                // Both null and empty hide the whole tag row and return before any tile is
                // touched.
                if (result == null || result.size() < 1) {
                    collectTagsLayout.setVisibility(View.GONE);
                    return;
                }
                int size = result.size();
                super.onPostExecute(result);
                collectTagsLayout.setVisibility(View.VISIBLE);
                // Tiles are filled from the third down to the first; the branches are independent,
                // so this order only decides which index is read first.
                if (size >= 3) {
                    final CollectEventTag tag = result.get(2);
                    collectTag3Layout.setVisibility(View.VISIBLE);
                    // With a third tag, view4 is INVISIBLE and keeps its space; with fewer tags it
                    // is GONE and collapses.
                    view4.setVisibility(View.INVISIBLE);
                    // tag is final and scoped to this branch, so each tile's listener keeps
                    // opening its own tag after this method returns.
                    collectTag3Layout.setOnClickListener((v) -> {
                        Intent intent = new Intent(context, EventTagDetailActivity.class);
                        intent.putExtra("tagId", tag.getId());
                        intent.putExtra("name", tag.getName());
                        context.startActivity(intent);
                    });

                    BaseViewAdapter.loadResId(collectImage3, tag.getUrl(), R.drawable.a1);

                    collectTagName3.setText(tag.getName());
                } else {
                    collectTag3Layout.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                }

                if (size >= 2) {
                    final CollectEventTag tag = result.get(1);
                    collectTag2Layout.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    collectTag2Layout.setOnClickListener((v) -> {
                        Intent intent = new Intent(context, EventTagDetailActivity.class);
                        intent.putExtra("tagId", tag.getId());
                        intent.putExtra("name", tag.getName());
                        context.startActivity(intent);
                    });

                    BaseViewAdapter.loadResId(collectImage2, tag.getUrl(), R.drawable.a1);

                    collectTagName2.setText(tag.getName());
                } else {
                    collectTag2Layout.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                }

                if (size >= 1) {
                    final CollectEventTag tag = result.get(0);
                    collectTag1Layout.setVisibility(View.VISIBLE);
                    collectTag1Layout.setOnClickListener((v) -> {
                        Intent intent = new Intent(context, EventTagDetailActivity.class);
                        intent.putExtra("tagId", tag.getId());
                        intent.putExtra("name", tag.getName());
                        context.startActivity(intent);
                    });
                    BaseViewAdapter.loadResId(collectImage1, tag.getUrl(), R.drawable.a1);
                    collectTagName1.setText(tag.getName());
                } else {
                    collectTag1Layout.setVisibility(View.GONE);
                }

            }

        };
        collectTagTask.execute();
    }


    /**
     * Uses the splendid request only to decide whether the collection section appears: a null
     * result or null twitter list hides it, otherwise a new HomePageCollectionAdapter is attached
     * that pages on its own. The fetched contents are not passed to the adapter.
     */
    private void loadFindEvent() {
        if (findEventTask != null) {
            findEventTask.cancel(true);
        }

        findEventTask = new AsyncTask<Void, Void, FindEvent>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected FindEvent doInBackground(Void... params) {
                return RestApiManager.getFindSplendid();
            }

            @Override
            protected void onPostExecute(FindEvent result) {
                if (result == null || result.getTwitters() == null) {
                    collectionLayout.setVisibility(View.GONE);
                } else {
                    collectionLayout.setVisibility(View.VISIBLE);

                    HomePageCollectionAdapter adapter = new HomePageCollectionAdapter(getActivity(), collectionListView, "public", null, 0, 1, 10);
                    // Load-more is on and pull-to-refresh off, so onLoadMore is the only listener
                    // callback that does anything.
                    collectionListView.setPullLoadEnable(true);
                    collectionListView.setPullRefreshEnable(false);
                    collectionListView.setXListViewListener(new XListView.IXListViewListener() {
                        @Override
                        public void onRefresh() {
                        }

                        @Override
                        public void onLoadMore() {
                            // Captures the adapter built in this run, so each load-more goes to
                            // the adapter that is currently attached.
                            adapter.loadMore();
                        }
                    });
                    collectionListView.setAdapter(adapter);
                }
            }

        };
        findEventTask.execute();
    }

    /**
     * Fetches the splendid data and shows it in a side-scrolling pager; a null result or null
     * twitter list leaves the pager as it was, without hiding it.
     */
    private void loadFindSplendid() {
        if (findSplendidTask != null) {
            findSplendidTask.cancel(true);
            findSplendidTask = null;
        }

        findSplendidTask = new AsyncTask<Void, Void, FindEvent>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected FindEvent doInBackground(Void... params) {
                return RestApiManager.getFindSplendid();
            }

            @Override
            protected void onPostExecute(FindEvent result) {
                if (result == null) {
                    return;
                }
                if (result != null && result.getTwitters() != null) {
                    TwitterPagerAdapter twitterPagerAdapter = new TwitterPagerAdapter(context, result);

                    // The 20dp page margin is converted to pixels for the screen density, and an
                    // offscreen limit of 2 keeps up to two pages on each side of the current one
                    // created.
                    findSplendidPager.setPageMargin(Screen.dip2px(context, 20));
                    findSplendidPager.setOffscreenPageLimit(2);
                    findSplendidPager.setAdapter(twitterPagerAdapter);
                }

            }

        };
        findSplendidTask.execute();
    }

    /**
     * Fetches recommended events for the banner; a null result leaves the banner as it was, while
     * an empty event list hides it inside showBanner.
     */
    private void loadRecomEvent() {
        if (recomTask != null) {
            recomTask.cancel(true);
            recomTask = null;
        }

        recomTask = new AsyncTask<Void, Void, GetEventsNotificationResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected GetEventsNotificationResponse doInBackground(Void... params) {

                return RestApiManager.getRecomEvent();
            }

            @Override
            protected void onPostExecute(GetEventsNotificationResponse result) {
                if (result == null) {
                    return;
                }
                showBanner(result);

            }

        };
        recomTask.execute();
    }

    /**
     * Fetches the user's active events into eventListView and uses the response count to show or
     * hide the order entry. A null result or null event list returns before either step, keeping
     * the adapter and visibility from an earlier load.
     */
    private void loadActiveEvent() {
        if (activeEventTask != null) {
            activeEventTask.cancel(true);
            activeEventTask = null;
        }

        activeEventTask = new AsyncTask<Void, Void, GetEventsNotificationResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected GetEventsNotificationResponse doInBackground(Void... params) {

                return RestApiManager.getActiveEvent();
            }

            @Override
            protected void onPostExecute(GetEventsNotificationResponse result) {
                if (result == null || result.getUser_events() == null) {
                    return;
                }
                super.onPostExecute(result);
                eventAdapter = new SimpleEventAdapter10(context, result.getUser_events());
                eventListView.setAdapter(eventAdapter);
                // Called after setAdapter so the height helper works on the new adapter's rows.
                ViewUtil.setListViewHeightBasedOnChildren(eventListView, 0);
                // A zero count hides the order entry, and a later non-zero count shows it again.
                if (result.getCount() == 0)
                    myOrderLayout.setVisibility(View.GONE);
                else
                    myOrderLayout.setVisibility(View.VISIBLE);

            }

        };
        activeEventTask.execute();
    }

    /**
     * Builds one page and one dot per event, or hides both the pager and the dot strip when there
     * are none. Each page shows the first introduction image, prefixed with
     * Constant.IMAGE_SERVICE_URL, and carries its index as a tag that onBannerClick uses to find
     * the event; pages without images stay blank. The dots are rebuilt on every call and carry
     * their index for onCircleClick.
     */
    private void showBanner(GetEventsNotificationResponse gen) {
        if (gen == null || gen.getUser_events() == null || gen.getUser_events().size() == 0) {
            bannerPager.setVisibility(View.GONE);
            bannerCircle.setVisibility(View.GONE);
            return;
        }

        bannerPager.setVisibility(View.VISIBLE);
        bannerCircle.setVisibility(View.VISIBLE);
        pageCount = gen.getUser_events().size();
        bannerItems = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            // Inflated with a null parent because the adapter adds each page to the pager in
            // instantiateItem.
            LinearLayout pagerItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.private_pager_item, null);
            ImageView eventImg = (ImageView) pagerItem.findViewById(R.id.event_image);
            List<String> images = gen.getUser_events().get(i).getEvent_detail().getIntroduction_images();
            String path;
            if (images != null && images.size() > 0) {
                path = Constant.IMAGE_SERVICE_URL + images.get(0);
                com.obvotor.meetup.event.adapter.BaseViewAdapter.getImageLoader().displayImage(path, eventImg);
            }
            bannerItems.add(pagerItem);
            pagerItem.setTag(i);
            // The lambda captures gen, so a click resolves its event from the response that built
            // this page, not from a later load.
            pagerItem.setOnClickListener((v) -> onBannerClick(gen, v));
        }
        bannerCircle.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View circleItem = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Screen.dip2px(context, 8), Screen.dip2px(context, 8));
            // These margins are raw pixels, unlike the 8dp size converted by Screen.dip2px.
            params.leftMargin = 10;
            params.rightMargin = 10;
            circleItem.setLayoutParams(params);
            // Highlights the dot at currentPage, the page the listener last recorded, so a reload
            // keeps the highlight on the page in view.
            if (i == currentPage) {
                circleItem.setBackgroundResource(R.drawable.private_viewpager_selected);
            } else {
                circleItem.setBackgroundResource(R.drawable.private_viewpager_unselected);
            }
            bannerCircle.addView(circleItem);
            circleItem.setTag(i);
            circleItem.setOnClickListener((v) -> {
                onCircleClick(v);
            });
        }
        // The adapter, the page listener and the timer are set up only on the first call that
        // finds events. Later calls replace bannerItems and the dots, and the existing adapter
        // is notified and reads the list through bannerItems.
        if (bannerPager.getAdapter() == null) {
            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View v, Object o) {
                    // Pages are the views themselves, so instantiateItem returns the view and an
                    // identity check matches it.
                    return v == o;
                }

                @Override
                public int getCount() {
                    return bannerItems.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes the pager destroy and re-create every shown page on
                    // notifyDataSetChanged, which is needed because the old page views are not in
                    // the new bannerItems list.
                    return POSITION_NONE;
                }

                @Override
                public Object instantiateItem(ViewGroup view, int position) {
                    view.addView(bannerItems.get(position));
                    return bannerItems.get(position);
                }
            };
            bannerPager.setAdapter(adapter);
            bannerPager.addOnPageChangeListener(bannerPageListener);
            // currentPage is reset directly instead of relying on the listener to report page 0.
            bannerPager.setCurrentItem(0);
            currentPage = 0;

            startBannerTimer();
        } else {
            bannerPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Maps the clicked page back to its event through the index tag, logs a banner click with the
     * event id to analytics, and opens the event detail screen with the id as a string extra.
     */
    private void onBannerClick(GetEventsNotificationResponse gen, View v) {
        UserEventDetail eventDetail = gen.getUser_events().get((Integer) v.getTag());
        int eventId = eventDetail.getEvent_detail().getBasic_info().getId();

        // Capacity 1 since only the event id is sent; the trailing 1 is the numeric value recorded
        // with the event.
        Map<String, String> map = new HashMap<>(1);
        map.put("eventId", "" + eventId);
        MobclickAgent.onEventValue(getActivity(), "home_banner_click", map, 1);
        Intent i = new Intent(getActivity(), EventDetailNewActivity.class);
        i.putExtra("eventId", "" + eventId);
        context.startActivity(i);

    }

    /**
     * Jumps the pager to the dot's index; the page listener then updates the dots and currentPage.
     */
    private void onCircleClick(View v) {
        int position = (Integer) v.getTag();
        bannerPager.setCurrentItem(position);
    }

    /**
     * Replaces any running auto-advance with one that moves to the next banner page every 3000 ms
     * after a first 3000 ms delay, wrapping with modulo pageCount: with 4 pages and currentPage 3
     * the next page is (3 + 1) % 4 = 0. A cancelled Timer cannot be scheduled again, so a new
     * Timer and TimerTask are made each time.
     */
    private void startBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        if (bannerTimerTask != null) {
            bannerTimerTask.cancel();
            bannerTimerTask = null;
        }
        bannerTimer = new Timer();
        bannerTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, so the page change is posted to
                // handler, which is bound to the thread that built the fragment.
                handler.post(() -> {
                    bannerPager.setCurrentItem((currentPage + 1) % pageCount);
                });
            }
        };
        bannerTimer.schedule(bannerTimerTask, 3000, 3000);
    }


    /**
     * Logs in to the bill service and opens the bill web page only when billLogin returns true; on
     * false nothing is shown.
     */
    private void openMyBill() {
        String token = Profile.getUser().getToken();
        String client = "android";
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 of token, client, timestamp and a fixed suffix joined in that order;
        // the client and the same timestamp go into BillLogin beside it, so the request carries
        // every input of the hash except the suffix.
        String sign = MD5Utils.md5(token + client + timestamp + "YOUR_SIGN_SALT");
        BillLogin param = new BillLogin(token, client, timestamp, sign);
        if(RestApiManager.billLogin(param)){
            Intent intent = new Intent(getActivity(), BillWebViewActivity.class);
            intent.putExtra("webview_url", Constant.MYTICKET_URL);
            intent.putExtra("webview_name", getResources().getString(R.string.my_bill));
            getActivity().startActivity(intent);
        }

    }

    private void openTwitterList(){
        Intent intent = new Intent(getActivity(), TwitterListActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Handles two results. Request 0 is a photo: the URI comes from the returned intent's data,
     * else from the photoUri field, and is resolved to a file path that is passed to
     * QuickShareActivity, while a failed lookup logs and shows a toast instead. Request 200 takes
     * the first entry of the all_path string array extra and shows it in a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // 拍摄成功
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // This local shadows the photoUri field; this.photoUri below refers to the field.
            Uri photoUri = null;
            if (intent != null && intent.getData() != null)
                photoUri = intent.getData();
            if (photoUri == null && this.photoUri != null) {
                photoUri = this.photoUri;
            }
            String path;
            // Any exception from the lookup, such as the one getColumnIndexOrThrow raises for a
            // missing column, ends here.
            try {
                path = getImagePath(photoUri);
            } catch (Exception e) {
                Log.v("Quick Share", e.getStackTrace().toString());
                Toast.makeText(getActivity().getApplicationContext(), "拍照失败，请重试！", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent finalIntent = new Intent(getActivity(), QuickShareActivity.class);
            finalIntent.putExtra("photo", path);
            startActivity(finalIntent);
        }
        else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            String[] all_path = intent.getStringArrayExtra("all_path");
            ArrayList<String> list = new ArrayList<String>();
            list.add(all_path[0]);
            Toast.makeText(getActivity().getApplicationContext(), list.get(0), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the file path for a media URI by querying the content resolver for the DATA column and
     * reading it from the first row. The cursor is closed in finally on every path, including when
     * reading throws.
     */
    private String getImagePath(Uri uri)
    {
        String[] imgs = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, imgs, null, null, null);
        try {
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(idx);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called when the fragment is shown or hidden without being recreated; on becoming visible it
     * logs an appearance event and reruns every load, so all sections refresh each time it is
     * shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MobclickAgent.onEventValue(context, "home_twitter_appear", null, 1);
            exeTask();
        }
    }


}
