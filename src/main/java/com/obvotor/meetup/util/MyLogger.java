package com.obvotor.meetup.util;

import android.util.Log;

import com.obvotor.meetup.common.Constant;

/**
 * A tagged logger that writes only in debug builds (Constant.isDebug).
 */
public class MyLogger {

	private final String tag;

	private MyLogger(String tag) {
		this.tag = tag;
	}

	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void d(String msg) {
		if (Constant.isDebug) {
			Log.d(tag, msg);
		}
	}
}
