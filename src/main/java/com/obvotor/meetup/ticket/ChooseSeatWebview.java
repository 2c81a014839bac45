/*
 * Hosts a WebView for online seat selection and payment and lets the page's JavaScript call native
 * payment. init reads the url, title, event id and cookie flag from the intent, installs the
 * chrome and view clients, optionally syncs cookies, loads the url and exposes a Contact object to
 * the page as "Pay". When the page calls Pay.pay with ticket JSON, the parsed Ticket is kept in a
 * field and startPay builds a WeChat or Alipay PayMsg. On payment success the handler loads the
 * booking-success page for eventId and the ticket's uuid, and the trade is reported through
 * RestApiManager. File-pick requests from the page go out with request code 1 and come back
 * through onActivityResult.
 */
package com.obvotor.meetup.ticket;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.BillPost;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.Ticket;
import com.obvotor.meetup.model.Trade;
import com.obvotor.meetup.util.WebSettingUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.util.pay.PayCallback;
import com.util.pay.PayMsg;
import com.util.pay.PayMsg.PayType;
import com.util.pay.PayUtil;

import java.net.URLEncoder;

public class ChooseSeatWebview extends Activity {

    public final static String WEBVIEW_NAME = "webview_name";
    public final static String WEBVIEW_URL = "webview_url";
    public final static String WEBVIEW_NEEDCOOKIE = "need_cookie";

    String url = "";
    String name = "";
    final Activity self = this;
    private boolean needCookie = true;
    public static String currentPage;
    private ProgressBar progressBar;
    Activity context;
    WebView webView;
    private Dialog dialog;
    private IWXAPI wxApi;
    /**
     * Shared state: set by Contact.pay, then read by startPay, its success callback and the
     * handler, so the handler only works after a pay call has filled it.
     */
    Ticket ticket;

