/*
 * Shows the signed-in user's profile page and lets them link third-party accounts. When the view
 * is created, a loading popup appears and a background thread fetches the user profile into a
 * shared field. After a 500 ms delay the handler calls init_view, which hides the popup, fills the
 * labels and wires the row click listeners. Tapping an unlinked account row stores the chosen
 * ShareSDK platform in a field and asks it for user info. The SDK callbacks post messages to the
 * handler, which sends the obtained id to the server and updates the label and the cached Profile
 * user.
 */
package com.obvotor.meetup.user;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.ChooseCategoriesActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.BindingIDS;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserProfile;
import com.obvotor.meetup.model.UserProfileBasicInfo;
import com.obvotor.meetup.util.dialog.DialogFactory;

import java.util.HashMap;

/**
 * <p/>
 * |人物偏好
 */

public class PersonalDetailFragment extends Fragment implements View.OnClickListener, PlatformActionListener {

    private final String TAG = "PersonalDetailActivity";

    private Context context;
    private LinearLayout mainLayout;
    private ImageView portraitView;
    private TextView nameView, locationView, introduceView, weixinText, weiboText, qqText;
    private RelativeLayout weixinLayout, qqLayout, weiboLayout, hobbiesLayout, infoLayout;
    // loading动画
    private PopupWindow loadingPopup;

    /**
     * Platform picked by the last account-row tap. The handler's QQ and Weibo branches read the
     * user id from this field's local database, not from the callback's map, so it must still
     * point at the platform that just completed.
     */
    private Platform platform;

    // 用户配置文件
    private UserProfile userProfile;
    /**
     * Message codes for the handler: the first three come from the ShareSDK callbacks, and
     * GET_PROFILE comes from loadProfile's worker thread.
     */
    public final int MSG_AUTH_CANCEL = 0;
    public final int MSG_AUTH_ERROR = 1;
    public final int MSG_AUTH_COMPLETE = 2;
    public final int GET_PROFILE = 3;
    /**
     * Created as a field, so it binds to the thread that constructs the fragment and runs each
     * message there; it is the route by which SDK and worker-thread results reach the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CANCEL: {
                    //取消授权
                    Toast.makeText(getActivity().getApplicationContext(), R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_AUTH_ERROR: {
                    //授权失败
                    Toast.makeText(getActivity().getApplicationContext(), R.string.auth_error, Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_AUTH_COMPLETE: {
                    //授权成功
                    Toast.makeText(getActivity().getApplicationContext(), R.string.auth_complete, Toast.LENGTH_SHORT).show();
                    // onComplete packs the platform name and the SDK's result map into a
                    // two-element array, in that order.
                    Object[] objs = (Object[]) msg.obj;
                    String platform_name = (String) objs[0];
                    HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                    // 微信
                    if (platform_name == Wechat.NAME) {
                        // The Wechat id comes from the result map's "unionid" entry, while the QQ
                        // and Weibo branches use the id stored by the platform.
                        String unionid = res.get("unionid").toString();
                        BindingIDS bindingIDS = new BindingIDS();
                        bindingIDS.setWechat_id(unionid);
                        // The server call returns true on success; only then is the label switched
                        // to bound and the id copied into the cached Profile user, so a failed
                        // bind keeps the unbound text and the row can be tapped again.
                        boolean result = RestApiManager.bindingPartnerUserExt("wechat", bindingIDS);

                        if (result) {
                            weixinText.setText("已绑定");
                            Profile.getUser().setWechat_id(unionid);
                            Toast.makeText(getActivity().getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // qq
                    else if (platform_name == QQ.NAME) {
                        // Reads the id from the platform field set in onClick, which for this
                        // branch was set to the QQ platform.
                        String qqId = platform.getDb().getUserId();
                        BindingIDS bindingIDS = new BindingIDS();
                        bindingIDS.setQq_id(qqId);
                        boolean result = RestApiManager.bindingPartnerUserExt("qq", bindingIDS);

                        if (result) {
                            qqText.setText("已绑定");
                            Profile.getUser().setQq_id(qqId);
                            Toast.makeText(getActivity().getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // 新浪微博
                    else if (platform_name == SinaWeibo.NAME) {
                       // Same steps as the QQ branch, sent under the key "sinaWeibo".
                       String weiboId = platform.getDb().getUserId();
                        BindingIDS bindingIDS = new BindingIDS();
                        bindingIDS.setSina_weibo_id(weiboId);
                        boolean result = RestApiManager.bindingPartnerUserExt("sinaWeibo", bindingIDS);

                        if (result) {
                            weiboText.setText("已绑定");
                            Profile.getUser().setSina_weibo_id(weiboId);
                            Toast.makeText(getActivity().getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                case GET_PROFILE:
                    // The fragment may be detached during the delay; init_view needs resources
                    // from an attached fragment, so the message is dropped when there is no
                    // activity.
                    if (getActivity() != null)
                        init_view();
                    break;
            }
        }

    };

    /**
     * Runs the blocking profile request off the UI thread and writes the result, possibly null, to
     * userProfile. It then posts GET_PROFILE with a 500 ms delay, and init_view treats a null
     * result as a network failure.
     */
    private void loadProfile(final int userId) {
        new Thread() {
            @Override
            public void run() {
                userProfile = RestApiManager.getUserProfile(userId);
                handler.sendEmptyMessageDelayed(GET_PROFILE, 500);
            }
        }.start();
    }

    /**
     * Called by MainActivity when the "mine" tab is shown again: fetches the profile anew.
     */
    public void reloadData() {
        // Without a cached user, the profile for id 0 is requested.
        final int profileId = Profile.getUser() != null ? Profile.getUser().getId() : 0;
        showLoading();
        loadProfile(profileId);
    }

