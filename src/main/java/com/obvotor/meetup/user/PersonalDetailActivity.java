/*
 * Shows the signed-in user's profile and lets the user link a WeChat, QQ or Sina Weibo account to
 * it. onCreate finds the views, then defers a loading popup and a profile fetch on a background
 * thread. The fetch stores its result in userProfile and sends GET_PROFILE, so the handler fills
 * the views on the main thread. Tapping an unlinked account row starts ShareSDK authorization, and
 * the listener callbacks post MSG_AUTH_* messages to the same handler. For a completed
 * authorization the handler calls the REST binding and updates the status label and the cached
 * Profile user.
 */
package com.obvotor.meetup.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PersonalDetailActivity extends Activity implements OnClickListener, PlatformActionListener {

    private final String     tag             = "PersonalDetailActivity";

    /**
     * Message codes shared by the ShareSDK callbacks, loadProfile and the handler's switch; the
     * four values 0 to 3 must stay distinct or the switch would route messages to the wrong case.
     */
    public final int         MSG_AUTH_CANCEL = 0;                  // 授权取消

    public final int         MSG_AUTH_ERROR  = 1;                  // 授权出错

    public final int         MSG_AUTH_COMPLETE = 2;               // 授权完成

    public final int GET_PROFILE = 3;

    private RelativeLayout   weixinLayout;
    private RelativeLayout   qqLayout;
    private RelativeLayout   weiboLayout;
    private ImageView        portraitView;
    private TextView         nameView;
    private TextView         locationView;
    private TextView         introduceView;
    private TextView         weiboStatusView;
    private TextView         wechatStatusView;
    private TextView         qqStatusView;
    private LinearLayout mainLayout;
    private RelativeLayout   hobbiesLayout;

    private RelativeLayout infoLayout;

    private PopupWindow loadingPopup;

    private UserProfile userProfile;

    /**
     * Set in onClick just before authorize, and read again in the handler to get the QQ or Weibo
     * user id; it holds only the platform tapped most recently.
     */
    private Platform          platform;

    /**
     * The REST call runs off the main thread and only assigns userProfile; the GET_PROFILE message
     * then hands control to init_view on the main thread, which treats a null result as a network
     * failure.
     */
    private void loadProfile(final int userId) {
        new Thread() {

            @Override
            public void run() {
                userProfile = RestApiManager.getUserProfile(userId);
                handler.sendEmptyMessage(GET_PROFILE);
            }
        }.start();
    }

    /**
     * The popup is created once and reused; it is anchored to mainLayout, so it can only be shown
     * after onCreate has found that view.
     */
    private void showLoadingDialog() {
        if (loadingPopup == null) {
            loadingPopup = DialogFactory.getLoadingPopup(PersonalDetailActivity.this);
        }
        loadingPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages keeps a late GET_PROFILE or authorization result from updating
        // views of a destroyed activity, and dismissing the popup keeps its window from outliving
        // the activity.
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Checks both null and isShowing, so it can be called from init_view and onDestroy whether or
     * not the popup was ever shown.
     */
    private void dismissLoadingDialog() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there; every view
     * update that starts on another thread goes through this handler.
     */
    private Handler handler   = new Handler() {
                                  @Override
                                  public void handleMessage(Message msg) {
                                      switch (msg.what) {
                                      case MSG_AUTH_CANCEL:
                                          // 取消授权
                                          Toast.makeText(getApplicationContext(), R.string.auth_cancel, Toast.LENGTH_SHORT).show();

                                          break;
                                      case MSG_AUTH_ERROR:
                                          // 授权失败
                                          Toast.makeText(getApplicationContext(), R.string.auth_error, Toast.LENGTH_SHORT).show();

                                          break;
                                      case MSG_AUTH_COMPLETE:
                                          // 授权成功
                                          Toast.makeText(getApplicationContext(), R.string.auth_complete, Toast.LENGTH_SHORT).show();

                                          // onComplete packs the object as an array of the
                                          // platform name followed by the result map.
                                          Object[] objs = (Object[]) msg.obj;
                                          String platname = (String) objs[0];
                                          HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                                          // Each branch sends the account id under its service key
                                          // in a BindingIDS. On success it marks the label as
                                          // bound and stores the id on the cached Profile user, so
                                          // other screens see the link without refetching.
                                          // WeChat's id comes from the result map's unionid entry.
                                          if (platname == Wechat.NAME) {
                                              String id = res.get("unionid").toString();
                                              BindingIDS ids = new BindingIDS();
                                              ids.setWechat_id(id);
                                              if (RestApiManager.bindingPartnerUserExt("wechat", ids)) {
                                                  wechatStatusView.setText("已绑定");
                                                  Profile.getUser().setWechat_id(id);
                                                  Toast.makeText(PersonalDetailActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                              } else {
                                                  Toast.makeText(PersonalDetailActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                                              }
                                          } else if (platname == QQ.NAME) {
                                              // QQ and Weibo ids are read from the platform object
                                              // that onClick stored in the platform field, not
                                              // from the result map.
                                              String id = platform.getDb().getUserId();
                                              BindingIDS ids = new BindingIDS();
                                              ids.setQq_id(id);
                                              if (RestApiManager.bindingPartnerUserExt("qq", ids)) {
                                                  qqStatusView.setText("已绑定");
                                                  Profile.getUser().setQq_id(id);
                                                  Toast.makeText(PersonalDetailActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                              } else {
                                                  Toast.makeText(PersonalDetailActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                                              }
                                          } else if (platname == SinaWeibo.NAME) {
                                              String id = platform.getDb().getUserId();
                                              BindingIDS ids = new BindingIDS();
                                              ids.setSina_weibo_id(id);
                                              if (RestApiManager.bindingPartnerUserExt("sinaWeibo", ids)) {
                                                  weiboStatusView.setText("已绑定");
                                                  Profile.getUser().setSina_weibo_id(id);
                                                  Toast.makeText(PersonalDetailActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                              } else {
                                                  Toast.makeText(PersonalDetailActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                                              }
                                          }

                                          break;
                                      // Sent by loadProfile's thread once the fetch has returned,
                                      // whether or not it succeeded.
                                      case GET_PROFILE:
                                          init_view();
                                          break;
                                      default:
                                          break;
                                      }
                                  };
                              };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_detail);
        initTitleBar();

        // Captured as final so the posted runnable can use it; Profile.getUser() has to be
        // non-null when this screen opens.
        final int userId = Profile.getUser().getId();

        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        portraitView = (ImageView) findViewById(R.id.personal_profile_portrait);
        nameView = (TextView) findViewById(R.id.personal_profile_name);
        locationView = (TextView) findViewById(R.id.personal_profile_location);
        introduceView = (TextView) findViewById(R.id.personal_profile_introduce);

        weiboStatusView = (TextView) findViewById(R.id.tv_weibo);
        wechatStatusView = (TextView) findViewById(R.id.tv_weixin);
        qqStatusView = (TextView) findViewById(R.id.tv_qq);

        weixinLayout = (RelativeLayout) findViewById(R.id.personal_weixin);
        qqLayout = (RelativeLayout) findViewById(R.id.personal_qq);
        weiboLayout = (RelativeLayout) findViewById(R.id.personal_weibo);
        hobbiesLayout = (RelativeLayout) findViewById(R.id.personal_hobbies);
        infoLayout = (RelativeLayout) findViewById(R.id.personal_info);

        // Posting waits until the view hierarchy is attached, which the popup's showAtLocation
        // needs.
        nameView.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                loadProfile(userId);
            }
        });
    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        TextView headTextView = (TextView) findViewById(R.id.head);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headTextView.setText("个人信息");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the name and portrait from the cached user each time the screen becomes
        // visible, for example after returning from EditPersonalDetailActivity.
        User user = Profile.getUser();
        nameView.setText(user.getName());

        String image = Profile.getUser().getImage();
        Log.v("", "personal image is: " + image);
        // A null or blank image leaves the portrait unchanged. A value starting with http is used
        // as is. Any other value is treated as a relative path: "a/b.jpg" becomes
        // IMAGE_SERVICE_URL + "a/b.jpg".
        if(image != null && image.trim().length() > 0) {
            if (image.startsWith("http")) {
                BaseViewAdapter.loadBitmap(portraitView, image, null);
            } else {
                BaseViewAdapter.loadBitmap(portraitView, Constant.IMAGE_SERVICE_URL + image, null);
            }
        }
    }

    protected void init_view() {
        // Dismissed before the null check so the popup closes on both the failure and the success
        // path.
        dismissLoadingDialog();
        if (userProfile == null) {
            Toast.makeText(PersonalDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            // Returning here skips attaching the click listeners, so after a failed fetch none of
            // the rows respond to taps.
            return;
        }

        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        hobbiesLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);

        UserProfileBasicInfo info = userProfile.getBasic_info();
        // The server's name overwrites the cached name that onStart set.
        nameView.setText(info.getName());
        locationView.setText(info.getCity());
        // Joins the label and the participated-event count with a colon; a count of 5 gives the
        // label followed by ":5".
        String text = getResources().getString(R.string.user_profile_introduce) + ":" + userProfile.getParticipated_event_count();
        introduceView.setText(text);

        // A label is set to bound only when its id is non-null and non-empty; otherwise it keeps
        // its current text, which onClick reads as the binding state.
        if (info.getWechat_id() != null && !"".equals(info.getWechat_id()))
            wechatStatusView.setText("已绑定");

        if (info.getSina_weibo_id() != null && !"".equals(info.getSina_weibo_id()))
            weiboStatusView.setText("已绑定");

        if (info.getQq_id() != null && !"".equals(info.getQq_id()))
            qqStatusView.setText("已绑定");

    }

    /**
     * The three account rows start authorization only while their status label reads the unbound
     * text, so tapping a row that is already bound does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.personal_weixin: {
                if ("未绑定".equals(wechatStatusView.getText().toString())) {
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(platform);
                }
                break;
            }
            case R.id.personal_qq: {
                if ("未绑定".equals(qqStatusView.getText().toString())) {
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    authorize(platform);
                }
                break;
            }
            case R.id.personal_weibo: {
                if ("未绑定".equals(weiboStatusView.getText().toString())) {
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    authorize(platform);
                }
                break;
            }
            case R.id.personal_hobbies: {
                Intent intent = new Intent(this, ChooseCategoriesActivity.class);
                // The value 2 in the "from" extra is passed to ChooseCategoriesActivity, whose
                // handling of it is not in this class.
                intent.putExtra("from", 2);
                startActivity(intent);
                break;
            }
            case R.id.personal_info: {
                Intent intent = new Intent(this, EditPersonalDetailActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * A null platform is ignored. Otherwise this activity is registered as the listener so the
     * callbacks below receive the result. showUser(null) asks for the authorized user's own info,
     * which is why each callback filters on ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

        // Other action types are dropped. The name and result map travel in a message so the
        // binding and view updates run on the handler's thread.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[] { platform.getName(), res };
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Only user-info failures are reported to the user, but the stack trace is printed for
        // every action.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Only a cancelled user-info request shows the cancel toast; other cancelled actions are
        // silent.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

}
