/*
 * Lets a user invite people to an event on a two-page ViewPager: page 0 picks one of three share
 * platforms, and page 1 is a scrolling grid of contacts to tick. onCreate reads the event and
 * friend ids from the intent, builds the header and both pages, then wires the confirm button,
 * which branches on the current page. On page 1 it gathers the checked contacts and calls
 * RestApiManager.inviteFriend, closing the screen on success. On page 0 it shares the event
 * through ShareSDK to the chosen platform. A cursor under the tabs slides on page changes, and
 * ticks are stored as checked flags on the contacts themselves.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.InviteFriendsViewAdapter;
import com.obvotor.meetup.model.UserProfile;
import com.obvotor.meetup.model.shortEventDetail;
import com.obvotor.meetup.util.Screen;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class InviteFriendsActivity extends Activity {
    private static String TAG = "InviteFriendsActivity";
    private TextView tabTitle1;
    private TextView tabTitle2;
    private TextView cursorView;
    // viewPager切换控制光标
    private int cursorOffset;
    private int cursorWidth;
    private int currentPage;
    private ViewPager viewPager;
    private Button confirmButton;
    private StaggeredGridView friendsGrid;

    /**
     * Static, so it is shared by every instance of this activity; it is filled in
     * createFriendsView and read by the confirm handler.
     */
    private static List<UserProfile> contacts;
    private HashSet<Integer> selectedIds = new HashSet<Integer>();
    private int spareCount = 0;
    private List<Integer> friendIds; // 邀请两种：1。邀请好友 2.通过新浪等渠道进行分享
    private shortEventDetail eventDetail;

    /**
     * Chosen share platform: 0 until a row is tapped, then 1 for WeChat, 2 for QQ or 3 for Weibo.
     * While it is 0, confirm on the share page does nothing.
     */
    private int shareChannel = 0;
    /**
     * These are refilled from eventDetail in buildShareParams; when eventDetail is null they keep
     * their earlier values, which start as null.
     */
    String shareTitle;
    String shareText;
    String shareUrl;
    String shareImageUrl;
    //分享到各平台
    private Platform platform;

    // 生成邀请好友界面
    private View createFriendsView() {
        LayoutInflater inf = LayoutInflater.from(InviteFriendsActivity.this);
        View friendsInvitation = inf.inflate(R.layout.invite_hl_friend, null);
        friendsGrid = (StaggeredGridView) friendsInvitation.findViewById(R.id.invite_friends_grid_view);
        List<Integer> preselectedIds = new ArrayList<>();
        preselectedIds.add(-1);
        // 生成好友网格列表
        final InviteFriendsViewAdapter adapter = new InviteFriendsViewAdapter(friendsGrid.getContext(), preselectedIds);

        // Taken from the same accessor the select listener uses to set checked flags; confirm
        // reads the flags through this reference.
        contacts = InviteFriendsViewAdapter.getContactsList().getContacts();

        friendsGrid.setAdapter(adapter);
        friendsGrid.setOnItemClickListener(new FriendSelectListener());
        friendsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean loading = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Runs on every scroll callback with the current visible window, e.g. items 10 to
                // 17 for firstVisibleItem 10 and visibleItemCount 8.
                adapter.recycle(firstVisibleItem, visibleItemCount);

                // Fires once the last visible item reaches the end: with firstVisibleItem 10,
                // visibleItemCount 8 and totalItemCount 18, 10 + 8 >= 18 starts a load.
                if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    loadMore(firstVisibleItem, visibleItemCount);
                }

                //判断是否到达底部和加载listview        
            }

            private void loadMore(int firstVisibleItem, int visibleItemCount) {
                // The grid is told to redraw only when load reports a change; the loading flag is
                // reset afterwards either way.
                if (adapter.load(firstVisibleItem, visibleItemCount)) {
                    adapter.notifyDataSetChanged();
                }
                loading = false;
            }
        });

        return friendsInvitation;

    }


    /**
     * Each of the three rows stores its own channel number and shows the selected image only on
     * itself, so together they act like one radio group.
     */
    private View createShareView() {

        LayoutInflater inf = LayoutInflater.from(InviteFriendsActivity.this);
        View shareView = inf.inflate(R.layout.invite_sjq, null);

        final View wechatRel = shareView.findViewById(R.id.wechat_rel);
        final View qqRel = shareView.findViewById(R.id.qq_rel);
        final View sinaRel = shareView.findViewById(R.id.weibo_rel);

        final ImageView wechatIv = (ImageView) shareView.findViewById(R.id.wechat_iv);
        final ImageView qqIv = (ImageView) shareView.findViewById(R.id.qq_iv);
        final ImageView sinaIv = (ImageView) shareView.findViewById(R.id.weibo_iv);
        wechatRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareChannel = 1;
                wechatIv.setImageResource(R.drawable.category_selected);
                qqIv.setImageResource(R.drawable.category_unselected);
                sinaIv.setImageResource(R.drawable.category_unselected);
            }
        });
        qqRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareChannel = 2;
                wechatIv.setImageResource(R.drawable.category_unselected);
                qqIv.setImageResource(R.drawable.category_selected);
                sinaIv.setImageResource(R.drawable.category_unselected);
            }
        });
        sinaRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareChannel = 3;
                wechatIv.setImageResource(R.drawable.category_unselected);
                qqIv.setImageResource(R.drawable.category_unselected);
                sinaIv.setImageResource(R.drawable.category_selected);
            }
        });

        return shareView;

    }

    private void initViewPager() {
        RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) cursorView
                .getLayoutParams();
        // There are two tabs, so the cursor spans half the screen width, e.g. 540 px on a 1080 px
        // screen.
        cursorWidth = Screen.getScreenWidth(this) / 2;
        cursorParams.width = cursorWidth;
        cursorView.setLayoutParams(cursorParams);
        cursorOffset = 0;

        // Page order matters: the share view is page 0 and the friends grid is page 1, which the
        // confirm handler and the tab clicks rely on. createFriendsView also fills contacts.
        View shareView = createShareView();
        View friendsView = createFriendsView();
        // 装载进viewPager
        List<View> array = new ArrayList<View>();
        array.add(shareView);
        array.add(friendsView);
        viewPager.setAdapter(new ViewListPagerAdapter(array));
        viewPager.setCurrentItem(0);
        // 切换光标移动回调函数
        viewPager.setOnPageChangeListener(new CursorSlideListener());

        tabTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        tabTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    private void initHeader() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        TextView headTextView = (TextView) findViewById(R.id.head);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headTextView.setText("邀请好友");
    }


    // 滑动切换viewPager
    class CursorSlideListener implements ViewPager.OnPageChangeListener {
        /**
         * With cursorOffset 0 and cursorWidth 540, one is 540 and two is 1080, the x offsets of
         * the second and third tab slots.
         */
        int one = cursorOffset * 2 + cursorWidth;// 平移一页距离
        int two = one * 2;// 平移两页距离

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int selectedInt) {
            Animation animation = null;
            switch (selectedInt) {
                case 0:
                    if (currentPage == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(cursorOffset, one, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 2:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(cursorOffset, two, 0, 0);
                    } else if (currentPage == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }
            // Updated after the switch so that each animation starts from the position of the
            // previously selected page.
            currentPage = selectedInt;
            // TranslateAnimation does not move the view's layout, so fillAfter keeps the cursor
            // drawn at the end position.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
        }
    }

    // viewPager适配器
    class ViewListPagerAdapter extends PagerAdapter {
        public List<View> views;

        public ViewListPagerAdapter(List<View> pages) {
            views = pages;
        }

        /**
         * Pages live in the list and are reused; the pager only removes and re-adds them, so no
         * page is inflated twice.
         */
        @Override
        public void destroyItem(View container, int position,
                                Object object) {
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
            // The page view itself serves as the key object, which is why isViewFromObject
            // compares by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state,
                                 ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means this adapter keeps no saved state of its own.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    // 好友网格选择监听
    class FriendSelectListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selection lives in the image's tag: null or 0 means unticked and 1 means ticked.
            // Each click flips it and writes the same state to the contact at that position.
            ImageView selImage = (ImageView) view.findViewById(R.id.friendSelImage);

            if (selImage.getTag() != null && (int) selImage.getTag() != 0) {
                // 已选中，设置未选中
                selImage.setImageResource(R.drawable.category_unselected);
                // 改变选择标志
                selImage.setTag(0);
                InviteFriendsViewAdapter.getContactsList().getContacts().get(position).setChecked(false);
            } else {
                // 未选中，设置选中
                selImage.setImageResource(R.drawable.category_selected);
                // 改变选择标志
                selImage.setTag(1);
                InviteFriendsViewAdapter.getContactsList().getContacts().get(position).setChecked(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // friendIds comes from the friend_list extra; eventDetail supplies the event id for
        // invites and the content for sharing.
        friendIds = intent.getIntegerArrayListExtra("friend_list");
        eventDetail = (shortEventDetail)intent.getSerializableExtra("detail");
        setContentView(R.layout.invite_friends);

        // initHeader looks up the back button and title, so it must follow setContentView.
        initHeader();

        tabTitle1 = (TextView) findViewById(R.id.viewPager_title_1);
        tabTitle2 = (TextView) findViewById(R.id.viewPager_title_2);
        cursorView = (TextView) findViewById(R.id.profile_cursor);
        // 加载pageView切换
        viewPager = (ViewPager) findViewById(R.id.friend_viewpager);

        // Needs tabTitle1, tabTitle2, cursorView and viewPager found above, since it sizes the
        // cursor and attaches the tab click listeners.
        initViewPager();
        // 处理确定按钮
        confirmButton = (Button) findViewById(R.id.invite_friends_confirm);

        // Both lists are created once and captured by the listener. They are cleared at the start
        // of each invite confirm.
        final List<Integer> inviteIds = new ArrayList<Integer>();
        final ArrayList<String> inviteNames = new ArrayList<String>();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断当前页
                int currentPage = viewPager.getCurrentItem();
                // The page is read straight from the pager; this local shadows the field of the
                // same name kept by CursorSlideListener.
                if (currentPage == 1) {

                    inviteIds.clear();
                    inviteNames.clear();
                    // Only checked contacts are collected, and inviteIds and inviteNames stay
                    // index-aligned. With none checked, the invite call gets an empty list.
                    if(contacts.size() != 0) {
                        for (UserProfile contact : contacts) {
                            if (contact.isChecked()) {
                                inviteIds.add(contact.getBasic_info().getId());
                                inviteNames.add(contact.getBasic_info().getName());
                            }
                        }
                    }
                    // On a true result the user sees a success toast and the screen closes;
                    // otherwise a failure toast appears and the screen stays open for another try.
                    if (RestApiManager.inviteFriend(eventDetail.getEvent_id(), inviteIds)) {
                        Toast.makeText(InviteFriendsActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(InviteFriendsActivity.this, "邀请失败", Toast.LENGTH_SHORT).show();
                    }
                } else if(currentPage == 0){
                    // The platform comes from shareChannel, which the rows on the share page set.
                    if(shareChannel == 1){
                        shareTo(Wechat.NAME);
                    } else if(shareChannel == 2){
                        shareTo(QQ.NAME);
                    } else if(shareChannel == 3){
                        shareTo(SinaWeibo.NAME);
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //配置分享参数
    private Platform.ShareParams buildShareParams(String name){
        Platform.ShareParams sp =  new Platform.ShareParams();

        // The site set here survives only for WeChat and Weibo, because the QQ branch starts over
        // with a fresh params object.
        sp.setSite("呼啦圈");
        // 设置分享相关参数
        if (eventDetail != null) {
            shareTitle = eventDetail.getTitle();
            shareText = eventDetail.getContent();
            shareUrl = eventDetail.getUrl();
            shareImageUrl = eventDetail.getImageUrl();
        }

        if(name.equals(Wechat.NAME)){
            sp.setShareType(4);
            sp.setTitle(shareTitle);
            sp.setText(shareText);
            sp.setImagePath(shareImageUrl);
            sp.setUrl(shareUrl);

        }else if(name.equals(QQ.NAME)){
            // A fresh object here drops the site set above; QQ receives a title, a title link, the
            // text and an image URL.
            sp = new Platform.ShareParams();
            sp.setTitle(shareTitle);
            sp.setTitleUrl(shareUrl);
            sp.setText(shareText);
            sp.setImageUrl(shareImageUrl);
        }else if(name.equals(SinaWeibo.NAME)){
            // Weibo receives only the text, the site and an image URL, with no title or link.
            sp.setText(shareText);
            sp.setSite("呼啦圈");
            sp.setImageUrl(shareImageUrl);
        }

        return sp;
    }
    // 分享到指定平台
    private void shareTo(String name) {
        // The platform field is replaced on each share, and the listener below is set on it before
        // share is called.
        platform = ShareSDK.getPlatform(name);
        Platform.ShareParams params = buildShareParams(name);
        //分享后的回调
        platform.setPlatformActionListener(new PlatformActionListener()  {
            @Override
            public void onError(Platform platform, int action, Throwable throwable)  {
                Log.i("error","---error="+throwable.getLocalizedMessage());
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)  {

            }
            @Override
            public void onCancel(Platform arg0, int arg1)  {

            }
        });
        platform.share(params);
    }
}
