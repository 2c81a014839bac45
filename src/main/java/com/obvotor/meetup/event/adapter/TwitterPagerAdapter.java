/*
 * Fills a ViewPager with one card per twitter entry of the event: the title, the user name, an
 * avatar, a background image, a follow button and a tap-through to a detail web view. The pager
 * creates and removes pages as needed through instantiateItem and destroyItem, and each inflated
 * view is also the page's key. The follow button's tag (1 followed, 0 not) is the state
 * toggleFollow reads. The network call runs on MyThreadPool, and only when it succeeds are the
 * model's follow string and the icon updated, with the icon change posted back through the
 * application handler.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.bugly.SampleApplication;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.FindEvent;
import com.obvotor.meetup.model.FindEventTwitter;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.webview.TwitterDetailWebview;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class TwitterPagerAdapter extends PagerAdapter {

    private FindEvent event;

    private Context context;

    /**
     * Decoded once in the constructor and reused on every page whose avatar or background image is
     * missing, so no page decodes it again.
     */
    private Bitmap defaultBackground;

    public TwitterPagerAdapter(Context context, FindEvent event) {
        this.event = event;
        this.context = context;

        defaultBackground = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_background);
    }

    @Override
    public int getCount() {
        // A null event or a null list gives zero pages, so instantiateItem is never asked for a
        // position in either case.
        return (event == null || event.getTwitters() == null) ? 0 : event.getTwitters().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the inflated view itself as
        // the page key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent, because the pager container only receives the view through
        // the explicit addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.find_splendid_page_item, null);

        // The pager passes a position from 0 to getCount() - 1, so the list is non-null here.
        FindEventTwitter twitter = event.getTwitters().get(position);

        ImageView imgUser = (ImageView) view.findViewById(R.id.img_user);
        ImageView imgBg = (ImageView) view.findViewById(R.id.img_bg);
        ImageView imgBgSmall = (ImageView) view.findViewById(R.id.img_bg_small);
        ImageView interestButton = (ImageView) view.findViewById(R.id.interest);

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView title = (TextView) view.findViewById(R.id.title);

        title.setText(twitter.getTitle());
        name.setText(twitter.getUser().getName());

        // Image fields hold relative paths that are appended to IMAGE_SERVICE_URL before loading.
        if (twitter.getUser().getImage() != null)
            BaseViewAdapter.loadResId(imgUser, Constant.IMAGE_SERVICE_URL
                    + twitter.getUser().getImage(), R.drawable.placeholder1);
        else imgUser.setImageBitmap(defaultBackground);

        if (twitter.getImage_url() != null) {
            BaseViewAdapter.loadBitmap(imgBg, Constant.IMAGE_SERVICE_URL
                    + twitter.getImage_url(), defaultBackground);
        } else {
            imgBg.setImageBitmap(defaultBackground);
            imgBgSmall.setImageBitmap(defaultBackground);
        }

        //关注
        if (twitter.getFollow() != null &&
                "true".equalsIgnoreCase(twitter.getFollow())) {
            // The follow flag is a string. Only "true", ignoring case, counts as followed, so null
            // or any other value shows the unfollowed icon. The tag set here is what toggleFollow
            // reads later.
            interestButton.setImageResource(R.drawable.interest_had);
            interestButton.setTag(1);
        } else {
            interestButton.setImageResource(R.drawable.interest);
            interestButton.setTag(0);
        }
        interestButton.setOnClickListener(v -> {
            toggleFollow(twitter, v);
        });

        imgBg.setOnClickListener(v -> openDetail(twitter, v));

        container.addView(view);

        return view;
    }

    private static void toggleFollow(FindEventTwitter twitter,View view){
        // The tag is always set in instantiateItem before the listener is attached, so this cast
        // finds an Integer.
        int tag = (int)view.getTag();
        if(1==tag){
            // The REST call runs off the main thread, and the lambda keeps the view so the result
            // can be shown on it.
            MyThreadPool.exec(()->{
                unfollow(twitter,view);
            });
        }else {
            MyThreadPool.exec(()->{
                follow(twitter,view);
            });
        }
    }

    private static void unfollow(FindEventTwitter twitter,View view){
        // If the call fails, neither the model nor the icon changes, so the button keeps its old
        // state and can be tapped again.
        if (RestApiManager.unfollow(String.valueOf(twitter.getUser().getId()))){
            Log.e("","取消成功！");
            twitter.setFollow("false");
            // The icon and tag must be changed on the main thread, so the update is posted through
            // the handler.
            SampleApplication.handler.post(() -> setUnfollowedState(view));
        }
    }

    private static void setUnfollowedState(View view){
        ImageView img = (ImageView) view;
        img.setImageResource(R.drawable.interest);
        img.setTag(0);
    }

    private static void follow(FindEventTwitter twitter,View view){
        if (RestApiManager.follow(String.valueOf(twitter.getUser().getId()))){
            Log.e("","关注成功！");
            twitter.setFollow("true");
            SampleApplication.handler.post(()->setFollowedState(view));
        }
    }

    private static void setFollowedState(View view){
        ImageView img = (ImageView) view;
        img.setImageResource(R.drawable.interest_had);
        img.setTag(1);
    }

    /**
     * The same six values go to the analytics event and to the intent. twitter_image is either the
     * full URL or null when the entry has no image.
     */
    private void openDetail(FindEventTwitter twitter, View v) {
        Map<String, String> map = new HashMap<>(1);
        map.put("imagePath", twitter.getUser().getImage());
        map.put("username", twitter.getUser().getName());
        map.put("webview_name", twitter.getTitle());
        map.put("webview_url", twitter.getUrl());
        map.put("twitter_image", twitter.getImage_url() != null
                ? Constant.IMAGE_SERVICE_URL + twitter.getImage_url() : null);
        map.put("twitter_desc", twitter.getDescription());
        MobclickAgent.onEventValue(context, "home_twitter_click", map, 1);

        Intent intent = new Intent(context, TwitterDetailWebview.class);
        // The ID extra is sent only with the intent, not with the analytics map.
        intent.putExtra("ID", twitter.getId());
        intent.putExtra("imagePath", twitter.getUser().getImage());
        intent.putExtra("username", twitter.getUser().getName());
        intent.putExtra("webview_name", twitter.getTitle());
        intent.putExtra("webview_url", twitter.getUrl());
        intent.putExtra("twitter_image", twitter.getImage_url() != null
                ? Constant.IMAGE_SERVICE_URL + twitter.getImage_url() : null);
        intent.putExtra("twitter_desc", twitter.getDescription());
        context.startActivity(intent);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 60% of the pager's width, so part of the next card stays visible.
        return 0.6f;
    }
}
