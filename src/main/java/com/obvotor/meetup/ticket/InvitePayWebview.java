/*
 * Hosts an invite's web page in a WebView and bridges it to native features: sharing, the
 * organizer's edit and cancel actions, image picking and ticket payment. init reads the URL,
 * invite id and share data from the launching intent, fetches the invite detail to decide whether
 * the current user is the organizer, wires the title bar, and loads the page with two script
 * objects named Pay and Invite. Payment starts when page script calls Pay.pay with a ticket JSON.
 * The parsed ticket is kept in a field that startPay, the pay callback and paySuccessHandler all
 * read. After a successful payment the handler loads the success page and the server is told about
 * the paid order. Results from the file chooser (request 1) and the edit screen (request 2) come
 * back through onActivityResult.
 */
package com.obvotor.meetup.ticket;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.BillPost;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.inbox.InboxChatActivity;
import com.obvotor.meetup.model.CreateInvite;
import com.obvotor.meetup.model.GetInviteDetailResponse;
import com.obvotor.meetup.model.Inbox;
import com.obvotor.meetup.model.SimpleResponse;
import com.obvotor.meetup.model.Ticket;
import com.obvotor.meetup.model.Trade;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserInviteRequest;
import com.obvotor.meetup.model.invite;
import com.obvotor.meetup.util.DrawableUtils;
import com.obvotor.meetup.util.MyLogger;
import com.obvotor.meetup.util.PointUtils;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.WebSettingUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.util.pay.PayCallback;
import com.util.pay.PayMsg;
import com.util.pay.PayMsg.PayType;
import com.util.pay.PayUtil;

import java.io.File;
import java.util.HashMap;

public class InvitePayWebview extends Activity {

    public static String currentPage;// 当前页

    /**
     * Request code shared by onShowFileChooser and onActivityResult, so the picked file can be
     * matched to the chooser that asked for it.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    public static final String WEBVIEW_NAME = "webview_name";
    public static final String WEBVIEW_URL = "webview_url";

    /**
     * Intent extra key; when the extra is absent init treats it as true and syncs cookies before
     * loading.
     */
    public static final String WEBVIEW_NEEDCOOKIE = "need_cookie";
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback handed over by onShowFileChooser and held until onActivityResult delivers the
     * picked URIs; it is then cleared so the next chooser request starts fresh.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    WebView webView;
    String webviewUrl = "";
    //webview 标题
    String webviewName = "";
    final Activity self = this;
    Activity activity;//activity
    //tiket
    Ticket ticket;

    private boolean needCookie = true;

    /**
     * Set in init by comparing the invite's organizer id with the logged-in user's id; it decides
     * which entries the popup menu gets.
     */
    private boolean isOrganizer = false;

    private TextView headView;

    private ImageView shareImage;
    private ImageView rightImage;

    /**
     * Built lazily on the first showPopupMenu call and reused afterwards, so its entries are fixed
     * by isOrganizer at that moment.
     */
    private PopupWindow popupWindow;

    /**
     * Comes from the "inviteId" extra and is 0 when that extra is missing; it feeds the share
     * link, the detail fetch, the server updates and the success URL.
     */
    private int inviteId;
    private String title;
    private String content;
    private String imagePath;
    /**
     * The value "private" hides the share icon when the screen opens.
     */
    private String type;

    private IWXAPI wxApi;

