package com.obvotor.meetup.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.BillPost;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.util.DrawableUtils;
import com.obvotor.meetup.util.WebSettingUtils;
import com.obvotor.meetup.util.dialog.DialogFactory;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Shows the page at the "webview_url" extra in a WebView under a title bar with the
 * "webview_name" extra (the page's own title replaces it when it has one). Links open inside;
 * back goes back in the page history before it closes the screen. Subclasses may keep the web
 * session cookies (needCookie) and offer a share button (canShare, share).
 */
public class BaseWebview extends Activity {

	private static final String WEBVIEW_NAME = "webview_name";
	private static final String WEBVIEW_URL = "webview_url";

	protected WebView webView;
	protected TextView headView;
	protected View shareView;
	protected ProgressBar progressBar;

	protected String webviewUrl;
	protected String webviewName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_base_webview);

		Intent intent = getIntent();
		webviewUrl = intent.getStringExtra(WEBVIEW_URL);
		webviewName = intent.getStringExtra(WEBVIEW_NAME);
		readExtras(intent);
		if (TextUtils.isEmpty(webviewUrl)) {
			finish();
			return;
		}

		headView = (TextView) findViewById(R.id.head);
		headView.setText(webviewName);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		shareView = findViewById(R.id.image_share);
		if (canShare()) {
			shareView.setVisibility(View.VISIBLE);
			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		} else {
			shareView.setVisibility(View.GONE);
		}
		progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);

		webView = (WebView) findViewById(R.id.webview);
		WebSettingUtils.initWebSetting(this, webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				String url = view.getUrl();
				if (!TextUtils.isEmpty(title) && (url == null || !url.contains(title))) {
					headView.setText(title);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				DialogFactory.askGeolocation(BaseWebview.this, origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		if (needCookie()) {
			BillPost.synCookies(this, webviewUrl);
		}
		webView.loadUrl(webviewUrl);
	}

	/** Reads the extras a subclass needs besides the url and name. */
	protected void readExtras(Intent intent) {
	}

	/** True to hand the web session cookies of the ticket site to the page. */
	protected boolean needCookie() {
		return false;
	}

	/** True to show the share button. */
	protected boolean canShare() {
		return false;
	}

	/** Called by the share button. */
	protected void share() {
	}

	/**
	 * Opens the share dialog for the page: text cut to 100 characters, the image file at
	 * imagePath or else the app logo.
	 */
	protected void showShareDialog(String title, String text, String imagePath, String url,
			final Runnable onComplete) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		if (TextUtils.isEmpty(text)) {
			text = title;
		} else if (text.length() > 100) {
			text = text.substring(0, 100) + "...";
		}
		oks.setText(text);
		if (TextUtils.isEmpty(imagePath)) {
			imagePath = DrawableUtils.getBitmapLocalPath(R.drawable.app_logo, this);
		}
		oks.setImagePath(imagePath);
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name));
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				if (onComplete != null) {
					onComplete.run();
				}
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
			}

			@Override
			public void onCancel(Platform platform, int i) {
			}
		});
		oks.show(this);
	}

	/**
	 * The file of the image at url in the image loader's disk cache, or null when it is not there.
	 */
	protected String cachedImagePath(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			File file = BaseViewAdapter.getImageLoader().getDiscCache().get(url);
			return file != null && file.exists() ? file.getPath() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
