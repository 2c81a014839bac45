/*
 * Shows the web page named by the "url" intent extra, with a header back button, a progress bar
 * and back-key navigation through the page history. onCreate only reads the extra and binds views.
 * onStart installs the Chrome and view clients, sets up WebSettings and loads the page. The
 * progress bar is shared between onStart, which hides it after setup, and the progress callback,
 * which shows and fills it while a page loads.
 */
package com.obvotor.meetup.event.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions.Callback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.util.dialog.DialogFactory;

/**
 * 活动描述数据
 */
public class EventDescWebViewActivity extends Activity {
	private WebView webView;
	private String url;  
	private ProgressBar progressBar;  

	private void initHeader() {
		ImageView returnView = (ImageView) findViewById(R.id.back);
		TextView headtext = (TextView) findViewById(R.id.head);
		returnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		headtext.setText("活动详情");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_webview);
		initHeader();
		Intent intent =getIntent();
		// Kept in a field because the page is loaded later, in onStart, not here.
		url = intent.getStringExtra("url");
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onStart() {
		super.onStart();
		//设置WebChromeClient类  
		webView.setWebChromeClient(new WebChromeClient() {  
			@Override  
			public void onProgressChanged(WebView view, int newProgress) {  

				//设置进度值  
				if (progressBar.getVisibility() != ProgressBar.VISIBLE) {  
					progressBar.setVisibility(ProgressBar.VISIBLE); 
				}  
				// The bar is made visible on any progress update and hidden again at completion;
				// for example, an update of 40 shows the bar at 40, and an update of 100 hides it.
				progressBar.setProgress(newProgress);  
				if (newProgress == 100){   
					progressBar.setVisibility(ProgressBar.GONE);  
				}  
			}  

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					Callback callback) {
				//设置定位权限
				DialogFactory.askGeolocation(EventDescWebViewActivity.this, origin, callback);
				// The origin and callback are handed to DialogFactory first, and the default
				// WebChromeClient handling then runs as well.
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		}); 
		//设置WebViewClient类  
		webView.setWebViewClient(new WebViewClient() {  

			// Returning false keeps links inside this WebView instead of passing them to another
			// app.
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				//设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中  
				return false;  
			}  
		});  
		// Any exception during setup is printed and swallowed, so the activity stays open; if it
		// is thrown before loadUrl, no page is shown.
		try{  
			WebSettings webSettings = webView.getSettings();  
			//设置是否支持js  
			webSettings.setJavaScriptEnabled(true);
			//启用应用缓存  
			webSettings.setAppCacheEnabled(true);
			//支持数据库存储  
			webSettings.setDatabaseEnabled(true);
			//支持地理位置定位  
			webSettings.setGeolocationEnabled(true);
			//设置定位数据库路径 
			webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

			//设置是否支持web中存储  
			webSettings.setDomStorageEnabled(true);
			//设置是否以wide viewport meta tag 指定的布局模式加载页面  
			webSettings.setUseWideViewPort(true);

			//设置是否支持缩放  
			webSettings.setBuiltInZoomControls(true);
			// Combined with the wide viewport, this zooms out so the page's full width fits the
			// screen at first.
			webSettings.setLoadWithOverviewMode(true);

			//下面的代码则是根据手机分辨率来进行相应的设置  
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
			// Densities are matched exactly, so any other value falls to MEDIUM; for example, 480
			// dpi (DENSITY_XXHIGH) matches no branch.
			if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) { 
				webSettings.setDefaultZoom(ZoomDensity.FAR);//这个参数来设置你希望显示的网页的分辨率  
			} else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) { 
				webSettings.setDefaultZoom(ZoomDensity.MEDIUM);  
			} else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) { 
				webSettings.setDefaultZoom(ZoomDensity.CLOSE);  
			} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				webSettings.setDefaultZoom(ZoomDensity.FAR);  
			} else if (dm.densityDpi == DisplayMetrics.DENSITY_TV) {
				webSettings.setDefaultZoom(ZoomDensity.FAR);  
			} else { 
				webSettings.setDefaultZoom(ZoomDensity.MEDIUM);  
			} 

			//设置自适应屏幕  
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);  

			//加载url  
			if (webView.getUrl() == null) {
				// onStart runs every time the activity becomes visible again, and without the
				// getUrl check, coming back from another screen would reload the page and lose its
				// position.
				webView.loadUrl(url);
			}

			//隐藏进度条  
			progressBar.setVisibility(ProgressBar.GONE);
		} catch (Exception e) {  
			e.printStackTrace();  
		}  

	}
	/** 返回键先在网页内后退，无法后退时关闭页面 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is always consumed here: it goes back one page while history exists and
		// closes the activity only at the first page.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
