/*
 * Renders one event's detail page inside the host EventDetailNewActivity and turns taps on it into
 * joins, ticket purchases, likes, lucky-draw attempts, calendar entries, shares and moves to other
 * screens. onCreateView binds the layout's views, and the host later pushes loaded data through
 * initView. initView stores the EventDetail, fills the views and rebuilds the bottom button bar
 * from ticket state, membership and time windows. Most taps land in the single onClick switch,
 * which reads the eventDetail, eventId, canJoin and likeCountView that initView left behind, so
 * initView must have run before most buttons do anything. Network calls go through RestApiManager,
 * while the calendar flow and rich-description parsing run on worker threads and hand their
 * results back through Handlers.
 */
package com.obvotor.meetup.event.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.MD5Utils;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.common.TimeCount;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.activity.AddEventPicActivity;
import com.obvotor.meetup.event.activity.BillWebViewActivity;
import com.obvotor.meetup.event.activity.EventAttendeesListActivity;
import com.obvotor.meetup.event.activity.EventCommentsActivity;
import com.obvotor.meetup.event.activity.EventDescWebViewActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.event.activity.InviteFriendsActivity;
import com.obvotor.meetup.event.activity.ViewAnnouncementActivity;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.event.enumm.EventStatus;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.EventReviewModel;
import com.obvotor.meetup.model.Order;
import com.obvotor.meetup.model.SimpleResponse;
import com.obvotor.meetup.model.TicketDetail;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserEvent;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.model.UserEventType;
import com.obvotor.meetup.model.shortEventDetail;
import com.obvotor.meetup.ticket.BookingActivity;
import com.obvotor.meetup.ticket.ChooseSeatWebview;
import com.obvotor.meetup.user.UserProfileActivity;
import com.obvotor.meetup.util.CalendarUtils;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.DrawableUtils;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.dialog.SimpleImageViewDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * The fragment is its own click listener: every view registered with setOnClickListener(this) is
 * told apart by its id in onClick, so a new button needs both a registration and a case there.
 */
public class EventDetailInfoFragment extends Fragment implements View.OnClickListener {
    private TextView titleView;
    private TimeCount drawTimer;
    private ImageView titleImageView;

    private RelativeLayout organizerLayout;
    private TextView organizerNameView;
    private ImageView organizerImageView;

    private TextView locationView;
    private TextView dateView;
    private TextView contactView;
    private TextView descriptionView;
    private WebView descriptionWebView;
    private RelativeLayout descriptionLayout;
    private TextView candidatesTagView;

    private TextView showAllView;

    private TextView commentCountView;
    private TextView pictureCountView;
    private TextView addCalendarView;

    private LinearLayout contactSection;
    private LinearLayout luckyDrawSection;
    private Button luckyDrawButton;

    private ImageView refreshView;
    private ImageView shareView;

    private TextView announcementView;


    /**
     * Copied from the host's static eventID in onCreate and used in every intent extra and REST
     * call made here.
     */
    private int eventId;
    private Activity hostActivity;
    private EventDetailNewActivity detailActivity;
    private EventDetail eventDetail;
    private View rootView;
    private Dialog imageDialog;
    private Activity contextActivity;
    /**
     * Stays null until initView runs. initView sets it from cancellation, organizer identity and
     * membership, then may overwrite it again while it builds the button bar.
     */
    private EventStatus eventStatus = null;
    /**
     * initView sets this true only for an event that is not cancelled, not organized by the
     * current user and not one the user is a member of. It chooses the join-button path in
     * initView and is passed as the "joined" extra to the photo screen.
     */
    private boolean canJoin = true;

    /**
     * Filled from the event detail in initView and replaced by the code the server returns after a
     * successful join.
     */
    private int joinCode = 0;

    /**
     * Built on the first call to showJaccountNotice and reused on later calls, so its listeners
     * always refer to the same instance.
     */
    private Dialog jaccountDialog ;

    public EventDetailNewActivity getDetailNewActivity() {
        return detailActivity;
    }

    public void setDetailNewActivity(EventDetailNewActivity detailNewActivity) {
        this.detailActivity = detailNewActivity;
    }