    private invite invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.my_bill);
        activity = this;
        // init may call finish when the intent or URL is missing; it returns early, but the rest
        // of onCreate still runs.
        init();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    private ProgressBar progressBar;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session covers exactly the time this
        // screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds a one-key share with the invite title, a link derived from inviteId, a shortened text
     * and an image, then shows it over this activity.
     */
    private void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        String msg = "我是" + Profile.getUser().getName()
                + ", 正在使用ClubZ，邀请你参加约";

        oks.setTitle(title);
        // The same formatted link serves as both the title link and the shared URL.
        String shareUrl = String.format(Constant.INVITE_SHARE_URL, inviteId);

        oks.setTitleUrl(shareUrl);
        // 内容为空时使用默认文字，过长时截断
        String cont = content;
        if (cont == null || cont.isEmpty()) {
            cont = "点击查看精彩约内容！";
        } else if (cont.length() > 100) {
            try {
                // The limit of 100 and the encoding name are handed to Utils.substring; any
                // exception from it falls back to the default prompt, so the share text is never
                // null.
                cont = Utils.substring(cont, 100, "UTF-8") + "...";
            } catch (Exception e) {
                cont = "点击查看精彩约内容！";
            }
        }

        oks.setText(cont);

        // With an image path, the cover is looked up in the image loader's disk cache by its full
        // URL and passed on as a local file path; without one, the bundled app logo is used.
        if (!StringUtils.isEmpty(imagePath)) {
            String url = Constant.IMAGE_SERVICE_URL + imagePath;
            File imageFile = BaseViewAdapter.getImageLoader().getDiscCache().get(url);
            String path = imageFile.getPath();
            Log.v("!!!!!!", path);
            oks.setImagePath(path);
        } else {
            oks.setImagePath(DrawableUtils.getBitmapLocalPath(R.drawable.app_logo, activity));
        }
        oks.setUrl(shareUrl);
        oks.setSite(getString(R.string.app_name));

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {


            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {

                // Only a completed share triggers the points tip, with type "invite" and the id as
                // a string; errors and cancels do nothing.
                PointUtils.sharePointTips(activity, "invite", inviteId + "");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
            }
        });

        oks.show(activity);
    }

    /**
     * Opens the create screen in edit mode through an implicit action, prefilled from the current
     * invite detail; request code 2 makes onActivityResult reload the page when that screen
     * returns.
     */
    private void openEditActivity() {
        Intent intent = new Intent("com.obvotor.meetup.appointment.CreateAppointmentActivity");
        intent.putExtra("edit", true);
        intent.putExtra("createInvite", buildInviteFromDetail());
        startActivityForResult(intent, 2);
    }

    /**
     * Fetches the invite detail again and overwrites the invite field, so later cancel or quit
     * calls read the fresh organizer. Only the first ticket detail's price is copied, the tag id
     * only when a tag exists, and a missing question becomes an empty string.
     */
    private CreateInvite buildInviteFromDetail() {
        invite = RestApiManager.getInviteDetail(inviteId).getResponse();
        CreateInvite createInvite = new CreateInvite();
        if (invite.getTicket_details() != null && invite.getTicket_details().size() != 0) {
            createInvite.setPrice(invite.getTicket_details().get(0).getTicket_price());
        }
        if (invite.getTag() != null) {
            createInvite.setTag_id(invite.getTag().getId());
        }
        createInvite.setBasic_info(invite.getBasic_info());
        createInvite.setLocation(invite.getLocation());
        createInvite.setQuestion(invite.getQuestion() == null ? "" : invite.getQuestion().getContent());
        return createInvite;
    }

    /**
     * Sends a "quit" update for the current user. On success it hides the menu icon and notifies
     * the socket with the organizer's id; on failure it shows the server message, or an empty
     * toast when there is no response at all.
     */
    private void quitInvite() {
        UserInviteRequest uiReq = new UserInviteRequest();
        uiReq.setInvite_id(inviteId);
        uiReq.setUser_id(Profile.getUser().getId());
        uiReq.setAction("quit");
        SimpleResponse sresponse = RestApiManager.updateUserInvite(uiReq);
        if (sresponse != null && sresponse.isSuccess()) {
            Toast.makeText(getApplicationContext(), "退出啦！", Toast.LENGTH_SHORT).show();
            rightImage.setVisibility(View.GONE);
            SocketManager manager = SocketManager.getManager(this);
            manager.userInvite("quit", inviteId, Profile.getUser().getId(), invite.getOrganizer().getId());
        } else {
            Toast.makeText(getApplicationContext(), "" + (sresponse == null ? "" : sresponse.getMsg()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same request as quitInvite but with action "cancel". On success a confirmation dialog is
     * shown whose button only closes it, and the menu icon is hidden so the invite cannot be
     * cancelled twice.
     */
    private void cancelInvite() {
        UserInviteRequest uiReq = new UserInviteRequest();
        uiReq.setInvite_id(inviteId);
        uiReq.setUser_id(Profile.getUser().getId());
        uiReq.setAction("cancel");
        SimpleResponse sresponse = RestApiManager.updateUserInvite(uiReq);
        if (sresponse != null && sresponse.isSuccess()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("约已经取消！");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

            rightImage.setVisibility(View.GONE);
            SocketManager manager = SocketManager.getManager(this);
            manager.userInvite("cancel", inviteId, Profile.getUser().getId(), invite.getOrganizer().getId());
        } else {
            Toast.makeText(getApplicationContext(), "" + (sresponse == null ? "" : sresponse.getMsg()), Toast.LENGTH_LONG).show();
        }
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Organizers get two entries (0 edit, 1 cancel), other users one (0 quit). The click handler
     * maps the tapped position back to the action by the same isOrganizer test.
     */
    private void showPopupMenu() {
        if (popupWindow == null) {
            String[] menus;
            if (isOrganizer) {
                menus = new String[]{"编辑", "取消"};
            } else {
                menus = new String[]{"退出"};
            }
            popupWindow = DialogFactory.getListItemPupup(this, menus,
                    new DialogFactory.MyPupupclicklistener() {

                        @Override
                        public void onClick(PopupWindow window, int position) {
                            // Closes the menu before the chosen action runs.
                            dismissPopup();
                            if (isOrganizer) {
                                if (position == 0) {
                                    openEditActivity();
                                } else if (position == 1) {
                                    cancelInvite();
                                }
                            } else {
                                if (position == 0) {
                                    quitInvite();
                                }
                            }
                        }
                    });
        }
        // The background is set again on every show, and the menu drops down anchored under the
        // right icon.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.light_gray));
        popupWindow.showAsDropDown(rightImage);
    }

    protected void init() {

        Intent intent = getIntent();
        // Without an intent there is nothing to load, so the screen closes before any view is
        // wired.
        if (null == intent) {
            self.finish();
            return;
        }

        webviewUrl = intent.getStringExtra(WEBVIEW_URL);
        inviteId = intent.getIntExtra("inviteId", 0);
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        imagePath = intent.getStringExtra("imagePath");
        type = intent.getStringExtra("type");

        webviewName = intent.getStringExtra(WEBVIEW_NAME);

        // Defaults to true, so callers must pass false explicitly to skip the cookie sync.
        needCookie = intent.getBooleanExtra(WEBVIEW_NEEDCOOKIE, true);

        // A null or empty URL also closes the screen early; none of the views below get set up.
        if (null == webviewUrl || "".equals(webviewUrl)) {
            self.finish();
            return;
        }

        // When the detail call returns null, invite stays null, isOrganizer becomes false and the
        // right icon keeps its layout visibility.
        GetInviteDetailResponse detail = RestApiManager.getInviteDetail(inviteId);
        invite = detail == null ? null : detail.getResponse();
        if (invite != null && invite.getOrganizer().getId() == Profile.getUser().getId()) {
            isOrganizer = true;
        } else {
            isOrganizer = false;
        }
        // webview名称
        headView = (TextView) findViewById(R.id.head);
        headView.setText(webviewName);

        // 返回
        ImageView back = (ImageView) findViewById(R.id.back);
        // Steps back through the page history first; only when none is left does it finish with
        // result code 200. onKeyUp does the same for the hardware back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    //设置返回值
                    setResult(200);
                    finish();
                }
            }
        });

        //find share icon
        shareImage = (ImageView) findViewById(R.id.image_share);
        // This is only the starting state; onReceivedTitle changes the share icon again for each
        // page title.
        if ("private".equals(type)) {
            shareImage.setVisibility(View.GONE);
        } else {
            shareImage.setVisibility(View.VISIBLE);
        }
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        //find right icon
        rightImage = (ImageView) findViewById(R.id.right_image);
        // The menu icon is shown only to the organizer of an invite whose status is not
        // "cancelled".
        if (invite != null) {
            if (invite.getOrganizer().getId() == Profile.getUser().getId() &&
                    !invite.getBasic_info().getStatus().equals("cancelled")) {
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupMenu();
                    }
                });
            } else {
                rightImage.setVisibility(View.GONE);
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        webView = (WebView) findViewById(R.id.webview);

        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page's own title replaces the header text set from the intent.
                headView.setText(title);
                // The share icon is visible only while the page title equals this exact text,
                // whatever the type extra said.
                if ("约详情".equals(title)) {
                    shareImage.setVisibility(View.VISIBLE);
                } else {
                    shareImage.setVisibility(View.GONE);
                }
            }

            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown again on any progress update and hidden once progress reaches
                // 100.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            public boolean onConsoleMessage(ConsoleMessage cm) {
                if (cm.message().contains("Uncaught ReferenceError")) {
                }
                return super.onConsoleMessage(cm);
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants location to the requesting origin; retain is false, so the grant is not
                // remembered for later requests.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // file upload callback (Android 5.0 (API level 21) -- current) (public method)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                // Asks for any openable image through a system chooser; the result comes back
                // under FILECHOOSER_RESULTCODE.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(
                        Intent.createChooser(i, "完成操作需要使用"),
                        FILECHOOSER_RESULTCODE);

                // Returning true tells the WebView that the app will answer through the stored
                // callback.
                return true;

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose host differs from the start URL's host, or that have no host at all
                // (such as a tel: URI), go to an external app and return true so the WebView does
                // not load them. Same-host links return false and load in place.
                String host = Uri.parse(url).getHost();
                if (host == null || !host.equals(Uri.parse(webviewUrl).getHost())) {
                    try {
                        // If no app can handle the link, the exception is printed and the link is
                        // still treated as handled.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                //使用WebView加载显示url
                webView.addJavascriptInterface(new ContactWeb(), "Pay");
                webView.addJavascriptInterface(new InviteWeb(), "Invite");
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                // Only logs whether any cookie exists for the URL, never its value.
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                MyLogger.getLogger("sss").d("Cookies = " + (cookies != null ? "[set]" : "null"));
                super.onPageFinished(view, url);
            }
        });
        try {

            // Settings are applied before the first load so the initial page already runs with
            // them.
            WebSettingUtils.initWebSetting(activity, webView);

            //布置cookie
            if (needCookie) {
                // Cookies are synced before loadUrl so the very first request carries the login
                // session.
                BillPost.synCookies(this, webviewUrl);
            }

            webView.loadUrl(webviewUrl);
            // Exposes the two bridge objects to page script as window.Pay and window.Invite.
            webView.addJavascriptInterface(new ContactWeb(), "Pay");
            webView.addJavascriptInterface(new InviteWeb(), "Invite");
            // The progress callback shows the bar again as soon as loading reports progress.
            progressBar.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // If no chooser callback is waiting there is nothing to answer, so the result is
            // ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // The result is null when the user cancelled or no intent came back.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes priority; handleFileChooserResult also handles multiple
            // picks.
            if (uploadMessageAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 2) {
            webView.reload();
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /*微信支付*/
    private void payWithWechat() {
        startPay(PayType.wxpay);
    }

    /*支付宝支付*/
    private void payWithAlipay() {
        startPay(PayType.alipay);
    }

    /**
     * Fills a payment message from the ticket set by the last Pay.pay call (title as subject, uuid
     * as trade number) and starts PayUtil with a callback that reacts to the outcome.
     */
    private void startPay(final PayType payType) {


        PayMsg msg = new PayMsg();

        msg.setAccess_token(Profile.getUser().getToken());
        msg.setSubject(ticket.getTitle());
        msg.setHasActivity(false);
        msg.setOut_trade_no(ticket.getUuid());
        //total_fee
        if (payType == PayType.wxpay) {
            msg.setTotal_fee(ticket.getFee());
        } else {
            Double totalFeeYuan = Double.valueOf(ticket.getFee()) / 100;
            msg.setTotal_fee(totalFeeYuan + "");
        }
        msg.setPay_type(payType);

        // success toasts any message, switches to the main thread to show the success page, then
        // reports the trade with a pay type label; failed and waitPay only toast.
        PayCallback callback = new PayCallback() {
            @Override
            public void success(String msg) {
                if (msg != null) {
                    showToast(msg);
                }


                // The handler was created on the main thread with the activity, so the WebView
                // work it does runs there, whatever thread this callback arrives on.
                paySuccessHandler.obtainMessage().sendToTarget();
                Trade trade = new Trade();
                trade.setUuid(ticket.getUuid());
                if (payType == PayType.wxpay) {
                    trade.setPay_type("android_wechat");
                } else {
                    trade.setPay_type("android_alipay");
                }
                RestApiManager.inviteOrderPaySuccess(trade);
            }

            @Override
            public void failed(String msg) {
                if (msg != null) {
                    showToast(msg);
                }
            }

            @Override
            public void waitPay(String msg) {

                if (msg != null) {
                    showToast(msg);
                }
            }
        };

        PayUtil payUtil = new PayUtil(activity, msg, callback);
        payUtil.pay();
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the success page built from inviteId and the paid ticket's uuid, re-adds the bridge
     * objects and hides the progress bar.
     */
    private Handler paySuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String successUrl = String.format(Constant.INVITE_PAY_SUCCESS, inviteId, ticket.getUuid());
            webView.loadUrl(successUrl);
            webView.addJavascriptInterface(new ContactWeb(), "Pay");
            webView.addJavascriptInterface(new InviteWeb(), "Invite");
            //关闭进度条
            progressBar.setVisibility(View.GONE);
        }
    };

    public boolean UniLogin() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The popup is closed before destruction so its window is not left attached to a finished
        // activity.
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back key in both branches, so the default finish never runs
        // on top of this handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                //设置返回值
                setResult(200);
                finish();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Methods here are called from page script on a WebView background thread, not the main
     * thread.
     */
    public final class ContactWeb {
        @JavascriptInterface
        public void pay(String json) {
            Log.d("paylog", json);
            // Each call overwrites the shared ticket field. A pay way of "wxPay" selects WeChat;
            // everything else, including "aliPay", an unknown value or none, goes to Alipay.
            ticket = JSON.parseObject(json, Ticket.class);
            if ("wxPay".equals(ticket.getPayWay())) {
                payWithWechat();
            } else if ("aliPay".equals(ticket.getPayWay())) {
                payWithAlipay();
            } else {
                payWithAlipay();
            }
        }

        @JavascriptInterface
        public void mainPage() {
            // Opens the app's main screen on top of this one without finishing it.
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
        }
    }

    public final class InviteWeb {

        @JavascriptInterface
        public void inviteList() {
            // Closes this screen and returns to the caller without setting a result.
            finish();
        }

        @JavascriptInterface
        public void userProfile(int userId) {
            // The profile screen is reached through an implicit action, with the id in the
            // "user_id" extra.
            Intent intent = new Intent("com.obvotor.meetup.user.UserProfileActivity");
            intent.putExtra("user_id", userId);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void inbox(String str) {
            // The JSON string is parsed into a User, who becomes the sender of a new Inbox message
            // addressed to the logged-in user; the chat screen receives it as the serialized
            // "message" extra.
            User user = JSON.parseObject(str, User.class);
            Intent intent = new Intent(activity, InboxChatActivity.class);
            Bundle bundle = new Bundle();//该类用于保存信息
            Inbox msgRealtime = new Inbox();
            msgRealtime.setFrom(user);
            msgRealtime.setTo(Profile.getUser());
            bundle.putSerializable("message", msgRealtime);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
