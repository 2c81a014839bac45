/*
 * Hosts a WebView that loads the URL passed in the intent, with a title, a back button, a progress
 * bar, optional cookie clearing and syncing, an image chooser for file inputs, and geolocation
 * prompts. JavaScript on pages whose host equals Constant.HOST can call the object exposed as
 * "Pay". Its pay method parses a Ticket and starts a WeChat or Alipay payment through PayUtil; a
 * successful payment posts to paymentHandler, which loads the booking success page. Links
 * containing "ja_info=" are taken over by handleSjtuLogin, which decodes a user, logs in through
 * RestApiManager, saves the profile and then opens MainActivity, a mobile-binding popup or
 * LoginActivity. currentPage records the loaded URL so the bridge methods can check the page's
 * host.
 */
package com.obvotor.meetup.event.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.model.Info;
import com.obvotor.meetup.model.SjtuRegInfo;
import com.obvotor.meetup.model.Ticket;
import com.obvotor.meetup.model.Trade;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.user.login.LoginActivity;
import com.obvotor.meetup.util.MyLogger;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.obvotor.meetup.util.dialog.DialogFactory.MyPupupclicklistener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.util.pay.PayCallback;
import com.util.pay.PayMsg;
import com.util.pay.PayMsg.PayType;
import com.util.pay.PayUtil;

import java.net.URLEncoder;
import java.util.UUID;

public class BillWebViewActivity extends Activity {

	/**
	 * Intent extra keys read by init. The URL is required, and a missing or empty one finishes the
	 * activity at once. need_cookie defaults to true and clean_cookie to false.
	 */
	public static final String WEBVIEW_URL = "webview_url";
	public static final String WEBVIEW_NAME = "webview_name";
	public static final String WEBVIEW_NEEDCOOKIE = "need_cookie";
	public static final String WEBVIEW_CLEARCOOKIE = "clean_cookie";

	private ProgressBar progressBar;
	WebView webView;
	Ticket ticket;
	Activity activity;

	private ValueCallback<Uri> fileChooserCallback;
	/**
	 * Held from onShowFileChooser until onActivityResult delivers the picked images for request
	 * code 1; it is cleared after each answer.
	 */
	private ValueCallback<Uri[]> fileChooserCallbacks;