    /**
     * Sends a join action for the current user, tells the socket manager about the event, and on
     * success shows the join code and asks the host to reload.
     */
    private void joinEvent(){
        Log.i("EventDetailInfoFragment", "join event");
        UserEvent userEvent = new UserEvent();
        userEvent.setAction(UserEventType.USER_EVENT_ACTION_JOIN);
        userEvent.setEvent_id(eventId);
        userEvent.setUser_id(Profile.getUser().getId());
        // A blocking request made on the calling thread, which here is the click handler.
        UserEventDetail detail = RestApiManager.updateUserEvent(userEvent);
        // The socket notification goes out whether or not the REST call returned details.
        SocketManager.getManager(contextActivity).userEvent(eventId);
        // A null result ends the method quietly: no dialog appears and no reload happens.
        if (detail != null) {
            joinCode = detail.getBasic_info().getJoin_code();
            Log.v("TEST1","code: "+joinCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
            builder.setMessage("参加成功，您的活动号码：" + joinCode);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            // The same reload the refresh button uses, so the page is rebuilt with the new
            // membership and button bar.
            detailActivity.initDate();
        }
    }

    /**
     * Shows a notice that the ticket needs a university login. Cancel only dismisses. Confirm
     * opens BillWebViewActivity on JACCOUNT_URL with need_cookie false and clean_cookie true, then
     * dismisses.
     */
    private void showJaccountNotice() {
        if (jaccountDialog == null) {
            jaccountDialog = DialogFactory.getNotice(hostActivity,
                    "提示", "该票仅限学生购票，请以jaccount账号登陆。", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            jaccountDialog.dismiss();
                        }
                    }, "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(hostActivity, BillWebViewActivity.class);
                            intent.putExtra("webview_url", Constant.JACCOUNT_URL);
                            intent.putExtra("webview_name", "上海交通大学统一身份认证");
                            intent.putExtra("need_cookie", false);
                            intent.putExtra("clean_cookie", true);
                            hostActivity.startActivity(intent);
                            jaccountDialog.dismiss();
                        }
                    });
        }
        // Repeated taps while the dialog is already up do not show it a second time.
        if (!jaccountDialog.isShowing()) {
            jaccountDialog.show();
        }
    }

    /**
     * Must stay equal to the requestCode in the PermissionSuccess and PermissionFail annotations
     * below, because PermissionGen uses this number to pick the method to call.
     */
    private final int requestCode = 100;

    private void requestCalendarPermission() {
        // Asks for both calendar permissions at once. PermissionGen calls successCalendar when
        // they are granted and failCalendar when any is denied.
        PermissionGen.needPermission(this, requestCode, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,});
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system's permission result to PermissionGen. Without this hand-off neither
        // annotated method would ever run.
        PermissionGen.onRequestPermissionsResult(EventDetailInfoFragment.this, requestCode, permissions, grantResults);
    }

    /**
     * Runs once calendar access is granted. It fetches the user's paid orders on a worker thread,
     * picks start and end times, and inserts a calendar entry with the event's title, description
     * and location.
     */
    @PermissionSuccess(requestCode = 100)
    public void successCalendar() {
        // The permission dialog can come back before initView has stored any data.
        if (eventDetail == null) {
            Toast.makeText(hostActivity, "数据尚未加载...", Toast.LENGTH_SHORT).show();
            return;
        }
        final Date s = eventDetail.getBasic_info().getStart_time();
        final Date e = eventDetail.getBasic_info().getEnd_time();
        // This local Handler is bound to the thread running successCalendar. The worker thread
        // below posts the order list to it, so the calendar insert and the toasts happen on that
        // thread.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // The event's own times are the defaults, used when there is no paid order.
                Date start = s;
                Date end = e;
                List<Order> orders = (List) msg.obj;
                // The first paid order's ticket times replace the defaults when they are
                // non-empty. For example, an event set for 09:00 to 18:00 with a ticket for 14:00
                // to 16:00 gives a calendar entry from 14:00 to 16:00.
                if (orders!=null && !orders.isEmpty()) {
                    TicketDetail ticketDetail = orders.get(0).getTicket_detail();
                    if (StringUtils.isNotEmpty(orders.get(0).getTicket_detail().getStart_time())) {
                        start = DateUtil.getDateFromStr(ticketDetail.getStart_time(), "yyyy-MM-dd HH:mm:ss");
                    }
                    if (StringUtils.isNotEmpty(ticketDetail.getEnd_time())) {
                        end = DateUtil.getDateFromStr(ticketDetail.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                    }
                }
                // A missing date is passed to CalendarUtils as 0 milliseconds.
                long startTime = 0;
                long endTime = 0;
                if (start!=null) {
                    startTime = start.getTime();
                }
                if (end!=null) {
                    endTime = end.getTime();
                }
                // When the description is empty, the title is used as the calendar entry's body.
                String description = eventDetail.getBasic_info().getDescription();
                if (StringUtils.isEmpty(description)) {
                    description = eventDetail.getBasic_info().getTitle();
                }
                boolean status = CalendarUtils.insertCalendarEvent(hostActivity, eventDetail.getBasic_info().getTitle(), description, eventDetail.getBasic_info().getLocation(), startTime, endTime);
                if (status) {
                    Toast.makeText(hostActivity, "添加日历成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(hostActivity, "添加日历失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The order list, which may be null, travels as msg.obj to the handler above.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<Order> orders = RestApiManager.getEventPaidOrder(eventDetail.getBasic_info().getId());
                Message msg = handler.obtainMessage();
                msg.obj = orders;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * 检测到拒绝后的逻辑
     */
    @PermissionFail(requestCode = 100)
    public void failCalendar() {
        // A denial only shows a toast; nothing is retried.
        Toast.makeText(getContext(), "获取日历权限失败", Toast.LENGTH_SHORT).show();
    }


    /**
     * Central dispatcher for every view registered with this fragment as listener. Several cases
     * read eventDetail without a null check, and those buttons only get their listeners inside
     * initView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //活动详情
            case R.id.event_detail_tv:
                hideComments();
                break;
            //活动留言
            case R.id.comment_tv: {
                Intent intent = new Intent(hostActivity, EventCommentsActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
            }
            break;
            case R.id.addCal: {
                // Calendar insertion does not happen here; it waits for the permission callback in
                // successCalendar.
                requestCalendarPermission();
            }
            break;
            //活动照片
            case R.id.picture_tv: {
                Intent intent = new Intent(hostActivity, AddEventPicActivity.class);
                intent.putExtra("event_id", eventId);
                // Passes canJoin, the flag set in initView, under the "joined" key.
                intent.putExtra("joined", this.canJoin);
                startActivity(intent);
            }
            break;
            //参加活动
            case R.id.detail_join_event:
                // The join button is inflated only by initView, so eventDetail is already set when
                // this runs.
                Log.v("test", "test!!!" + eventDetail.getBasic_info().getPhone_required());
                // phone_required is lowercased and compared to "true". Any other value joins at
                // once without checking the phone number.
                if (!"true".equals(eventDetail.getBasic_info().getPhone_required().toLowerCase())) {
                    Log.v("test", "test!!!" + Profile.getUser().getPhone());
                    joinEvent();
                } else {
                    Log.v("test", "test!!!" + Profile.getUser().getPhone());
                    // A user with no phone number gets a bottom popup. Position 1 dismisses it and
                    // joins; any other position only dismisses it.
                    if (Profile.getUser().getPhone() == null || Profile.getUser().getPhone().isEmpty()) {
                        PopupWindow windwo = DialogFactory.getEventMobile(contextActivity, new DialogFactory.MyPupupclicklistener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, int position) {
                                if (position == 1) {
                                    popupWindow.dismiss();
                                    joinEvent();
                                } else {
                                    popupWindow.dismiss();
                                }
                            }
                        });
                        windwo.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        // Dims the whole window to half opacity behind the popup.
                        hostActivity.getWindow().getDecorView().setAlpha(0.5f);
                    } else {
                        joinEvent();
                    }
                }
                break;
            //刷新活动
            case R.id.event_detail_refresh:
                // The toast follows the reload call whatever its outcome.
                detailActivity.initDate();
                Toast.makeText(hostActivity, "刷新成功!", Toast.LENGTH_LONG).show();
                break;


            //添加照片
            case R.id.add_pics: {
                Intent intent = new Intent(hostActivity, AddEventPicActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
            }
            break;

            //添加评论
            case R.id.add_comments: {
                Intent intent = new Intent(hostActivity, EventCommentsActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
            }
            break;

            //获取更多参与人员
            case R.id.event_detail_show_all: {
                Intent intent = new Intent(hostActivity, EventAttendeesListActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
            }
            hideComments();
            break;

            //查看公告
            case R.id.get_announcement: {
                Intent intent = new Intent(hostActivity, ViewAnnouncementActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
            }
            break;

            //活动秒杀
            case R.id.event_detail_miaosha_commit:
                // Only members may try the draw. The request is sent with the event id and the
                // draw's own id and blocks the click handler until it answers.
                if (this.eventDetail.is_member()) {
                    SimpleResponse sr = RestApiManager.luckyDraw(this.eventId, this.eventDetail.getDraw().getBasic_info().getId());
                    if (sr.isSuccess()) {
                        Utils.showAlert(hostActivity, "恭喜您，抢到了!");
                        this.luckyDrawButton.setText("恭喜您，中奖了!");
                        this.luckyDrawButton.setClickable(false);
                        this.luckyDrawButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    } else {
                        // Codes 201 and 203 show the server's message on the button and lock it.
                        // Codes 204 and 205 show a retry prompt and leave the button usable. Code
                        // 202 shows a not-started prompt. Any other failure code shows nothing.
                        if (sr.getCode() == 201 || sr.getCode() == 203) {
                            Utils.showAlert(hostActivity, sr.getMsg());
                            this.luckyDrawButton.setText(sr.getMsg());
                            this.luckyDrawButton.setClickable(false);
                            this.luckyDrawButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
                        } else if (sr.getCode() == 204 || sr.getCode() == 205) {
                            Utils.showAlert(hostActivity, "系统繁忙，请重新再试！");
                        } else if (sr.getCode() == 202) {
                            Utils.showAlert(hostActivity, "秒杀还未开始，请稍后再试");
                        }
                    }
                } else {
                    Utils.showAlert(hostActivity, "你没有加入该活动，不能参与秒杀！");
                }
                break;

            //分享
            case R.id.event_detail_share_iv:
                shareEvent();
                break;

            //加入公共活动
            case R.id.detail_event_pay:
                // initView writes "2" into the entrance id before it inflates this button, so taps
                // that follow an initView call go to the web booking branch.
                if (eventDetail.getBasic_info().getEntrance_id() == null) {
                    Intent intent = new Intent(hostActivity, BookingActivity.class);
                    intent.putExtra("event", eventDetail.getBasic_info());
                    startActivity(intent);
                } else {
                    // A lone ticket of type "stju" requires a linked university id. Without one
                    // the notice dialog appears and the purchase stops.
                    if (isStjuTicket(eventDetail)) {
                        //需要交大身份登陆
                        if (StringUtils.isEmpty(Profile.getUser().getSjtu_id())) {
                            showJaccountNotice();
                            break;
                        }
                    }
                    //用用户的token登录
                    String token = Profile.getUser().getToken();
                    // The bill login signature is the MD5 of token, platform name, current
                    // millisecond timestamp and a fixed suffix joined in that order. If billLogin
                    // reports failure, nothing else happens.
                    String time = System.currentTimeMillis() + "";
                    String t = token+"android"+time+"^&HUL@QU@N#@NDRIOD";
                    String signature = MD5Utils.md5(t);
                    BillLogin billLogin = new BillLogin(token,"android",time,signature);
                    if (!RestApiManager.billLogin(billLogin)) {
                        break;
                    }

                    Intent intent = new Intent(hostActivity, ChooseSeatWebview.class);
                    String webview_url = "";
                    // More than one ticket, or exactly one ticket with verify_required "true",
                    // opens the general booking page for the event with a zh or en language
                    // suffix.
                    if(eventDetail.getTicket_details().size() > 1 || (eventDetail.getTicket_details().size()==1 && "true".equals(eventDetail.getBasic_info().getVerify_required()))){
                        webview_url = Utils.isZh(hostActivity)?  Constant.ONLINEBOOK_URL_NEW+eventId+"&gl=zh" : Constant.ONLINEBOOK_URL_NEW+eventId+"&gl=en";
                    }else{
                        if(eventDetail.getTicket_details().size() == 1 && (eventDetail.getTicket_details().get(0).getEntrance_id() == null|| "0".equals(eventDetail.getTicket_details().get(0).getEntrance_id()))){
                            //无权限无选座跳转
                            int point = eventDetail.getTicket_details().get(0).getMin_point();
                            // A nonzero minimum point value gates the ticket. For example, a
                            // 50-point minimum with a user holding 30 shows a toast and returns
                            // before any screen opens.
                            if(point!=0 && Profile.getUser().getPoint()<point){
                                Toast.makeText(hostActivity,"参加此活动需要积分达到"+point+"分",Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The no-seat URL template is filled with the event id and the single
                            // ticket's id, and the language suffix comes from Utils.isZh.
                            webview_url = Utils.isZh(hostActivity)? String.format(Constant.ONLINEBOOK_URL_NOSEAT+"&gl=zh", eventId, eventDetail.getTicket_details().get(0).getId()): String.format(Constant.ONLINEBOOK_URL_NOSEAT+"&gl=en", eventId, eventDetail.getTicket_details().get(0).getId());
                        }else{
                            //有权限有选座跳转
                            webview_url = String.format(Constant.ONLINEBOOK_URL_SEAT, eventId, eventDetail.getTicket_details().get(0).getId());
                        }
                    }
                    intent.putExtra("webview_url", webview_url);
                    intent.putExtra("eventId", eventId);
                    // The web screen's title is "参加活动" when hasNoSeatTickets is true, and "购票"
                    // otherwise.
                    intent.putExtra("webview_name", hasNoSeatTickets(eventDetail) ? "参加活动" : "购票");
                    startActivity(intent);
                }


                break;

            case R.id.desc_rl:
                // desc_rl only gets this listener from initView when description_url is non-empty.
                Intent intentDesc = new Intent(hostActivity, EventDescWebViewActivity.class);
                intentDesc.putExtra("url", eventDetail.getBasic_info().getDescription_url());
                startActivity(intentDesc);
                break;

            case R.id.like_iv:
                // Toggles the like. A stored review that is true means the user has liked, so this
                // branch sends an unlike; a false review, or none at all, sends a like.
                if (this.eventDetail.getReview() != null) {
                    if (this.eventDetail.getReview().getReview_result()) {
                        //取消
                        EventReviewModel model = new EventReviewModel();
                        // Unlike: on success the icon turns back to the plain heart, the stored
                        // review is cleared, and the shown count drops by one, floored at 0. For
                        // example, "0" becomes -1 and is then shown as 0.
                        model.setEvent_id(this.eventDetail.getBasic_info().getId());
                        model.setReview_result(false);
                        model.setUser_id(Profile.getUser().getId());
                        if (RestApiManager.reviewEvent(model)) {
                            ((ImageView) view).setImageResource(R.drawable.event_like);
                            this.eventDetail.setReview(null);
                            if (this.likeCountView != null) {
                                String countText = this.likeCountView.getText().toString();
                                int count = Integer.valueOf(countText) - 1;
                                if (count <= 0) {
                                    count = 0;
                                }
                                this.likeCountView.setText(String.valueOf(count));
                            }
                        }
                    } else {
                        //点赞
                        EventReviewModel model = new EventReviewModel();
                        // Like over an earlier false review: on success the icon fills in, this
                        // model becomes the stored review, and the count text goes up by one.
                        model.setEvent_id(this.eventDetail.getBasic_info().getId());
                        model.setReview_result(true);
                        model.setUser_id(Profile.getUser().getId());
                        if (RestApiManager.reviewEvent(model)) {
                            ((ImageView) view).setImageResource(R.drawable.event_liked);
                            this.eventDetail.setReview(model);
                            if (this.likeCountView != null) {
                                String countText = this.likeCountView.getText().toString();
                                int count = Integer.valueOf(countText) + 1;
                                if (count <= 0) {
                                    count = 0;
                                }
                                this.likeCountView.setText(String.valueOf(count));
                            }
                        }

                        break;
                    }
                } else {
                    //点赞
                    EventReviewModel model = new EventReviewModel();
                    // First-time like: same steps as above. likeCountView exists only when the
                    // ticket bar was built, so otherwise the count is left untouched.
                    model.setEvent_id(this.eventDetail.getBasic_info().getId());
                    model.setReview_result(true);
                    model.setUser_id(Profile.getUser().getId());
                    if (RestApiManager.reviewEvent(model)) {
                        ((ImageView) view).setImageResource(R.drawable.event_liked);
                        this.eventDetail.setReview(model);
                        if (this.likeCountView != null) {
                            String countText = this.likeCountView.getText().toString();
                            int count = Integer.valueOf(countText) + 1;
                            if (count <= 0) {
                                count = 0;
                            }
                            this.likeCountView.setText(String.valueOf(count));
                        }
                    }

                    break;
                }
                break;
            case R.id.invite_friends_join:{
                Intent intent = new Intent(hostActivity, InviteFriendsActivity.class);
                intent.putExtra("event_id", eventId);
                shortEventDetail detail = null;
                if(eventDetail!=null){
                    detail = new shortEventDetail();
                    String title = eventDetail.getBasic_info().getTitle();
                    String content = eventDetail.getBasic_info().getDescription();
                    String url = Constant.EVENT_SHARE_URL + eventDetail.getBasic_info().getId();
                    // The literal "0" stands in for the image URL when the event has no
                    // introduction images.
                    String imageUrl = eventDetail.getIntroduction_images()!=null&&eventDetail.getIntroduction_images().size()>0?eventDetail.getIntroduction_images().get(0):"0";
                    detail.setEvent_id(eventId);
                    detail.setUrl(url);
                    detail.setTitle(title);
                    detail.setContent(content);
                    detail.setImageUrl(imageUrl);
                }
                // detail stays null when no event data has been loaded yet.
                intent.putExtra("detail", detail);
                startActivity(intent);
            }
            break;

        }
    }

    /**
     * The comment layout is looked up in the host activity, not in rootView. INVISIBLE keeps the
     * space it takes up in the layout.
     */
    private void hideComments() {
        View layout = hostActivity.findViewById(R.id.comment_layout);
        layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the fragment with the id stored as a string under "eventId" in its arguments.
     */
    public static EventDetailInfoFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("eventId", id);
        EventDetailInfoFragment fragment = new EventDetailInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // eventId is read from the host activity's static field, so the host must set that field
        // before this fragment is created.
        this.eventId = EventDetailNewActivity.eventID;
    }

    @Override
    public void onDestroy() {
        // Stops the lucky-draw countdown so it does not keep updating the button after the
        // fragment is destroyed.
        if (drawTimer != null) {
            drawTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inflates event_detail, caches its views in fields for initView and hooks up the
     * always-present clickable views. It shows no event data; that arrives later through initView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_detail, container, false);

        hostActivity = getActivity();
        contextActivity = getActivity();
        titleView = (TextView) rootView.findViewById(R.id.head);
        // The host page has its own back, tabs and menu; of this layout's header only the title shows.
        rootView.findViewById(R.id.back).setVisibility(View.GONE);
        rootView.findViewById(R.id.head_menu).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.event_detail_tab_event).getParent()).setVisibility(View.GONE);
        titleImageView = (ImageView) rootView.findViewById(R.id.eventTitleImage);
        // A default background is shown until initView loads the first introduction image.
        titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_background));

        organizerLayout = (RelativeLayout) rootView.findViewById(R.id.event_detail_organizer);
        organizerNameView = (TextView) rootView.findViewById(R.id.organizerName);
        organizerImageView = (ImageView) rootView.findViewById(R.id.organizerImage);

        locationView = (TextView) rootView.findViewById(R.id.event_location);
        dateView = (TextView) rootView.findViewById(R.id.event_date);
        contactView = (TextView) rootView.findViewById(R.id.event_contact);


        showAllView = (TextView) rootView.findViewById(R.id.event_detail_show_all);
        descriptionView = (TextView) rootView.findViewById(R.id.event_detail);
        descriptionWebView = (WebView) rootView.findViewById(R.id.desc_webview);
        descriptionLayout = (RelativeLayout) rootView.findViewById(R.id.desc_rl);
        candidatesTagView = (TextView) rootView.findViewById(R.id.event_candidates_tag);
        contactSection = (LinearLayout) rootView.findViewById(R.id.event_contact_section);
        luckyDrawSection = (LinearLayout) rootView.findViewById(R.id.event_detail_miaosha_setion);
        luckyDrawButton = (Button) rootView.findViewById(R.id.event_detail_miaosha_commit);
        refreshView = (ImageView) rootView.findViewById(R.id.event_detail_refresh);

        announcementView = (TextView) rootView.findViewById(R.id.get_announcement);

        // Runs before any data arrives, because it only changes the process-wide
        // ViewConfiguration.
        disablePermanentMenuKey();

        TextView eventDescriptionView = (TextView) rootView.findViewById(R.id.event_detail_tv);
        commentCountView = (TextView) rootView.findViewById(R.id.comment_tv);
        pictureCountView = (TextView) rootView.findViewById(R.id.picture_tv);

        addCalendarView = (TextView) rootView.findViewById(R.id.addCal);

        // Only views that always exist in this layout get listeners here. Button-bar views are
        // inflated and wired in initView.
        showAllView.setOnClickListener(this);
        luckyDrawButton.setOnClickListener(this);

        refreshView.setOnClickListener(this);
        announcementView.setOnClickListener(this);

        eventDescriptionView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        pictureCountView.setOnClickListener(this);

        addCalendarView.setOnClickListener(this);

        return rootView;
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to false on the
     * configuration for this activity, so hasPermanentMenuKey then reports false. Any reflection
     * failure is logged at debug level and otherwise ignored.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration configuration = ViewConfiguration.get(hostActivity);
            Field menuKeyFiled = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyFiled != null) {
                menuKeyFiled.setAccessible(true);
                menuKeyFiled.setBoolean(configuration, false);
            }
        } catch (Exception e) {
            Log.d("EventDetailInfoFragment", e.getLocalizedMessage());
        }
    }


    /**
     * True only when there is exactly one ticket and its type is "stju". A null list, an empty
     * list or several tickets give false.
     */
    private boolean isStjuTicket(EventDetail eventDetail){
        List<TicketDetail> ticketDetails = eventDetail.getTicket_details();
        if(ticketDetails!=null){
            if(ticketDetails.size()==1){
                return "stju".equals(ticketDetails.get(0).getTicket_type());
            }
        }
        return false;
    }

    /**
     * Takes the loaded EventDetail and fills every view, then rebuilds the button bar, the
     * lucky-draw section, the announcement and the images. Everything runs inside one try block,
     * so an exception partway through leaves the views set so far and skips the rest, with only a
     * log line. It needs onCreateView to have run first.
     */
    public void initView(EventDetail eventDetail) {
        try {
            this.eventDetail = eventDetail;
            // joinCode is refreshed from the server data on every load.
            joinCode = eventDetail.getJoin_code();
            Log.v("TEST","code: "+joinCode);
            titleView.setText(eventDetail.getBasic_info().getTitle()); //设置标题

            ImageView vImage = (ImageView) rootView.findViewById(R.id.v);
            // The organizer's level name picks the badge: "大v" gives big_v, "小v" gives small_v,
            // and anything else or no level clears the badge.
            if (eventDetail.getOrganizer().getLevel() != null && "大v".equals(eventDetail.getOrganizer().getLevel().getName())) {
                vImage.setBackgroundResource(R.drawable.big_v);
            } else if (eventDetail.getOrganizer().getLevel() != null && "小v".equals(eventDetail.getOrganizer().getLevel().getName())) {
                vImage.setBackgroundResource(R.drawable.small_v);
            } else {
                vImage.setBackgroundDrawable(null);
            }
            locationView.setText(eventDetail.getBasic_info().getLocation());
            String date = DateUtil.formateDate(eventDetail.getBasic_info().getStart_time()) + " - " + DateUtil.formateDate(eventDetail.getBasic_info().getEnd_time());
            dateView.setText(date);//设置日期
            // A null or empty contact hides the whole contact section instead of showing a blank
            // line.
            if (eventDetail.getBasic_info().getContact() != null && !eventDetail.getBasic_info().getContact().isEmpty()) {
                contactView.setText(eventDetail.getBasic_info().getContact());
            } else {
                contactSection.setVisibility(View.GONE);
            }

            // Downloads each HTML image synchronously and scales it to the full screen width,
            // keeping its aspect ratio. For example, a 400x300 image on a 1080-pixel-wide screen
            // gets bounds of 1080x810. A zero intrinsic width gives a height of 0, and any
            // download failure returns null for that image.
            Html.ImageGetter imgGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Drawable drawable = null;
                    try {
                        URL url = new URL(source);
                        try (InputStream in = url.openStream()) {
                            drawable = Drawable.createFromStream(in, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (drawable != null) {
                        drawable.setBounds(0, 0, Screen.getScreenWidth(hostActivity), drawable.getIntrinsicWidth() == 0 ? 0 : (Screen.getScreenWidth(hostActivity) * drawable
                                .getIntrinsicHeight()) / drawable.getIntrinsicWidth());// 设置图片宽高
                    }
                    return drawable;
                }
            };

            // Rich HTML goes into both the TextView, parsed on a worker thread, and the WebView. A
            // missing rich description falls back to the plain text description.
            if(StringUtils.isNotEmpty(eventDetail.getBasic_info().getRich_description())){
                final String richDescription = eventDetail.getBasic_info().getRich_description();
                // The placeholder stays until the worker thread posts the parsed result.
                descriptionView.setText("加载中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Spanned html = Html.fromHtml(richDescription.replaceAll("http://lift", "https://liftweb"), imgGetter, null);

                        // Uses the field handler, not the local one in successCalendar, to set the
                        // text on the looper that handler is bound to.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 更新界面
                                descriptionView.setLineSpacing(10,1);
                                descriptionView.setText(html);
                            }
                        });
                    }
                }).start();
                // Every link followed inside the description WebView loads in that same view
                // instead of an external app.
                descriptionWebView.setWebViewClient(new WebViewClient(){

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);

                        return true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Passes SSL errors to WebViewClient's default handling.
                        super.onReceivedSslError(view,handler,error);
                    }
                });
                // TEXT_AUTOSIZING is only used from KitKat on; older versions use NORMAL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                descriptionWebView.loadData(richDescription, "text/html", "utf-8");

            }else{

                // Plain text gets a 1.5x line multiplier, while rich text uses an extra 10 pixels
                // per line.
                descriptionView.setLineSpacing(0,1.5f);
                descriptionView.setText(eventDetail.getBasic_info().getDescription());

            }

            // The arrow and the tap-through to the description page appear only when
            // description_url is non-null and non-empty.
            if (eventDetail.getBasic_info().getDescription_url() != null && !"".equals(eventDetail.getBasic_info().getDescription_url())) {
                rootView.findViewById(R.id.desc_right).setVisibility(View.VISIBLE);
                descriptionLayout.setOnClickListener(this);
            } else {
                rootView.findViewById(R.id.desc_right).setVisibility(View.GONE);
            }

            // Comment and photo counts use the form label(count), for example a label followed by
            // "(12)". The CHINA locale fixes how the number is formatted.
            commentCountView.setText(String.format(Locale.CHINA,"%s(%d)",getString(R.string.comment),eventDetail.getComment_count()));//留言数
            pictureCountView.setText(String.format(Locale.CHINA,"%s(%d)",getString(R.string.image),eventDetail.getPhoto_count()));//照片数

            List<User> users = eventDetail.getAttendee();
            candidatesTagView.setText(getString(R.string.has_attended));//将已参加设置出来
            GridView gridView = (GridView) rootView.findViewById(R.id.attendees);
            gridView.setAdapter(new AttendeeAdapter(hostActivity, users));
            // The grid is as wide as one step per attendee and has that many columns, so all
            // attendees sit in a single scrolling row. For example, if the step comes back as 135
            // px, five attendees give a width of 675 px and 5 columns.
            int step = Screen.dip2px(contextActivity, 45.0F);
            int count = users.size();
            gridView.setLayoutParams(new LinearLayout.LayoutParams(step * count, LinearLayout.LayoutParams.WRAP_CONTENT));
            gridView.setNumColumns(count);


            // Opens the organizer's profile through an implicit intent with this action string,
            // passing the organizer's id.
            organizerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
                    intent.putExtra("user_id", EventDetailInfoFragment.this.eventDetail.getOrganizer().getId());
                    startActivity(intent);
                }
            });

            // Checks are tried in order: a cancelled status (case-insensitive), then the current
            // user being the organizer, then membership. Only an event that fails all three can be
            // joined.
            if (eventDetail.getBasic_info().getStatus() != null && eventDetail.getBasic_info().getStatus().equalsIgnoreCase("cancelled")) {
                this.canJoin = false;
                this.eventStatus = EventStatus.CANCELLED;
            } else if (eventDetail.getOrganizer().getId() == Profile.getUser().getId()) {
                this.canJoin = false;
                this.eventStatus = EventStatus.ORGANIZER;
            } else if (eventDetail.is_member()) {
                this.canJoin = false;
                this.eventStatus = EventStatus.ATTENDEE_NOT_JOINED;
            } else {
                this.canJoin = true;
                this.eventStatus = EventStatus.ATTENDEE_JOINED;
            }
            LinearLayout detailBtn = (LinearLayout) rootView.findViewById(R.id.detailBtn);
            // The bar is cleared first, so calling initView again on refresh does not stack a
            // second set of buttons.
            detailBtn.removeAllViews();
            // Sets the entrance id to "2" on every load; the pay handler in onClick reads it.
            eventDetail.getBasic_info().setEntrance_id("2");

            // Any ticket at all selects the purchase bar, which also carries the share and like
            // controls.
            if(hasTickets(eventDetail)){
                View businessView = hostActivity.getLayoutInflater().inflate(R.layout.pay_event_btn, null);
                businessView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Button detailEventPay = (Button) businessView.findViewById(R.id.detail_event_pay);
                shareView = (ImageView) businessView.findViewById(R.id.event_detail_share_iv);
                shareView.setOnClickListener(this);
                ImageView likeImageView = (ImageView) businessView.findViewById(R.id.like_iv);
                likeImageView.setOnClickListener(this);
                // The like icon is filled only when a stored review exists and its result is true.
                if (this.eventDetail.getReview() != null) {
                    if (this.eventDetail.getReview().getReview_result()) {
                        likeImageView.setImageResource(R.drawable.event_liked);
                    } else {
                        likeImageView.setImageResource(R.drawable.event_like);
                    }
                } else {
                    likeImageView.setImageResource(R.drawable.event_like);
                }
                this.likeCountView = (TextView) businessView.findViewById(R.id.like_tv);
                // The count is kept as plain digits because the like handler parses this text back
                // into an int.
                this.likeCountView.setText(eventDetail.getReview_up_count() + "");

                // Ticket statuses are checked in priority order: active, pending, expired,
                // disabled, cancelled. If no ticket matches any of them, the button keeps its
                // layout default and has no listener.
                if(hasTicketWithStatus(eventDetail,"active")) {
                    int ticketCount = getAvailableTicketCount(eventDetail);
                    // Leftover counts are summed across active tickets, so, for example, one
                    // active ticket with 0 left and another with 3 left still allows buying.
                    if (ticketCount < 1) {
                        detailEventPay.setBackgroundResource(R.drawable.event_soldout_bg);
                        detailEventPay.setText("报名已满");
                    } else {
                        detailEventPay.setBackgroundResource(R.drawable.event_join_bg);
                        detailEventPay.setText("购票");
                        // The purchase listener is attached only here, so sold-out, pending and
                        // closed states cannot start a purchase.
                        detailEventPay.setOnClickListener(this);
                    }
                } else if (hasTicketWithStatus(eventDetail,"pending")) {
                    detailEventPay.setBackgroundResource(R.drawable.event_abouttostart_bg);
                    // Shows the valid_from value of the first pending ticket.
                    detailEventPay.setText(String.format(Locale.CHINA, "即将开始 %s", getTicketValidFrom(eventDetail,"pending")));
                } else if (hasTicketWithStatus(eventDetail,"expired")) {
                    detailEventPay.setBackgroundResource(R.drawable.event_soldout_bg);
                    detailEventPay.setText("已经过期");
                } else if (hasTicketWithStatus(eventDetail,"disabled")) {
                    detailEventPay.setBackgroundResource(R.drawable.event_soldout_bg);
                    detailEventPay.setText("禁止售票");
                } else if (hasTicketWithStatus(eventDetail,"cancelled")) {
                    detailEventPay.setBackgroundResource(R.drawable.event_soldout_bg);
                    detailEventPay.setText("取消售票");
                }

                detailBtn.addView(businessView);
            }else if (this.canJoin) {
                // The joinable path picks a button from the current device time against deadline
                // and end time. If both are null, no button is added.
                long nowTime = System.currentTimeMillis();
                Date endTime = eventDetail.getBasic_info().getEnd_time();
                Date deadline = eventDetail.getBasic_info().getDeadline();
                if(deadline!=null || endTime!=null) {
                    // Between the deadline and the end the expired button is shown. For example,
                    // with a 10:00 deadline, an 18:00 end and a current time of 12:00, this branch
                    // runs.
                    if(endTime!=null && deadline!=null && nowTime<=endTime.getTime() && nowTime>=deadline.getTime()){
                        View joinButtonView = hostActivity.getLayoutInflater().inflate(R.layout.event_expired_btn, null);
                        joinButtonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        joinButtonView.findViewById(R.id.event_expired_button).setOnClickListener(this);
                        detailBtn.addView(joinButtonView);
                    }else if(endTime!=null && nowTime>endTime.getTime()){
                        View joinButtonView = hostActivity.getLayoutInflater().inflate(R.layout.event_ended_btn, null);
                        joinButtonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        joinButtonView.findViewById(R.id.event_ended_button).setOnClickListener(this);
                        detailBtn.addView(joinButtonView);
                    }else if(deadline!=null && nowTime<deadline.getTime()){
                        // Before the deadline the join button is shown, and the status is set to
                        // ATTENDEE_NOT_JOINED.
                        this.eventStatus = EventStatus.ATTENDEE_NOT_JOINED;
                        View joinButtonView = hostActivity.getLayoutInflater().inflate(R.layout.join_event_btn, null);
                        joinButtonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        joinButtonView.findViewById(R.id.detail_join_event).setOnClickListener(this);
                        detailBtn.addView(joinButtonView);
                    }
                }
            } else  if (this.eventStatus == EventStatus.CANCELLED) {
                    // A cancelled event only shows a button that has no listener.
                    View cancelledButtonView = hostActivity.getLayoutInflater().inflate(R.layout.event_cancelled_btn, null);
                    cancelledButtonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    detailBtn.addView(cancelledButtonView);
            } else {
                // Organizers and members get the comment, photo and invite bar. A null or
                // ATTENDEE_NOT_JOINED status becomes ATTENDEE_JOINED here.
                if (this.eventStatus == null || this.eventStatus == EventStatus.ATTENDEE_NOT_JOINED) {
                    this.eventStatus = EventStatus.ATTENDEE_JOINED;
                }
                View businessView = hostActivity.getLayoutInflater().inflate(R.layout.add_event_resource_btn, null);
                businessView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                businessView.findViewById(R.id.add_comments).setOnClickListener(this);
                businessView.findViewById(R.id.add_pics).setOnClickListener(this);
                businessView.findViewById(R.id.invite_friends_join).setOnClickListener(this);

                detailBtn.addView(businessView);
            }



            //秒杀活动
            try {
                // Lucky-draw errors, including an unparsable draw start time, are caught here so
                // the announcement and images below still render.
                setLuckyDraw();
            }catch (Exception e){
                Log.e("Draw initial error", "" + e.getMessage());
            }
            setAnnouncement();


            List<String> imageUrls = eventDetail.getIntroduction_images();
            if (imageUrls != null && imageUrls.size() != 0) {
                // The full image URL is also stored as the view's tag so the tap handler can open
                // the same image in a dialog.
                BaseViewAdapter.loadBitmap(titleImageView, Constant.IMAGE_SERVICE_URL + imageUrls.get(0), null);
                titleImageView.setTag(Constant.IMAGE_SERVICE_URL + imageUrls.get(0));
                titleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap creates a new image dialog for the URL held in the tag.
                        imageDialog = new SimpleImageViewDialog(hostActivity, R.style.SimpleImageViewDialog, (String) v.getTag());
                        imageDialog.show();
                    }
                });
            }
            organizerNameView.setText(eventDetail.getOrganizer().getName());
            String organizerUrl = eventDetail.getOrganizer().getImage();
            if (organizerUrl != null) {
                // An organizer image URL that already contains "http" is used as is; any other
                // value is treated as a path on the image service.
                if (organizerUrl.toLowerCase().contains("http")) {
                    BaseViewAdapter.loadBitmap(organizerImageView, organizerUrl, null);
                } else {
                    BaseViewAdapter.loadBitmap(organizerImageView, Constant.IMAGE_SERVICE_URL + organizerUrl, null);
                }
            }
        } catch (Exception e) {
            // Reached when any step above throws. Views filled before the failure keep their
            // values.
            e.printStackTrace();
            Log.i("EventDetailInfoFragment", "Error when update view: " + e);
        }
    }

    /**
     * Returns true at the first ticket whose status equals inStatus. A null detail, a null list or
     * an empty list gives false.
     */
    private boolean hasTicketWithStatus(EventDetail eventDetail,String inStatus){
        if(eventDetail!=null && eventDetail.getTicket_details()!=null){
            for(TicketDetail detail:eventDetail.getTicket_details()){
                if(inStatus.equals(detail.getStatus())){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    /**
     * Returns the valid_from value of the first ticket whose status matches, or an empty string
     * when none does.
     */
    private String getTicketValidFrom(EventDetail eventDetail,String inStatus){
        if(eventDetail!=null && eventDetail.getTicket_details()!=null){
            for(TicketDetail detail:eventDetail.getTicket_details()){
                if(inStatus.equals(detail.getStatus())){
                    return detail.getValid_from();
                }
            }
        }
        return "";
    }

    /**
     * True when no ticket has a comment of "1" or "". An empty list also gives true, and a null
     * detail or list gives false. For example, comments "0" and null give true, while "0" and "1"
     * give false.
     */
    private boolean hasNoSeatTickets(EventDetail eventDetail){
        if(eventDetail!=null && eventDetail.getTicket_details()!=null){
            for(TicketDetail detail:eventDetail.getTicket_details()){
                if("1".equals(detail.getComment()) || "".equals(detail.getComment())){
                    return false;
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * True for a non-null list with at least one ticket.
     */
    private boolean hasTickets(EventDetail eventDetail){
        if(eventDetail!=null && eventDetail.getTicket_details()!=null){
            return eventDetail.getTicket_details().size()>0;
        }else{
            return false;
        }
    }

    /**
     * Adds up left_ticket_count over active tickets only. For example, active tickets with 3 and 0
     * left plus a pending ticket with 10 left give 3.
     */
    private int getAvailableTicketCount(EventDetail eventDetail){
        int count = 0;
        if(eventDetail!=null && eventDetail.getTicket_details()!=null){
            for(TicketDetail detail:eventDetail.getTicket_details()){
                if("active".equals(detail.getStatus())){
                    count += detail.getLeft_ticket_count();
                }else{
                    continue;
                }
            }
        }
        return count;
    }


    /**
     * 设置抽奖/秒杀
     */
    protected void setLuckyDraw() throws ParseException {
        // Hides the section when the event has no draw. Otherwise it sets the button from the
        // user's own draw result, if there is one, or from the draw's status and times.
        if (this.eventDetail.getDraw() == null) {
            luckyDrawSection.setVisibility(View.GONE);
        } else {
            luckyDrawSection.setVisibility(View.VISIBLE);
            TextView luckyDrawTitle = (TextView) rootView.findViewById(R.id.event_detail_miaosha_title);
            TextView luckyDrawDetail = (TextView) rootView.findViewById(R.id.event_detail_miaosha_detail);
            luckyDrawTitle.setText("活动秒杀 - 奖品：" + eventDetail.getDraw().getBasic_info().getTitle());
            luckyDrawDetail.setText(eventDetail.getDraw().getBasic_info().getDescription());
            Log.v("draw status: ", "" + this.eventDetail.getDraw().getBasic_info().getStatus());
            Log.v("create_time", "" + this.eventDetail.getDraw().getBasic_info().getCreate_time());

            // With no draw record for this user, the button state depends on the draw's status and
            // timing.
            if (this.eventDetail.getDraw().getUser_draw_info() == null) {
                if ("finish".equals(this.eventDetail.getDraw().getBasic_info().getStatus())) {
                    this.luckyDrawButton.setText("秒杀活动已结束");
                    this.luckyDrawButton.setClickable(false);
                    this.luckyDrawButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
                } else {
                    // Timing uses the server's current time sent with the event detail, not the
                    // device clock.
                    long serverTime = this.eventDetail.getServer_current_time();
                    Date serverDate = new Date(serverTime);
                    // The start time string is parsed as yyyy-MM-dd HH:mm:ss. A ParseException
                    // goes up to the try block in initView.
                    Date drawStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(this.eventDetail.getDraw().getBasic_info().getStart_time());
                    Log.v("system time", "" + serverDate.getTime() + " " + serverTime);
                    boolean isStartTime = false;
                    if (drawStart.compareTo(serverDate) <= 0) {
                        isStartTime = true;
                    }

                    boolean isEndTime = false;
                    if (this.eventDetail.getDraw().getBasic_info().getEnd_time().compareTo(serverDate) <= 0) {
                        isEndTime = true;
                    }
                    if (!isStartTime) {
                        Log.v("start_time", "" + this.eventDetail.getDraw().getBasic_info().getStart_time());
                        // For example, with a server time of 10:00:00 and a draw start of
                        // 10:01:00, timeToStart is 60000 ms and TimeCount receives 59000 ms with a
                        // 1000 ms interval.
                        long timeToStart = drawStart.getTime() - serverTime;
                        // Any earlier countdown is cancelled first, so a refresh does not leave
                        // two timers driving the same button.
                        if (drawTimer != null) {
                            drawTimer.cancel();
                        }
                        drawTimer = new TimeCount(timeToStart -
                                1000, 1000
                                , this.luckyDrawButton);
                        drawTimer.start();
                        logCountdown();
                    } else if (isStartTime && !isEndTime) {
                        this.luckyDrawButton.setText("秒杀！");
                        this.luckyDrawButton.setClickable(true);
                    } else if (isEndTime) {
                        this.luckyDrawButton.setText("秒杀活动已结束");
                        this.luckyDrawButton.setClickable(false);
                        this.luckyDrawButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    }
                }
            } else {
                // A result of 1 shows the win message on a blue background. Any other result shows
                // the loss message. Both lock the button.
                if (this.eventDetail.getDraw().getUser_draw_info().getResult() == 1) {//中奖
                    this.luckyDrawButton.setText("恭喜您，中奖了!");
                    this.luckyDrawButton.setClickable(false);
                    this.luckyDrawButton.setBackgroundColor(getResources().getColor(R.color.blue));

                } else {
                    this.luckyDrawButton.setText("很遗憾，您没有抢到");
                    this.luckyDrawButton.setClickable(false);
                    this.luckyDrawButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
                }
            }

        }
    }

    /**
     * 设置公告
     */
    protected void setAnnouncement() {
        // Shows the announcement section and line only when a latest announcement exists. With
        // none, they stay as the layout left them.
        if (eventDetail.getLatest_announcement() != null) {
            LinearLayout announcementSection = (LinearLayout) rootView.findViewById(R.id.event_detail_announce_section);
            TextView latestAnnounce = (TextView) rootView.findViewById(R.id.event_detail_latest_announce);
            View announceLine = rootView.findViewById(R.id.event_detail_announce_line);
            announcementSection.setVisibility(View.VISIBLE);
            latestAnnounce.setVisibility(View.VISIBLE);
            announceLine.setVisibility(View.VISIBLE);
            latestAnnounce.setText(eventDetail.getLatest_announcement().getContent());
        }
    }

    /**
     * Only printed by logCountdown; nothing here changes it.
     */
    int counter = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. initView uses it to put
     * parsed rich text onto the description view.
     */
    Handler handler = new Handler();

    /**
     * Prints the counter and the current time to standard output when a draw countdown starts.
     */
    private void logCountdown() {
        System.out.println(counter + "-------------" + System.currentTimeMillis());
    }

    /**
     * Set only when initView builds the ticket bar. It stays null otherwise, and the like handlers
     * then skip the count update.
     */
    TextView likeCountView;

    /**
     * Builds a OnekeyShare with the event title, link, text and image and shows it. A completed
     * share triggers the point tip for this event.
     */
    private void shareEvent() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(eventDetail.getBasic_info().getTitle());
        oks.setTitleUrl(Constant.EVENT_SHARE_URL + this.eventDetail.getBasic_info().getId());
        String content = eventDetail.getBasic_info().getDescription();
        // An empty description is replaced by a generic prompt. A description longer than 100
        // characters is cut by Utils.substring with a limit of 100 and UTF-8, then "..." is added;
        // if that cut fails, the generic prompt is used.
        if (content == null || content.isEmpty()) {
            content = "点击查看精彩活动内容！";
        }else{
            if(content==null||content.length()>100){
                try {
                    content = Utils.substring(content,100,"UTF-8")+"...";
                } catch (Exception e) {
                    Log.v("EventDetailInfoFragment", "Convert to UTF-8 error!!");
                    content = "点击查看精彩活动内容！";
                }
            }
        }

        oks.setText(content);
        // With no introduction images the app logo is shared. Otherwise the share uses the file
        // the image loader's disk cache maps to the first image's URL.
        if (this.eventDetail.getIntroduction_images() == null || this.eventDetail.getIntroduction_images().size() <= 0) {
            oks.setImagePath(DrawableUtils.getBitmapLocalPath(R.drawable.app_logo, hostActivity));
        } else {
            String imageUrl = Constant.IMAGE_SERVICE_URL + this.eventDetail.getIntroduction_images().get(0);
            String imagePath = BaseViewAdapter.getImageLoader().getDiscCache().get(imageUrl).getPath();
            Log.v("!!!!!!", imagePath);
                oks.setImagePath(imagePath);
        }
        oks.setUrl(Constant.EVENT_SHARE_URL + this.eventDetail.getBasic_info().getId());
        oks.setSite(getString(R.string.app_name));

        // Only completion has an effect; errors and cancellations are ignored.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                PointUtils.sharePointTips(hostActivity, "event", eventId + "");
            }


            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        oks.show(hostActivity);
    }

    /**
     * Feeds the attendee row: each cell shows an avatar and a masked name, and tapping it opens
     * that user's profile.
     */
    class AttendeeAdapter extends BaseAdapter {
        private Context context;
        private List<User> users;

        AttendeeAdapter(Context context, List<User> users) {
            this.context = context;
            this.users = users;
        }

        public int getCount() {
            return this.users.size();
        }

        public Object getItem(int position) {
            // Returns the position itself as the item; views read users directly by position.
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; a new one is inflated only when the grid supplies none.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.attendee, null);
            }
            ImageView attendeeImageView = (ImageView) convertView.findViewById(R.id.attendeeImage);
            TextView name = (TextView) convertView.findViewById(R.id.attendeeName);
            User user = this.users.get(position);
            String imageUrl = user.getImage();
            // Avatars load only for non-blank URLs. Relative paths get the image-service prefix,
            // and R.drawable.placeholder1 is passed as the placeholder.
            if (imageUrl != null && imageUrl.trim().length() != 0) {
                if (!imageUrl.toLowerCase().startsWith("http")) {
                    imageUrl = Constant.IMAGE_SERVICE_URL + imageUrl;
                }

                Log.v("test_image", imageUrl);
                BaseViewAdapter.loadResId(attendeeImageView, imageUrl, R.drawable.placeholder1);
            }


            // Names are never shown in full; maskName decides what appears.
            name.setText(maskName(user.getName()));

            // The user id rides on the cell's tag so openUserProfile can read it back when the
            // cell is tapped.
            convertView.setTag(user.getId());
            convertView.setOnClickListener(v -> openUserProfile(v));
            return convertView;
        }

        private void openUserProfile(View v) {
            Intent intent = new Intent(hostActivity, UserProfileActivity.class);
            intent.putExtra("user_id", (int) v.getTag());
            startActivity(intent);
        }

        /**
         * Keeps the first character and adds one asterisk, so "Alice" becomes "A*". A single
         * character is returned unchanged, and a name StringUtils judges empty becomes an empty
         * string.
         */
        private String maskName(String name) {
            if (StringUtils.isEmpty(name)) {
                return "";
            }
            if (name.length() > 1) {
                return name.substring(0, 1) + "*";
            } else {
                return name;
            }
        }
    }
}