    /**
     * Builds the success URL from eventId, then appends an order URL holding eventId and the
     * ticket uuid. That part is URL-encoded so it travels as a single value; if encoding throws,
     * the unencoded string is appended. this.url is replaced, so later host checks compare against
     * the success page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChooseSeatWebview.this.url =
                    String.format(Constant.ONLINEBOOK_SUCCESS_URL, eventId);
            String orderUrl =
                    String.format(Constant.ONLINEBOOK_SUCCESS_URL_ORDERURL, eventId, ticket.getUuid());
            try {
                orderUrl = URLEncoder.encode(orderUrl, "utf-8");
            } catch (Exception e) {}
            ChooseSeatWebview.this.url = ChooseSeatWebview.this.url + orderUrl;
            ChooseSeatWebview.this.webView.loadUrl(ChooseSeatWebview.this.url);
            ChooseSeatWebview.this.webView.addJavascriptInterface(new Contact(), "Pay");
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Defaults to 0 when the intent has no "eventId" extra.
     */
    int eventId;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);  //在setContentView之前调用
        setContentView(R.layout.my_bill);
        this.context = this;
        init();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    /**
     * Finishes when the intent is null or the url is empty. finish does not stop onCreate, so the
     * WeChat API is still created afterwards.
     */
    protected void init() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        url = intent.getStringExtra(WEBVIEW_URL);
        eventId = intent.getIntExtra("eventId",0);
        name = intent.getStringExtra(WEBVIEW_NAME);
        needCookie = intent.getBooleanExtra(WEBVIEW_NEEDCOOKIE, true);
        if (url == null || "".equals(url)) {
            finish();
        } else {
            ((TextView) findViewById(R.id.head)).setText(name);
            ((ImageView) findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            this.progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
            webView = (WebView) findViewById(R.id.webview);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar is shown on every progress update below 100 and hidden at 100.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    boolean mayFail = consoleMessage.message().contains("Uncaught ReferenceError");
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Grants geolocation to every origin that asks; retain is false, so the grant
                    // is not remembered.
                    callback.invoke(origin, true, false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);

                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    ChooseSeatWebview.this.filePathsCallback = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    context.startActivityForResult(
                            Intent.createChooser(i, "完成操作需要使用"), 1);
                    return true;
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links to another host, or with no host, are handed to an external app
                    // through ACTION_VIEW and not loaded here. Same-host links load in place after
                    // the "Pay" bridge is added again. Example: the page is on host a and a link
                    // points to host b, so the link opens externally.
                    String host = Uri.parse(url).getHost();
                    if (host == null || !host.equalsIgnoreCase(Uri.parse(ChooseSeatWebview.this.url).getHost())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    ChooseSeatWebview.this.webView.addJavascriptInterface(new Contact(), "Pay");
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // WebViewClient's default for this overload forwards to the String overload
                    // above, so the host routing also applies here.
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(webView, request, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // do not load pages whose certificate failed verification
                    handler.cancel();
                }

                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);
                }
            });
            // Settings are applied and cookies synced before loadUrl, so the first request already
            // carries the cookies.
            try {
                WebSettingUtils.initWebSetting(context, webView);
                if (needCookie) {
                    BillPost.synCookies(this, url);
                }
                webView.loadUrl(url);
                webView.addJavascriptInterface(new Contact(), "Pay");
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final class Contact {
        @JavascriptInterface
        public void pay(String toBePaidjson){
            ticket = JSON.parseObject(toBePaidjson, Ticket.class);
            if ("wxPay".equals(ticket.getPayWay())) {
                payByWechat();
            } else if ("aliPay".equals(ticket.getPayWay())) {
                payByAlipay();
            } else {
                payByAlipay();
            }
        }
        @JavascriptInterface
        public void mainPage() {
            Intent intent = new Intent(ChooseSeatWebview.this.context, MainActivity.class);
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) { // 文件选择回调
            // Ignores the result when no chooser callback is waiting.
            if (null == this.filePathCallback && null == this.filePathsCallback)
                return;
            // Null when the picker was cancelled or returned no data. The array callback takes
            // precedence over the single one.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (null != this.filePathsCallback) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (null != this.filePathCallback) {
                this.filePathCallback.onReceiveValue(result);
                this.filePathCallback = null;
            }
        }

    }


    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Collects the clip items first, but a non-null data string then replaces them. Example:
        // two clip items plus a data string give a one-element array. On cancel null is delivered,
        // and the callback is cleared either way so the next chooser can register.
        if ((requestCode == 1) && (null != this.filePathsCallback)) {
            Uri[] results = null;
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.filePathsCallback.onReceiveValue(results);
            this.filePathsCallback = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void payByWechat(){
        startPay(PayType.wxpay);
    }
    private void payByAlipay(){
        startPay(PayType.alipay);
    }
    private void startPay(final PayType payType){
        PayMsg payMsg = new PayMsg();
        // Requires a logged-in user, since the token is read from Profile.getUser() without a
        // check.
        payMsg.setAccess_token(Profile.getUser().getToken());
        payMsg.setSubject(ticket.getTitle());
        payMsg.setHasActivity(false);
        payMsg.setOut_trade_no(ticket.getUuid());
        // WeChat gets the fee string unchanged; Alipay gets it divided by 100, e.g. "1500" becomes
        // "15.0".
        if(payType == PayType.wxpay) {
            payMsg.setTotal_fee(ticket.getFee());
        }else {
            payMsg.setTotal_fee(""+Double.valueOf(ticket.getFee())/100);
        }
        payMsg.setPay_type(payType);
        PayUtil payUtil = new PayUtil(context, payMsg, new PayCallback() {
            @Override
            public void success(String msg) {
                if(msg!=null) {showToast(msg);}
                //成功

                ChooseSeatWebview.this.handler.obtainMessage().sendToTarget(); //刷新数据

                Trade trade = new Trade();
                trade.setUuid(ticket.getUuid());
                if(payType == PayType.wxpay) {
                    trade.setPay_type("android_wechat");
                }else {
                    trade.setPay_type("android_alipay");
                }
                RestApiManager.orderPaySuccess(trade);
            }

            @Override
            public void failed(String msg) {
                if(msg!=null) {showToast(msg);}
            }

            @Override
            public void waitPay(String msg) {
                if(msg!=null) {showToast(msg);}
            }
        });
        payUtil.pay();
    }
    private void showToast(String txt){
        Toast.makeText(this,txt,Toast.LENGTH_LONG).show();
    }

    public boolean UniLogin() {
        return false;
    }


    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.setResult(200);
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
