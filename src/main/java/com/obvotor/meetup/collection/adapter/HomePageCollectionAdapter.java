/*
 * Shows a paged feed of collection posts in an XListView, one row per post, each row with an image
 * carousel and dot indicators, a carousel of recommended events, tag chips, author info, and like,
 * comment, share and more actions. The constructor calls exeTask, which fetches page 0 on a
 * background thread and, back on the main thread, swaps the result into collectionsResponse and
 * attaches the adapter to the list. loadMore then fetches pageIndex + 1 on a thread pool and posts
 * the merge back through handler. collectionsResponse is the single store read by getCount,
 * getView and every click handler, and those handlers find their item by the position saved in a
 * view tag. Each inflated row is kept in itemViews so that reloadImage and releaseImage can rebind
 * or detach every carousel at once.
 */
package com.obvotor.meetup.collection.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.activity.CollectionCommentsActivity;
import com.obvotor.meetup.collection.activity.CollectionPreViewActivity;
import com.obvotor.meetup.collection.activity.TagCollectionActivity;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.BlogReviewModel;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.CollectionPhoto;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.ReportRequest;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.dialog.CollectionImageViewDialog;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;
import com.obvotor.meetup.util.view.ViewUtil;
import com.obvotor.meetup.webview.EbayWebview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

/**
 * 主页即刻列表适配器
 */
public class HomePageCollectionAdapter extends BaseViewAdapter {
    //载入聚合数据
    private Collections collectionsResponse;
    // 当前页码与每页显示的数量
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Bound to the looper of the thread that builds the adapter. loadNextPage posts through it, so
     * the merge into collectionsResponse and the list refresh run on that thread and not on the
     * pool thread.
     */
    private final Handler handler = new Handler();
    private Activity activity;
    /**
     * Sent unchanged with every getCollections request. The constructor overwrites this default.
     */
    private String visibility = "public";
    /**
     * Sent unchanged as the filter argument of every getCollections request.
     */
    private int filterType = 0;
    /**
     * Each row view inflated by getView is added here once and is never removed. It grows with the
     * number of row views the list creates, not with the number of items.
     */
    private List<View> itemViews = new ArrayList<>();
    private Loading loading;
    /**
     * Always this same instance. exeTask's anonymous task uses it to hand the adapter to
     * listView.setAdapter.
     */
    private HomePageCollectionAdapter listAdapter;
    private XListView listView;
    private Context context;
    /**
     * Not read by this adapter. openComments forwards it as-is to the comments screen.
     */
    private int who;
    // --------------------------------- 图片轮播
    public void reloadImage() {
        // Rebinds each remembered row's carousel from the Collection that getView last stored in
        // the row's tag. It restores carousels after releaseImage has detached them.
        for (int i = 0; i < itemViews.size(); i++) {
            View itemView = itemViews.get(i);
            Collection collection = (Collection) itemView.getTag();
            bindImagePager(itemView, collection);
        }
    }

