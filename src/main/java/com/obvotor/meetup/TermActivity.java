/*
 * Shows the terms of service: a title bar whose back button closes the activity, and a WebView
 * that loads Constant.ABOUT_URL.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.common.Constant;

/**
 * 服务条款
 *
 */
public class TermActivity extends Activity {
		
	/**
	 * Must run after setContentView, since it looks up the back and head views in the inflated
	 * activity_term layout.
	 */
	private void initTitleBar() {
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView head = (TextView) findViewById(R.id.head);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			}
		});
		head.setText("服务条款");
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term);
		initTitleBar();
		WebView mWebView = (WebView) findViewById(R.id.term);
		mWebView.loadUrl(Constant.ABOUT_URL);
		
	}
}