    private void showLoading() {
        // The popup is built once and reused; it is anchored to mainLayout, so this may only run
        // after onCreateView has set that field.
        if (loadingPopup == null)
            loadingPopup = DialogFactory.getLoadingPopup(getActivity().getApplicationContext());
        loadingPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
    }

    private void hideLoading() {
        // Checking both conditions means a call before showLoading, or a second call, does
        // nothing.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.person_detail_fragment, container, false);
        context = view.getContext();
        // Read once here and captured by the posted runnable, so the request uses the id current
        // at view creation.
        final int profileId = Profile.getUser() != null ? Profile.getUser().getId() : 0;
        // 初始化UI控件
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        portraitView = (ImageView) view.findViewById(R.id.personal_profile_portrait);
        nameView = (TextView) view.findViewById(R.id.personal_profile_name);
        locationView = (TextView) view.findViewById(R.id.personal_profile_location);
        introduceView = (TextView) view.findViewById(R.id.personal_profile_introduce);
        weiboText = (TextView) view.findViewById(R.id.tv_weibo);
        weixinText = (TextView) view.findViewById(R.id.tv_weixin);
        qqText = (TextView) view.findViewById(R.id.tv_qq);
        weixinLayout = (RelativeLayout) view.findViewById(R.id.personal_weixin);
        qqLayout = (RelativeLayout) view.findViewById(R.id.personal_qq);
        weiboLayout = (RelativeLayout) view.findViewById(R.id.personal_weibo);
        hobbiesLayout = (RelativeLayout) view.findViewById(R.id.personal_hobbies);
        infoLayout = (RelativeLayout) view.findViewById(R.id.personal_info);
        // 子线程获取用户配置文件
        //注意：这里不要在UI线程中写任何网络请求操作，否则会抛出异常
        nameView.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
                loadProfile(profileId);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 初始化用户信息
        try {
            // Fills the name and portrait from the cached user at once, before the fetched profile
            // overwrites the name; any exception, such as having no cached user, is only logged.
            User user = Profile.getUser();
            nameView.setText(user.getName());
            String portraitUrl = Profile.getUser().getImage();
            Log.v("", "personal image is: " + portraitUrl);
            if (portraitUrl != null && portraitUrl.trim().length() > 0) {
                // Absolute URLs are used as given; any other value is treated as a path on the
                // image service, so "a/b.png" becomes Constant.IMAGE_SERVICE_URL + "a/b.png".
                if (portraitUrl.startsWith("http")) {
                    BaseViewAdapter.loadBitmap(portraitView,
                            portraitUrl, null);
                } else {
                    BaseViewAdapter.loadBitmap(portraitView,
                            Constant.IMAGE_SERVICE_URL + portraitUrl, null);
                }
            }
        } catch (Exception e) {
            Log.v("test", e.getStackTrace().toString());
        }
    }

    /**
     * 初始化个人配置
     */
    protected void init_view() {
        // Hides the popup on both outcomes, so a failed fetch does not leave it on screen.
        hideLoading();
        if (userProfile != null) {
            // 设置布局监听
            weixinLayout.setOnClickListener(this);
            qqLayout.setOnClickListener(this);
            weiboLayout.setOnClickListener(this);
            hobbiesLayout.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
            // 设置文本
            UserProfileBasicInfo user_basic_info = userProfile.getBasic_info();
            nameView.setText(user_basic_info.getName());
            locationView.setText(user_basic_info.getCity());
            String introduce = getResources().getString(R.string.user_profile_introduce) + ":"
                    + userProfile.getParticipated_event_count();
            introduceView.setText(introduce);
            // 绑定的UID
            if (user_basic_info.getWechat_id() != null && !"".equals(user_basic_info.getWechat_id()))
                weixinText.setText("已绑定");
            if (user_basic_info.getSina_weibo_id() != null && !"".equals(user_basic_info.getSina_weibo_id()))
                weiboText.setText("已绑定");
            if (user_basic_info.getQq_id() != null && !"".equals(user_basic_info.getQq_id()))
                qqText.setText("已绑定");

        } else {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Account rows start authorization only while their label reads exactly the unbound text,
        // so tapping a bound row does nothing.
        switch (v.getId()) {
            case R.id.personal_weixin: // 微信
                if ("未绑定".equals(weixinText.getText().toString())) {
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(platform);//授权
                }
                break;
            case R.id.personal_weibo:// 微博
                if ("未绑定".equals(weiboText.getText().toString())) {
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    authorize(platform);//授权
                }
                break;
            case R.id.personal_qq:// QQ
                if ("未绑定".equals(qqText.getText().toString())) {
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    authorize(platform);//授权
                }
                break;
            case R.id.personal_hobbies:// 爱好
                intent = new Intent(getActivity().getApplicationContext(), ChooseCategoriesActivity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
                break;
            case R.id.personal_info:// 个人信息
                intent = new Intent(getActivity().getApplicationContext(), EditPersonalDetailActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * 授权操作
     */
    private void authorize(Platform platform) {
        // A null platform from ShareSDK.getPlatform ends the call with no message to the user.
        if (platform == null) {
            return;
        }
        // Registers this fragment so the result arrives in onComplete, onError or onCancel.
        platform.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        platform.SSOSetting(true);
        //获取用户资料
        platform.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Callbacks for other actions are ignored; matching ones are handed to the handler, which
        // shows the toast and makes the server call on its own thread.
        if (action == Platform.ACTION_USER_INFOR) {
            //因为要进入handler中处理,而handler只有一个形参的,所以要构建一个Object[]对象

            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), hashMap};


            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Only user-info failures produce a toast, but the stack trace is printed for every error.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled user-info request only produces a toast; the label stays unbound, so the row
        // can be tapped again.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }
}
