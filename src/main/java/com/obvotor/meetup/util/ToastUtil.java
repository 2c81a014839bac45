package com.obvotor.meetup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obvotor.meetup.bugly.LocationApplication;

/**
 * Toasts that need no Context: they use the application's and may be called from any thread.
 */
public class ToastUtil {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void shortShow(final String text) {
		LocationApplication app = LocationApplication.getInstance();
		if (app == null) {
			Log.w("ToastUtil", "no application yet: " + text);
			return;
		}
		final Context context = app.getApplication();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