    public void releaseImage() {

        // Empties each remembered row's pager and drops its adapter. The rows stay in itemViews
        // with their tags, so reloadImage can bind them again later.
        for (int i = 0; i < itemViews.size(); i++) {
            View itemView = itemViews.get(i);
            ViewPager imagePager = itemView.findViewById(R.id.image_viewPager);
            imagePager.removeAllViews();
            imagePager.setAdapter(null);
        }
    }
    //------------------------------Finish
    //第一次异步加载
    public void exeTask() {
        // Always asks for page 0, so the same task serves the first load, the retry tap and the
        // reload after a delete.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loading != null) {
                    loading.loading("加载中");//提示信息
                }
            }
            // Kept here until onPostExecute, so the list never sees its rows change unannounced.
            private Collections fetched;
            @Override
            protected Void doInBackground(Void... params) {
                //异步加载数据
                fetched = RestApiManager.getCollections(0, pageSize, visibility, filterType);
                if (fetched != null
                        && fetched.getCount() >= 1) {
                    //拿到了数据
                } else {
                    //没有拿到数据
                    try {
                        // On an empty result the task waits half a second before onPostExecute
                        // shows the error state.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The old data is replaced even when fetched is null. A failed refresh therefore
                // empties the list, and getCount returns 0.
                collectionsResponse = fetched;
                // Resetting the counter here means the next loadMore asks for page 1, whatever was
                // paged in before this refresh.
                pageIndex = 0;
                if (collectionsResponse != null
                        && collectionsResponse.getCount() >= 1) {
                    //载入数据到listview
                    listView.setAdapter(listAdapter);
                    ViewUtil.setListViewHeightBasedOnChildren(listView, 0);
                } else {
                    //不做操作，只是刷新
                    notifyDataSetChanged();
                    if (loading != null) {
                        // Each retry tap starts a completely new task with the same page-0
                        // request.
                        loading.loadingError("无更多即刻，请点击刷新", () -> {
                            exeTask();
                        });
                    }
                }
            }
        }.execute();
    }
    public void recycle(int w, int h) {
    }
    //设置要加载的数量
    public void setLimit(int limit) {
        // Only affects requests made after this call. Rows already loaded are not fetched again at
        // the new size.
        pageSize = limit;
    }
    /**
     * Fetching starts inside the constructor. exeTask is called last, after every field it reads
     * has been assigned. context comes from the list view, while popups, window dimming and tag
     * inflation use activity.
     */
    public HomePageCollectionAdapter(Activity activity, XListView listView,
                             String visibility, Loading loading, int type, int who, int limit) {
        this.activity = activity;
        this.listView = listView;
        this.context = listView.getContext();
        this.listAdapter = HomePageCollectionAdapter.this;
        this.loading = loading;
        this.visibility = visibility;
        this.filterType = type;
        this.who = who;
        this.pageSize = limit;
        exeTask();
    }
    //刷新
    @Override
    public void notifyDataSetChanged() {
        // Every refresh also resizes the list view to fit its children through ViewUtil, so the
        // list height follows the item count.
        super.notifyDataSetChanged();
        ViewUtil.setListViewHeightBasedOnChildren(listView, 0);
    }

    @Override
    public int getCount() {
        // Stays zero until a response that holds a blog list is present.
        if (collectionsResponse != null && collectionsResponse.getBlogs() != null) {
            return collectionsResponse.getBlogs().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (collectionsResponse != null && collectionsResponse.getBlogs() != null) {
            // position must lie inside the blog list. Only a missing response or a missing list
            // gives null.
            return collectionsResponse.getBlogs().get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items ahead of it
        // change.
        return position;
    }
    //图片轮播
    private void bindImagePager(View convertView, final Collection collection) {
        ViewPager imagePager = convertView.findViewById(R.id.image_viewPager);
        final TextView tv_num = convertView.findViewById(R.id.viewPager_num);
        final LinearLayout point_ll = convertView.findViewById(R.id.point_ll);
        // The row may be a recycled view that showed another collection. Its old pages and adapter
        // are cleared before anything is bound.
        imagePager.removeAllViews();
        imagePager.setAdapter(null);
        //设置初始指针指向，第一个
        final int[] currentPoint = {0};

        // With no collection or no images the pager is hidden. Otherwise one page view is inflated
        // for each image.
        if (!(collection == null || collection.getImages() == null || collection.getImages().size() == 0)) {
            imagePager.setVisibility(View.VISIBLE);
            int size = collection.getImages().size();
            // All page views are built up front and kept in this list. The PagerAdapter below only
            // adds and removes these same instances.
            final List<View> photoViews = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                CollectionPhoto photo = collection.getImages().get(i);
                View fromView = LayoutInflater.from(context).inflate(R.layout.private_pager_item, null);
                ImageView eventImage = fromView.findViewById(R.id.event_image);
                // buildImageUrl asks for the 200x200 variant of each file.
                String url = buildImageUrl(photo.getPath());
                BaseViewAdapter.getImageLoader().displayImage(url, eventImage);
                photoViews.add(fromView);
                // The page's own index is stored as its tag so the click handler can open the
                // full-screen viewer at that image.
                fromView.setTag(i);
                fromView.setOnClickListener(new View.OnClickListener() {
                    Dialog dialog;
                    @Override
                    public void onClick(View arg0) {
                        // A non-empty additional URL turns an image tap into opening a web page
                        // instead of the image viewer.
                        String additionalUrl = collection.getBasic_info().getAdditional_url();
                        if (additionalUrl != null && !additionalUrl.equals("")) {
                            //调用单点登录登录
                            String token = Profile.getUser().getToken();
                            String type = "android";
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String salt = "YOUR_BILL_LOGIN_SALT";
                            // The sign is the MD5 of token, type, millisecond timestamp and salt,
                            // joined in that order. Changing any part, or the order, gives a
                            // different sign.
                            String sign = MD5Utils.md5(token + type + timestamp + salt);
                            BillLogin billLogin = new BillLogin(token, type, timestamp, sign);
                            // The return value is not used, and the web page below is opened
                            // whatever the outcome.
                            RestApiManager.billLogin(billLogin);
                            //先登录，然后进行跳转
                            Intent intent = new Intent(context, EbayWebview.class);
                            intent.putExtra("webview_url", additionalUrl);
                            intent.putExtra("webview_name", "详情");
                            // The first image's raw path is passed, without the service prefix or
                            // the size suffix, whichever image was tapped.
                            CollectionPhoto collectionPhoto = collection.getImages().get(0);
                            String imagePath = collectionPhoto.getPath();
                            intent.putExtra("webview_image_url", imagePath);
                            String desc = collection.getBasic_info().getComment();
                            intent.putExtra("webview_desc", desc);
                            String roles = collection.getBasic_info().getRole();
                            intent.putExtra("webview_role", roles);
                            context.startActivity(intent);
                        }
                        else {
                            // Reads the index stored when the page was built. Tapping the third
                            // image opens the viewer at index 2.
                            int num = (int) arg0.getTag();
                            dialog = new CollectionImageViewDialog(context,
                                    R.style.ImageViewDialog, collection.getImages(), num);
                            dialog.closeOptionsMenu();
                            dialog.show();
                        }
                    }
                });

            }

            //添加点
            point_ll.removeAllViews();
            // One 8dp dot per image. Only the first starts as selected, to match page 0.
            for (int i = 0; i < size; i++) {
                View point = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Screen.dip2px(context, 8), Screen.dip2px(context, 8));
                // These margins are raw pixels, while the dot size is converted from dp.
                params.leftMargin = 10;
                params.rightMargin = 10;
                point.setLayoutParams(params);
                if (i == 0)
                    point.setBackgroundResource(R.drawable.collect_viewpager_selected);
                else
                    point.setBackgroundResource(R.drawable.collect_viewpager_unselected);
                point_ll.addView(point);
                // The dot's index is its tag, and selectPage reads it back to choose the page.
                point.setTag(i);
                point.setOnClickListener(v-> selectPage(currentPoint, imagePager, v));
            }

            // The counter starts at 1/size. For four images it shows 1/4.
            tv_num.setText(String.format(Locale.CHINA, "%d/%d", 1, size));

            final int imageCount = size;
            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //更新小圆点
                    for (int i = 0; i < imageCount; i++) {
                        if (position == i) {
                            View point = point_ll.getChildAt(i);
                            if (point != null)
                                point.setBackgroundResource(R.drawable.collect_viewpager_selected);
                        } else {
                            View point = point_ll.getChildAt(i);
                            if (point != null)
                                point.setBackgroundResource(R.drawable.collect_viewpager_unselected);
                        }
                    }
                    //更新页码
                    currentPoint[0] = position;
                    // The displayed counter is one-based. Selecting index 2 of 4 shows 3/4.
                    tv_num.setText(String.format(Locale.CHINA, "%d/%d", position + 1, imageCount));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

            // Always true, because the adapter was set to null at the top of this method. So the
            // adapter and listener are installed on every bind.
            if (imagePager.getAdapter() == null) {
                imagePager.setAdapter(new PagerAdapter() {
                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        // Each page's key object is its own view, so a view matches only itself.
                        return (arg0 == arg1);
                    }

                    @Override
                    public int getCount() {
                        return photoViews.size();
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        // Removes the cached view at position. instantiateItem returns that same
                        // instance, so it is the object being destroyed.
                        container.removeView(photoViews.get(position));
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        container.addView(photoViews.get(position));

                        return photoViews.get(position);
                    }
                });
                // Drops the listener from an earlier bind of this recycled row, so a previous
                // collection's listener no longer drives these dots and counter.
                imagePager.clearOnPageChangeListeners();
                imagePager.addOnPageChangeListener(pageChangeListener);
                imagePager.setCurrentItem(0);
            }
        } else {
            imagePager.setVisibility(View.GONE);
        }
    }

    /**
     * 切换小圆点
     */
    private static void selectPage(int[] currentPoint, ViewPager imagePager, View v) {
        // Stores the tapped dot's index in the shared holder and scrolls there. When the page
        // changes, onPageSelected repaints the dots and the counter.
        currentPoint[0] = (Integer) v.getTag();
        imagePager.setCurrentItem(currentPoint[0]);
    }
    //---------------------------------------------------Finish 图片轮播
    //推荐活动轮播
    private void bindRecommEvents(View convertView, final Collection collection) {
        ViewPager eventPager = convertView.findViewById(R.id.recomm_event_viewPager);
        // Unlike bindImagePager, this method needs a non-null collection.
        if (!(collection.getEvents() == null || collection.getEvents().size() == 0)) {
            eventPager.setVisibility(View.VISIBLE);
            // Uses 20dp of side padding and a 10dp gap between pages. setOffscreenPageLimit keeps
            // up to three pages on each side of the current one built.
            eventPager.setPadding(Screen.dip2px(context, 20), 0, Screen.dip2px(context, 20), 0);
            eventPager.setPageMargin(Screen.dip2px(context, 10));
            // A new adapter is created on every bind, replacing whatever events the recycled row
            // showed before.
            eventPager.setAdapter(new CollectionEventPagerAdapter(context, collection.getEvents()));
            eventPager.setOffscreenPageLimit(3);
        } else {
            eventPager.setVisibility(View.GONE);
        }
    }
    //---------------------------------------------------Finish 推荐活动轮播
    //标签
    private void bindTags(AutoLinefeedLayout mTags_ll, String roles) {
        // Cleared first so a recycled row drops the previous collection's tags, including when
        // roles is empty.
        mTags_ll.removeAllViews();
        if (StringUtils.isNotEmpty(roles)) {
            // Splits on '#' and skips empty pieces. For example, "#music##travel" gives two chips,
            // shown as #music and #travel.
            String[] tags = roles.split("#");
            for (String tagName : tags) {
                if (StringUtils.isNotEmpty(tagName)) {
                    LinearLayout tagView = (LinearLayout) LayoutInflater.from(activity).inflate(
                            R.layout.collect_tag, null);
                    mTags_ll.addView(tagView);
                    TextView tagText = tagView.findViewById(R.id.collect_tag_tv);
                    tagText.setText(String.format("#%s", tagName));
                    tagText.setOnClickListener(v-> openTagCollection(tagName, v));
                }
            }
        }
    }

    private void openTagCollection(String tagName, View v) {
        // The tag screen receives the bare name, without the '#' added for display.
        Intent intent = new Intent(context, TagCollectionActivity.class);
        intent.putExtra("tagName", tagName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and swallowed. The view comes back partly bound,
        // or null if the failure happened before inflation.
        try {
            Collection collection = collectionsResponse.getBlogs().get(position);
            if (convertView == null) {
                // Only newly inflated views are added to itemViews, so a view is remembered once
                // however often it is recycled.
                convertView = LayoutInflater.from(context).inflate(R.layout.homepage_collection_item, null);
                convertView.setTag(collection);
                itemViews.add(convertView);
            }
            // The tag is set again on every bind, so reloadImage sees the collection currently
            // shown rather than the one the view was inflated for.
            convertView.setTag(collection);
            //图片轮播
            bindImagePager(convertView, collection);
            //推荐活动轮播
            bindRecommEvents(convertView, collection);

            //整体文本
            if (StringUtils.isNotEmpty(collection.getBasic_info().getComment())) {
                // The text is only set when the comment is non-empty. A recycled row with no
                // comment keeps the previous collection's text.
                TextView tv_comment = convertView.findViewById(R.id.expandable_text);
                tv_comment.setText(collection.getBasic_info().getComment());
            }
            //v标识
            ImageView imageView = convertView.findViewById(R.id.v);
            // The badge follows the level name: 大v gives the big badge, 小v the small one, and any
            // other name or no level clears it.
            if (collection.getUpload_user().getLevel() != null && "大v".equals(collection.getUpload_user().getLevel().getName())) {
                imageView.setBackgroundResource(R.drawable.big_v);
            } else if (collection.getUpload_user().getLevel() != null && "小v".equals(collection.getUpload_user().getLevel().getName())) {
                imageView.setBackgroundResource(R.drawable.small_v);
            } else {
                imageView.setBackgroundDrawable(null);
            }
            //回复
            ImageView mComments = convertView.findViewById(R.id.collection_comment);
            // Each bind installs fresh listeners, replacing the ones left on the recycled view.
            mComments.setOnClickListener(v-> openComments(collection, v));
            TextView mCommentTv = convertView.findViewById(R.id.collection_comment_tv);
            mCommentTv.setText(String.valueOf(collection.getComment_count()));
            //角色 - 标签
            AutoLinefeedLayout tagView = convertView.findViewById(R.id.tags_ll);
            bindTags(tagView, collection.getBasic_info().getRole());
            //用户信息
            ImageView mCollectionPortrait = convertView.findViewById(R.id.collection_portrait);
            String img = collection.getUpload_user().getImage();
            // A blank image path keeps whatever portrait the recycled view showed. A path not
            // starting with "http" is prefixed, so "a/b.png" becomes IMAGE_SERVICE_URL +
            // "a/b.png".
            if (img != null && img.trim().length() != 0) {//判断不是默认图
                if (!img.startsWith("http")) {
                    img = Constant.IMAGE_SERVICE_URL + img;
                }
                loadBitmap(mCollectionPortrait, img, null);
            }
            //用户id获取
            mCollectionPortrait.setTag(collection.getUpload_user().getId());
            mCollectionPortrait.setOnClickListener(v-> openUserProfile(v));
            //创建者
            TextView orginizerTv = convertView.findViewById(R.id.collection_organizer);
            orginizerTv.setText(collection.getUpload_user().getName());
            //点赞
            TextView likeCountView = convertView.findViewById(R.id.collection_up_tv);//数量
            likeCountView.setText(String.valueOf(collection.getLike_count()));
            ImageView likeView = convertView.findViewById(R.id.collection_up);//图标
            likeView.setVisibility(View.VISIBLE);
            // A stored review with result 1 means the current user already likes the post.
            // toggleLike keeps this review and the count in step.
            if (collection.getReview() != null && collection.getReview().getReview_result() == 1) {
                likeView.setImageResource(R.drawable.collect_like_up);
            } else {
                likeView.setImageResource(R.drawable.collect_like);
            }
            // The position is tagged, not the collection, so toggleLike looks the item up in
            // collectionsResponse at click time.
            likeView.setTag(position);
            likeView.setOnClickListener(v-> toggleLike(likeCountView, v));

            //分享 - 提交position
            ImageView shareView = convertView.findViewById(R.id.collection_share);
            shareView.setTag(position);
            shareView.setOnClickListener(v-> onShareClick(v));
            //更多 - 提交position
            ImageView moreView = convertView.findViewById(R.id.collection_more);
            moreView.setTag(position);
            // showMoreMenu compares the viewer with the uploader to choose between the owner menu
            // and the report menu.
            moreView.setOnClickListener(v-> showMoreMenu(collection, v));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void openComments(Collection collection, View v) {
        Intent intent = new Intent(context, CollectionCommentsActivity.class);
        intent.putExtra("collection_id", collection.getBasic_info().getId());
        // The whole response is sent in the intent along with the selected id.
        intent.putExtra("collections", collectionsResponse);
        intent.putExtra("who", who);
        context.startActivity(intent);
    }

    private void openUserProfile(View v) {
        int userId = (int) v.getTag();
        // The profile screen is started by its action string, not by class.
        Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
        intent.putExtra("user_id", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //点赞
    private void toggleLike(TextView likeCountView, View v) {
        Log.i("即刻主页面适配器", "like collection");
        BlogReviewModel blogReviewModel = new BlogReviewModel();
        // The tag set in getView selects the item in collectionsResponse.
        int position = (Integer) v.getTag();
        Collection collection = collectionsResponse.getBlogs().get(position);
        blogReviewModel.setBlog_item_id(collection.getBasic_info().getId());
        blogReviewModel.setUser_id(Profile.getUser().getId());
        // No review, or a result of 0, sends a like (1) and adds one. A result of 1 sends an
        // unlike (0) and subtracts one. For example, an unliked count of 5 becomes 6 after one tap
        // and 5 after the next. Any other result value does nothing.
        if (collection.getReview() == null) {
            blogReviewModel.setReview_result(1);
            // The icon, the count text and the local model are updated without checking the
            // request's outcome.
            RestApiManager.reviewCollection(blogReviewModel);
            ((ImageView) v).setImageResource(R.drawable.collect_like_up);
            likeCountView.setText(String.valueOf(collection.getLike_count() + 1));
            // Storing the new review locally is what lets the next tap take the opposite branch
            // without refetching.
            collection.setReview(blogReviewModel);
            collection.setLike_count(collection.getLike_count() + 1);
        } else if (collection.getReview().getReview_result() == 0) {
            blogReviewModel.setReview_result(1);
            RestApiManager.reviewCollection(blogReviewModel);
            ((ImageView) v).setImageResource(R.drawable.collect_like_up);
            likeCountView.setText(String.valueOf(collection.getLike_count() + 1));
            collection.setReview(blogReviewModel);
            collection.setLike_count(collection.getLike_count() + 1);
        } else if (collection.getReview().getReview_result() == 1) {
            blogReviewModel.setReview_result(0);
            RestApiManager.reviewCollection(blogReviewModel);
            ((ImageView) v).setImageResource(R.drawable.collect_like);
            likeCountView.setText(String.valueOf(collection.getLike_count() - 1));
            collection.setReview(blogReviewModel);
            collection.setLike_count(collection.getLike_count() - 1);
        }
    }

    //分享
    private void onShareClick(View v) {
        Log.i("即刻主页面适配器", "share collection");
        int position = (int) v.getTag();
        Collection collection = collectionsResponse.getBlogs().get(position);
        shareCollection(collection);
    }

    //显示“更多”菜单
    private void showMoreMenu(final Collection collection, View v) {
        // Only the uploader gets the delete and edit menu. Every other user gets the report-only
        // menu.
        if (Profile.getUser().getId() != collection.getUpload_user().getId()) {
            showReportMenu((int) v.getTag());
        } else {
            showOwnerMenu((int) v.getTag());
        }
    }

    //显示单即刻发布者的“更多”菜单
    private void showOwnerMenu(final int position) {
        String[] pupupText = {"删除", "编辑"};
        PopupWindow mPopupWindow = DialogFactory.getommonListPupup(context,
                pupupText,
                "请选择操作",
                "取消",
                new DialogFactory.MyPupupclicklistener() {

                    @Override
                    public void onClick(PopupWindow p, int index) {
                        // The popup closes before acting. Index 0 deletes and index 1 edits,
                        // matching the order in pupupText.
                        p.dismiss();
                        if (index == 0)
                            deleteCollection(position);
                        else if (index == 1)
                            editCollection(position);
                    }
                });
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to half while the popup shows. The dismiss listener
        // restores full opacity whichever way the popup closes.
        setWindowAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);

            }
        });
    }

    //显示非发布者的“更多”菜单，仅包含“举报”
    private void showReportMenu(final int position) {
        String[] pupupText = {"举报"};
        PopupWindow mPopupWindow = DialogFactory.getommonListPupup(context,
                pupupText,
                "请选择操作",
                "取消",
                new DialogFactory.MyPupupclicklistener() {

                    @Override
                    public void onClick(PopupWindow p, int index) {
                        p.dismiss();
                        // Index 0 is the only entry, the report action.
                        if (index == 0)
                            reportCollection(position);
                    }
                });
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // Same dimming as in the owner menu, undone by the dismiss listener.
        setWindowAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);

            }
        });
    }
    //编辑
    private void editCollection(int position) {
        Log.i("即刻主页面适配器", "edit collection");
        Collection collection = collectionsResponse.getBlogs().get(position);
        Intent intent = new Intent(context, CollectionPreViewActivity.class);
        intent.putExtra("collection", collection);
        // The preview screen receives the collection and an add value of 0.
        intent.putExtra("add", 0);
        context.startActivity(intent);
    }

    //删除
    private void deleteCollection(final int position) {
        Log.i("即刻主页面适配器", "delete collection");
        final Collection collection = collectionsResponse.getBlogs().get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定删除？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("即刻主页面适配器", "删除collection:" + collection.getBasic_info().getId());
                // On success exeTask reloads page 0, so the deleted item disappears and paging
                // starts over. On failure only a toast is shown.
                if (RestApiManager.deleteCollection(collection.getBasic_info().getId())) {
                    exeTask();
                } else {
                    Toast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    private void reportCollection(final int position) {
        final String[] popItem = {"色情", "欺诈骗钱", "广告骚扰", "敏感信息"};
        final android.widget.PopupWindow mPopupWindow = DialogFactory.getReportPupup(
                context,
                popItem,
                new DialogFactory.MyPupupclicklistener() {

                    @Override
                    public void onClick(PopupWindow p, int reasonIndex) {
                        final ReportRequest report = new ReportRequest();
                        // The id is looked up by position when a reason is tapped, not when the
                        // menu opens.
                        report.setObject_id(collectionsResponse.getBlogs().get(position).getBasic_info().getId());
                        report.setObject_type("blog");
                        report.setUser_id(Profile.getUser().getId());
                        // The tapped label itself is sent as the reason. Index 2 sends 广告骚扰.
                        report.setReason(popItem[reasonIndex]);
                        if (RestApiManager.report(report)) {
                            Toast.makeText(activity.getWindow().getContext(), "举报成功",
                                    Toast.LENGTH_SHORT).show();
                            // The popup closes only on success. After a failure it stays open so
                            // the user can tap again.
                            p.dismiss();
                        } else {
                            Toast.makeText(activity.getWindow().getContext(), "举报失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private void setWindowAlpha(float alpha) {
        // Writing the changed attributes back to the window dims or restores the whole activity.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private String buildImageUrl(String path) {
        // Replaces every ".jpg" in the path, so "p/a.jpg" becomes "p/a-200x200.jpg" before the
        // service prefix is added. Other extensions are left unchanged.
        path = path.replace(".jpg", "-200x200.jpg");
        return Constant.IMAGE_SERVICE_URL + path;
    }
    // --------------------------------------- 加载更多
    public void loadMore() {
        // The request runs on the thread pool. loadNextPage hands each change to
        // collectionsResponse back through handler.
        MyThreadPool.exec(()-> loadNextPage());
    }

    private void loadNextPage() {
        // Asks for the page after the last successful one. pageIndex only advances when a
        // non-empty page arrives, so the next call asks for the same page again after an empty or
        // failed result.
        Collections recv = RestApiManager.getCollections(pageIndex + 1, pageSize, visibility, filterType);
        if (recv != null && recv.getBlogs() != null && recv.getBlogs().size() > 0) {
            pageIndex += 1;
            handler.post(()-> {
                // If nothing is loaded yet, this page becomes the whole response. Otherwise its
                // items are merged in.
                if (collectionsResponse == null || collectionsResponse.getBlogs() == null) {
                    collectionsResponse = recv;
                } else {
                    appendCollections(recv.getBlogs());
                }
            });
        }

        // Posted in every case, so the load-more footer stops and the list refreshes even when
        // nothing arrived. It runs after the merge because both go through the same handler in
        // posting order.
        handler.post(()-> onLoadFinished());
    }

    private void onLoadFinished() {
        // listView is declared as an XListView, so this check only fails when it is null.
        if (listView instanceof XListView) {
            ((XListView) listView).stopLoadMore();
        }
        notifyDataSetChanged();
    }

    private void appendCollections(List<Collection> blogs) {
        for (Collection collection : blogs) {
            mergeCollection(collection);
        }
    }

    /**
     * Searches the current list for an item with the same basic-info id and appends only when none
     * is found. An item returned again on a later page is shown once. Each merge makes one pass
     * over the current list.
     */
    private void mergeCollection(Collection collection) {
        boolean found = false;
        for (Collection item : collectionsResponse.getBlogs()) {
            if (item.getBasic_info().getId() == collection.getBasic_info().getId()) {
                found = true;
                break;
            }
        }
        if (!found) {
            collectionsResponse.getBlogs().add(collection);
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------ 分享即刻
    private void shareCollection(Collection collection) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // This suffix is shared by the fallback title URL and the site URL. It holds the
        // collection id, then the sharing user's id.
        String pathInfo = collection.getBasic_info().getId() + ".html?&u=" + Profile.getUser().getId() + "&from=singlemessage&isappinstalled=1";

        String title = "快来看看我的呼啦圈专辑";
        // A non-empty comment replaces the default title. Over 100 characters, it is cut with
        // Utils.substring and "..." is appended. If that throws, a fixed generic title is used
        // instead.
        if (collection.getBasic_info().getComment() != null && !collection.getBasic_info().getComment().isEmpty()) {
            title = collection.getBasic_info().getComment();
            if (null != title) {
                try {
                    if (title.length() > 100) {
                        title = Utils.substring(title, 100, "UTF-8") + "...";
                    }
                } catch (Exception ex) {
                    Log.v("即刻主页面适配器", "Convert to UTF-8 error!!");
                    title = "点击查看精彩即刻！";
                }
            }
        }
        oks.setTitle(title);

        String titleUrl = collection.getBasic_info().getAdditional_url();
        // Without an additional URL, the title links to the share page built from pathInfo. The
        // same URL is also set as the share URL below.
        if (null == titleUrl || "".equals(titleUrl))
            titleUrl = Constant.EVENT_COLLECTION_SHARE_URL + pathInfo;
        oks.setTitleUrl(titleUrl);

        oks.setText("发送自App呼啦圈");
        String imagePath = null;
        if (collection.getImages() != null && collection.getImages().size() > 0) {
            // Only the first image is shared. Its file path is taken from the image loader's disk
            // cache, keyed by the full URL without the 200x200 suffix.
            imagePath = collection.getImages().get(0).getPath();
        }
        if (imagePath != null && !imagePath.isEmpty()) {
            Log.v("Share Collection", imagePath);
            imagePath = Constant.IMAGE_SERVICE_URL + imagePath;
            oks.setImagePath(BaseViewAdapter.getImageLoader().getDiscCache().get(imagePath).getPath());
        }

        oks.setUrl(titleUrl);
        oks.setSite(context.getString(R.string.app_name));
        // The site URL uses a different base with the same pathInfo.
        oks.setSiteUrl(Constant.EVENT_QUICK_SHARE_URL + pathInfo);
        oks.show(context);
    }
    //------------------------------------------------------------------------------------------------------------------------------------ Finish 分享即刻
    public Collections getCollectionsResponse() {
        return collectionsResponse;
    }
    public void setCollectionsResponse(Collections collectionsResponse) {
        // Replaces the data without notifying the list. Callers must call notifyDataSetChanged for
        // the rows to change.
        this.collectionsResponse = collectionsResponse;
    }
}
