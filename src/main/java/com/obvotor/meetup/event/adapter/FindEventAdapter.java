/*
 * Binds a feed of FindEventTwitter posts to rows, each showing its author, title, images and a
 * follow toggle. A post of type "event" or "invite" also shows the title of its linked event or
 * invite. Clicking the follow icon runs the follow or unfollow request on MyThreadPool. On success
 * the pool thread updates the post's follow flag and sends a message to the adapter's Handler,
 * which swaps the icon and its tag. The buy area opens the linked event's detail screen or, after
 * a signed bill login, the invite's payment web page. The background image records an analytics
 * event and then opens the post's web detail.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.FindEventTwitter;
import com.obvotor.meetup.ticket.InvitePayWebview;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.webview.TwitterDetailWebview;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindEventAdapter extends BaseViewAdapter {
    private List<FindEventTwitter> twitters = null;
    private Context context;
    private Bitmap defaultBitmap;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the adapter;
     * follow results from pool threads reach the icon only through it. msg.obj is the icon view,
     * what 1 means followed and 0 not followed, and the view's tag is set to the same value for
     * the click listener.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView)msg.obj;
            if(msg.what == 1){
                imageView.setImageResource(R.drawable.interest_had);
                imageView.setTag(1);
            }else if(msg.what == 0){
                imageView.setImageResource(R.drawable.interest);
                imageView.setTag(0);
            }
        }
    };

    public FindEventAdapter(Context context, List<FindEventTwitter> twitters) {
        this.context = context;
        this.twitters = twitters;
        // Shared by every row as the placeholder and fallback image.
        this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_background);
    }

    @Override
    public int getCount() {
        return twitters != null ? twitters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return twitters != null ? twitters.get(position) : null;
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
                view = LayoutInflater.from(this.context).inflate(R.layout.private_find_event_cell, null);
            }

            final ImageView userImage = (ImageView)view.findViewById(R.id.img_user);
            final ImageView bgImage = (ImageView)view.findViewById(R.id.img_bg);
            final ImageView bgSamllImage = (ImageView)view.findViewById(R.id.img_bg_small);
            final ImageView interest = (ImageView)view.findViewById(R.id.interest);
            final TextView userNameView = (TextView)view.findViewById(R.id.name);
            final TextView tag = (TextView)view.findViewById(R.id.tag);
            final TextView title = (TextView)view.findViewById(R.id.title);
            final TextView event_name = (TextView)view.findViewById(R.id.event_name);
            final TextView buy = (TextView)view.findViewById(R.id.buy);
            final LinearLayout buy_ll = (LinearLayout)view.findViewById(R.id.buy_ll);


            final FindEventTwitter twitter = twitters.get(position);
            // Type matching is exact and case-sensitive.
            boolean isEvent = "event".equals(twitter.getType());
            boolean isInvite = "invite".equals(twitter.getType());
            // Starts empty, so a post of another type, or with no linked event or invite, shows a
            // blank second title.
            String event_title = "";
            if("event".equals(twitter.getType())){
                if(twitter.getEvent() != null)
                    event_title = twitter.getEvent().getBasic_info().getTitle();
            }else if("invite".equals(twitter.getType())){
                if(twitter.getInvite() != null)
                    event_title = twitter.getInvite().getTitle();
            }

            title.setText(twitter.getTitle());
            event_name.setText(event_title);
            userNameView.setText(twitter.getUser().getName());

            // The portrait gets a resource-id placeholder, unlike the background images, which are
            // given the default bitmap.
            if (twitter.getUser().getImage() != null)
                this.loadResId(userImage, Constant.IMAGE_SERVICE_URL + twitter.getUser().getImage(), R.drawable.placeholder1);
            else
                userImage.setImageBitmap(this.defaultBitmap);

            // When the post has no image of its own, both background views get the default bitmap.
            if(twitter.getImage_url() != null)
                loadBitmap(bgImage, Constant.IMAGE_SERVICE_URL + twitter.getImage_url(), this.defaultBitmap);
            else{
                bgImage.setImageBitmap(this.defaultBitmap);
                bgSamllImage.setImageBitmap(this.defaultBitmap);
            }


            // The small image shows the event's first introduction image, or the author's portrait
            // for an invite; for other posts it keeps whatever was set above.
            if(isEvent && twitter.getEvent() != null && twitter.getEvent().getIntroduction_images().size() > 0)
                loadBitmap(bgSamllImage, Constant.IMAGE_SERVICE_URL + twitter.getEvent().getIntroduction_images().get(0), defaultBitmap);
            else if(isInvite)
                loadBitmap(bgSamllImage, Constant.IMAGE_SERVICE_URL + twitter.getUser().getImage(), defaultBitmap);


            // Only the string "true", in any letter case, counts as followed; null or any other
            // value shows the not-followed icon.
            if (twitter.getFollow() == null || !"true".equalsIgnoreCase(twitter.getFollow())) {
                interest.setImageResource(R.drawable.interest);
                interest.setTag(0);
            } else {
                interest.setImageResource(R.drawable.interest_had);
                interest.setTag(1);
            }

            interest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set at bind time or by the Handler picks the request: 1 unfollows
                    // and any other value follows. The request runs on the pool, so the click
                    // returns at once.
                    if(1 == (Integer)view.getTag()){
                        MyThreadPool.exec(() -> unfollowUser(twitter,view));
                    }else{
                        MyThreadPool.exec(() -> followUser(twitter,view));
                    }
                }
            });

            // The post itself is stored as the tag because openTwitterItem reads it back from the
            // clicked view.
            buy_ll.setTag(twitter);
            buy_ll.setOnClickListener(v -> openTwitterItem(v));


            bgImage.setOnClickListener(v -> openTwitterDetail(twitter,v));

            return view;
        } catch (Exception e) {
            // A failure leaves the row partly bound, and it is still returned.
            e.printStackTrace();
        }
        return view;
    }

    private void openTwitterItem(View v){
        FindEventTwitter twitter = (FindEventTwitter) v.getTag();
        // Event posts pass the event id as the string extra "eventId", the same form
        // EndEventAdapter sends.
        if ("event".equals(twitter.getType()) && twitter.getEvent() != null) {
            long eventId = twitter.getEvent().getBasic_info().getId();
            Intent intent = new Intent(context, EventDetailNewActivity.class);
            intent.putExtra("eventId", eventId+"");
            context.startActivity(intent);
        }else if("invite".equals(twitter.getType())){
            // Builds a login signed with an MD5 over the token, the platform name, the current
            // millisecond time and a fixed salt. The invite page opens only when
            // RestApiManager.billLogin accepts it; otherwise the click does nothing. The login
            // call runs on the thread that handles the click.
            String token = Profile.getUser().getToken();
            String t = String.valueOf(System.currentTimeMillis());
            String sign = MD5Utils.md5(token + "android" + t + "SIGN_SALT_PLACEHOLDER");
            BillLogin billLogin = new BillLogin(token,"android",t,sign);
            if (RestApiManager.billLogin(billLogin)) {
                Intent intent = new Intent(context, InvitePayWebview.class);
                // INVITE_DETAIL_URL is a format string whose placeholder takes the invite id.
                String webview_url = String.format(Constant.INVITE_DETAIL_URL, "" + twitter.getInvite().getId());
                intent.putExtra("webview_url", webview_url);
                intent.putExtra("inviteId",twitter.getInvite().getId());
                intent.putExtra("title", twitter.getInvite().getTitle());
                intent.putExtra("imagePath", twitter.getUser().getImage());
                intent.putExtra("content",twitter.getInvite().getDescription());
                intent.putExtra("type", twitter.getInvite().getType());
                intent.putExtra("webview_name", "约详情");
                context.startActivity(intent);
            }

        }
    }

    /**
     * 取消用户关注
     * @param twitter
     * @param view
     */
   private void unfollowUser(FindEventTwitter twitter,View view){
       // On success the post's flag becomes "false", so the next bind shows not followed, and
       // message 0 tells the Handler to switch the icon; a failed request changes nothing.
       if(RestApiManager.unfollow(String.valueOf(twitter.getUser().getId()))){
           Log.e("","取消成功！");
           twitter.setFollow("false");
           Message msg = handler.obtainMessage(0,view);
           msg.sendToTarget();
       }
    }

    /**
     * 关注用户
     * @param twitter
     * @param view
     */
    private void followUser(FindEventTwitter twitter,View view){
        // Mirrors unfollowUser: success stores "true" and sends message 1.
        if(RestApiManager.follow(String.valueOf(twitter.getUser().getId()))){
            Log.e("","关注成功！");
            twitter.setFollow("true");
            Message msg = handler.obtainMessage(1,view);
            msg.sendToTarget();
        }
    }

    private void openTwitterDetail(FindEventTwitter twitter,View v){
        // The author, title, URL, image and description are sent once as attributes of the
        // "home_twitter_click" analytics event with value 1, and again as intent extras, where the
        // post id is added.
        Map<String, String> attributes = new HashMap<>(1);
        attributes.put("imagePath", twitter.getUser().getImage());
        attributes.put("username",twitter.getUser().getName());
        attributes.put("webview_name", twitter.getTitle());
        attributes.put("webview_url", twitter.getUrl());
        attributes.put("twitter_image",
                Constant.IMAGE_SERVICE_URL + twitter.getImage_url());
        attributes.put("twitter_desc", twitter.getDescription());
        MobclickAgent.onEventValue(context, "home_twitter_click", attributes,
                1);



        Intent intent = new Intent(context, TwitterDetailWebview.class);
        intent.putExtra("ID", twitter.getId());
        intent.putExtra("imagePath", twitter.getUser().getImage());
        intent.putExtra("username",twitter.getUser().getName());
        intent.putExtra("webview_name", twitter.getTitle());
        intent.putExtra("webview_url", twitter.getUrl());
        intent.putExtra("twitter_image",
                Constant.IMAGE_SERVICE_URL + twitter.getImage_url());
        intent.putExtra("twitter_desc", twitter.getDescription());
        context.startActivity(intent);
    }
}