	String webViewUrl = "";
	String webViewName = "";
	/** The page the view shows; the Pay bridge answers only pages of Constant.HOST. */
	public static volatile String currentPage;
	/**
	 * Used inside anonymous listeners, where "this" would refer to the listener rather than the
	 * activity.
	 */
	final Activity selfActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; requesting one afterwards
		// throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.my_bill);
		activity = this;
		init();
	}

	private boolean needCookie = true;

	// cookie clean also stored here
	private boolean cleanCookie = true;

	protected void init() {

		// get url
		Intent intent = getIntent();

		if (intent == null) {
			finish();
			return;
		}

		webViewUrl = intent.getStringExtra(WEBVIEW_URL);
		webViewName = intent.getStringExtra(WEBVIEW_NAME);
		// whether sync cookies to url?
		needCookie = intent.getBooleanExtra(WEBVIEW_NEEDCOOKIE, true);
		cleanCookie = intent.getBooleanExtra(WEBVIEW_CLEARCOOKIE, false);

		// Checked before any view is touched, so an activity with no URL closes without
		// configuring the WebView.
		if (webViewUrl == null || "".equals(webViewUrl)) {
			finish();
			return;
		}

		// clean cookie
		if (cleanCookie) {
			// Removes every stored web cookie before anything loads, so the page starts without an
			// earlier session.
			CookieSyncManager.createInstance(this);
			CookieManager cm = CookieManager.getInstance();
			cm.removeAllCookie();
		}

		// head
		TextView nameView = (TextView) findViewById(R.id.head);
		nameView.setText(webViewName);

		// left
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// web view
		progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);

		webView = (WebView) findViewById(R.id.webview);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown on any progress report and hidden once progress reaches 100.
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}

				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}

			// 处理JavaScript中的对话框
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			// 处理控制台消息
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				if (!cm.message().contains("Uncaught ReferenceError")) {

				}
				return super.onConsoleMessage(cm);
			}

			// 处理定位的授权
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// The dialog receives the callback, which it uses to answer the page's location
				// request.
				DialogFactory.askGeolocation(BillWebViewActivity.this, origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// The callback is kept for onActivityResult, and the chooser uses request code 1,
				// which onActivityResult matches. Returning true tells the WebView that this code
				// will answer the callback.
				fileChooserCallbacks = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				activity.startActivityForResult(
						Intent.createChooser(intent, "完成操作需要使用"), 1);
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from loading the URL; for any URL without
				// "ja_info=" the method returns false and the page loads normally.
				return handleSjtuLogin(url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Updated on every navigation, so onOwnPage checks the host of the page being
				// shown now.
				currentPage = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(url);
				MyLogger.getLogger("sss").d("Cookies present = " + (CookieStr != null));
				super.onPageFinished(view, url);
			}

		});

		// Any exception here is only printed, leaving the view without the page.
		try {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setGeolocationEnabled(true);
			String dir = this.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath();
			webSettings.setGeolocationDatabasePath(dir);
			webSettings.setDomStorageEnabled(true);

			webSettings.setAllowFileAccess(true);// 设置可以访问文件

			webSettings.setPluginState(PluginState.ON);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int mDensity = metrics.densityDpi;

			// Maps the screen density to a default zoom: high, extra-high and TV use FAR; low uses
			// CLOSE; medium and every other density, for example xxhdpi, use MEDIUM.
			if (mDensity == DisplayMetrics.DENSITY_HIGH) {
				webSettings.setDefaultZoom(ZoomDensity.FAR);
			} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
				webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
			} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
				webSettings.setDefaultZoom(ZoomDensity.CLOSE);
			} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
				webSettings.setDefaultZoom(ZoomDensity.FAR);
			} else if (mDensity == DisplayMetrics.DENSITY_TV) {
				webSettings.setDefaultZoom(ZoomDensity.FAR);
			} else {
				webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
			}
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);

			// Cookies are synced before loadUrl so the first request already carries them.
			if (needCookie) {
				BillPost.synCookies(this, webViewUrl);
			}

			// load url here
			currentPage = webViewUrl;
			webView.loadUrl(webViewUrl);
			webView.addJavascriptInterface(new Contact(), "Pay");
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	 	if (requestCode == 1) {
	 		// Returns early if no chooser is waiting. A cancelled pick or a missing intent gives a
	 		// null result. The array callback is checked first.
	 		if (fileChooserCallback == null && fileChooserCallbacks == null) return;
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (fileChooserCallbacks != null) {
				onFileChooserResult(requestCode, resultCode, intent);
			} else if (fileChooserCallback != null) {
				fileChooserCallback.onReceiveValue(result);
				fileChooserCallback = null;
			}
		}
	}

	@TargetApi(21)
	private void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
		// When multiple items come back in ClipData, each one becomes an entry. A non-null data
		// string then replaces the whole array with that single URI. An OK result with neither
		// gives null. Clearing the callback at the end lets the next chooser store its own.
		if (requestCode != 1 || fileChooserCallbacks == null) return;
		if (resultCode == Activity.RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			Uri[] results = null;

			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];

				for (int i = 0; i < clipData.getItemCount(); ++i) {
					results[i] = clipData.getItemAt(i).getUri();
				}
			}

			if (dataString != null) {
				results = new Uri[]{Uri.parse(dataString)};
			}

			fileChooserCallbacks.onReceiveValue(results);
		} else {
			fileChooserCallbacks.onReceiveValue(null);
		}
		fileChooserCallbacks = null;
	}

	private boolean handleSjtuLogin(String url) {
		// Only a match after position 0 counts, and the text after the last "ja_info=" is taken
		// whole, Base64-decoded and parsed as JSON into Info.
		int index = url.lastIndexOf("ja_info=");
		if (index > 0) {
			showLoadingDialog();
			index = index + "ja_info=".length();
			url = url.substring(index);
			String userInfoStr = new String(Base64.decode(url, Base64.DEFAULT));
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			Info info = gson.fromJson(userInfoStr, Info.class);
			User sjtuUser = new User();
			sjtuUser.setImage(info.getImg());
			sjtuUser.setName(info.getName());
			sjtuUser.setSjtu_id(info.getCode());
			// Set first so that Profile.getUser() below reads this user when the token is copied
			// into the registration data.
			Profile.setUser(sjtuUser);

			SjtuRegInfo user = new SjtuRegInfo();
			user.setName(info.getName());
			user.setId(info.getCode());

			// Only the exact string "female" maps to "1"; any other gender, including null, maps
			// to "0".
			if ("female".equals(info.getGender())) {
				user.setSex("1");
			} else {
				user.setSex("0");
			}

			user.setImage(info.getImg());

			user.setUsername(UUID.randomUUID().toString());
			user.setToken(Profile.getUser().getToken());
			User profile = RestApiManager.sjtuLogin(info.getCode(), user);

			// A null profile means the login failed: a toast is shown and LoginActivity is opened.
			// Otherwise the profile is kept with its id, saved, and the user goes either to the
			// binding popup (mobile_verified is 0) or to MainActivity.
			if (profile == null) {
				dismissLoadingDialog();
				Toast.makeText(this.activity, "登陆失败，请重新登陆",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				dismissLoadingDialog();
				profile.setSjtu_id(info.getCode());
				Profile.setUser(profile);
				saveUserProfile(profile, true, "sjtu");
				if(profile.getMobile_verified() == 0){
					showBindMobileDialog();
				}else{
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
			}
			// True in both branches, so the WebView never loads the "ja_info=" URL itself.
			return true;
		}

		return false;
	}

	private PopupWindow bindMobilePopup;

	private void showBindMobileDialog() {
		// The popup is built once and reused. Position 1 opens MainActivity; any other position
		// opens LoginActivity.
		if (bindMobilePopup == null) {
			bindMobilePopup = DialogFactory.bindMobileDailog(this,
					new MyPupupclicklistener() {

						@Override
						public void onClick(PopupWindow popup, int position) {
							if (position == 1) {
								Intent mainIntent = new Intent(selfActivity,
										MainActivity.class);
								startActivity(mainIntent);
							} else {
								Intent loginIntent = new Intent(selfActivity,
										LoginActivity.class);
								startActivity(loginIntent);
							}
						}
					});
			bindMobilePopup.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		} else {
			if (!bindMobilePopup.isShowing()) {
				bindMobilePopup.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}
		}

	}

	/**
	 * Saves the login fields under "user_profile" with commit(), then starts SocketService once
	 * the write has returned.
	 */
	private void saveUserProfile(User profile, boolean isThird, String partnerType) {
		SharedPreferences prefs = getSharedPreferences("user_profile",
				MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("phone", profile.getUsername());
		editor.putString("password", profile.getPassword());
		editor.putBoolean("isThird", isThird);
		editor.putString("wechat_id", profile.getWechat_id());
		editor.putString("qq_id", profile.getQq_id());
		editor.putString("sina_weibo_id", profile.getSina_weibo_id());
		editor.putString("sjtu_id", profile.getSjtu_id());
		editor.putString("partner_type", partnerType);
		editor.commit();
		Intent intent = new Intent(this, SocketService.class);
		startService(intent);
	}

	private Dialog loadingDialog;

	private void showLoadingDialog() {
		// Created lazily and shown only if it is not already showing, so repeated calls do not
		// stack dialogs.
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.getLoadingDialog(this, "正在登陆");
		}

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void payWithWechat() {
		startPay(PayType.wxpay);
	}

	private void payWithAlipay() {
		startPay(PayType.alipay);
	}

	/**
	 * Uses the ticket most recently parsed by Contact.pay, so pay must run first. The ticket uuid
	 * serves as the trade number.
	 */
	private void startPay(final PayType payType) {
		PayMsg payMsg = new PayMsg();
		payMsg.setAccess_token(Profile.getUser().getToken());
		payMsg.setSubject(ticket.getTitle());
		payMsg.setHasActivity(false);
		payMsg.setOut_trade_no(ticket.getUuid());
		// WeChat gets the fee string unchanged; any other type gets it divided by 100 as a double,
		// so "1250" becomes "12.5".
		if (payType == PayType.wxpay) {
			payMsg.setTotal_fee(ticket.getFee());
		} else {
			payMsg.setTotal_fee("" + (Double.valueOf(ticket.getFee()) / 100));
		}

		payMsg.setPay_type(payType);

		PayUtil payUtil = new PayUtil(activity, payMsg, new PayCallback() {

			@Override
			public void success(String msg) {
				if (msg != null) {
					showToast(msg);
				}
				// Posts to paymentHandler, which was created on the main thread, so loading the
				// success page runs there whichever thread this callback uses.
				paymentHandler.obtainMessage().sendToTarget();
				Trade trade = new Trade();
				trade.setUuid(ticket.getUuid());
				// The reported pay_type names the channel that was used: "android_wechat" or
				// "android_alipay".
				if (payType == PayType.wxpay) {
					trade.setPay_type("android_wechat");
				} else {
					trade.setPay_type("android_alipay");
				}
				RestApiManager.orderPaySuccess(trade);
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
		});
		payUtil.pay();
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Compares hosts ignoring case; a null currentPage, or a URL with no host, gives false.
	 */
	private static boolean onOwnPage() {
		return currentPage != null && Constant.HOST.equalsIgnoreCase(Uri.parse(currentPage).getHost());
	}

	@SuppressWarnings("unused")
	public final class Contact {

		@JavascriptInterface
		public void call(String userString) {
			if (!onOwnPage()) return;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			// Profile is updated with the parsed user before validity is checked. A null user or a
			// missing username shows a toast and stops. Otherwise phone and password are stored,
			// the socket service starts, MainActivity opens, and this activity finishes.
			User user = gson.fromJson(userString, User.class);
			Profile.setUser(user);

			if (null == user || null == user.getUsername()) {
				Toast.makeText(getApplicationContext(),
						R.string.invalid_username_or_password,
						Toast.LENGTH_SHORT).show();
				return;
			}

			SharedPreferences prefs = getSharedPreferences("user_profile",
					MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString("phone", user.getPhone());
			editor.putString("password", user.getPassword());
			editor.commit();
			Intent serviceIntent = new Intent(getBaseContext(),
					SocketService.class);
			startService(serviceIntent);

			Intent intent = new Intent(BillWebViewActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}

		@JavascriptInterface
		public void pay(String orderString) {
			if (!onOwnPage()) return;
			ticket = JSON.parseObject(orderString, Ticket.class);
			// Only "wxPay" selects WeChat; "aliPay", any other value and null all go to Alipay.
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
			if (!onOwnPage()) return;
			Intent intent = new Intent(activity, MainActivity.class);
			startActivity(intent);
		}

	}

	public boolean UniLogin() {
		return false;
	}

	/**
	 * Builds the success URL from the ticket's event id, then appends the order URL, built from
	 * the event id and uuid and URL-encoded as UTF-8. If encoding throws, the unencoded order URL
	 * is appended.
	 */
	private Handler paymentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			webViewUrl = String.format(Constant.ONLINEBOOK_SUCCESS_URL,
					ticket.getEventid());
			String orderurl = String.format(
					Constant.ONLINEBOOK_SUCCESS_URL_ORDERURL,
					ticket.getEventid(), ticket.getUuid());
			try {
				orderurl = URLEncoder.encode(orderurl, "utf-8");
			} catch (Exception e) {

			}
			webViewUrl = webViewUrl + orderurl;
			// Set before loading so that bridge calls from the success page still pass onOwnPage.
			currentPage = webViewUrl;
			webView.loadUrl(webViewUrl);
			webView.addJavascriptInterface(new Contact(), "Pay");
			progressBar.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it is not left attached to a destroyed
		// window.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first. Only when no history is left does it set
		// result code 200 and finish. In both cases the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				setResult(200);
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
