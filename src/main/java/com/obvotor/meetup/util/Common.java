package com.obvotor.meetup.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvotor.meetup.common.Utils;

/**
 * Small helpers shared by many screens: the soft keyboard and the UI language.
 */
public class Common {

	/**
	 * Hides the soft keyboard that belongs to the window of the given token.
	 */
	public static void hideSoftInput(Context context, IBinder token) {
		if (token == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Focuses the view and shows the soft keyboard for it.
	 */
	public static void showSoftInput(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * True when the app runs under a Chinese locale.
	 */
	public static boolean isZh(Context context) {
		return Utils.isZh(context);
	}
}
