/*
 * Applies one fixed WebView setup for pages shown inside an activity and returns the same
 * WebSettings object the view holds, so callers can adjust it further. Scripts, DOM storage,
 * databases, geolocation and file access are turned on, and every load bypasses the HTTP cache.
 * The default zoom is picked from the activity's display density.
 */
package com.obvotor.meetup.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebSettingUtils {
	@SuppressLint("SetJavaScriptEnabled")
	public static WebSettings initWebSetting(Activity activity,WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setBlockNetworkImage(false);
		// Geolocation permissions are stored in a private app directory; getDir creates it if it
		// is absent, with an app_ prefix on the folder name.
		webSettings.setGeolocationDatabasePath(activity.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath());
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		// setMixedContentMode exists only from API 21, hence the version check; older devices keep
		// their platform behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		 }
		/*
		 * LOAD_CACHE_ELSE_NETWORK,		只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
		 * LOAD_NO_CACHE,				不使用缓存，只从网络获取数据。 
		 * LOAD_DEFAULT,				根据cache-control决定是否从网络上取数据。
		 */
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With overview mode on as well, the page is laid out at its viewport width and then
        // zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

            DisplayMetrics metrics = new DisplayMetrics();
        	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Matching below is exact: 240, 320 and 213 dpi (TV) zoom out to FAR, 160 dpi gets
            // MEDIUM, and 120 dpi gets CLOSE.
            int mDensity = metrics.densityDpi;  
            
            // Any density not listed here, such as 480, gets MEDIUM.
            if (mDensity == DisplayMetrics.DENSITY_HIGH) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
            } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {  
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
            } else if(mDensity == DisplayMetrics.DENSITY_LOW) {  
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);  
            }else if(mDensity == DisplayMetrics.DENSITY_XHIGH){  
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
            }else if (mDensity == DisplayMetrics.DENSITY_TV){  
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
            }else{  
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
            }  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  

		return webSettings;
	}
}
