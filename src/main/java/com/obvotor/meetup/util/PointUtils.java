package com.obvotor.meetup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.PointStatus;

/**
 * Point tips after actions that earn points. Login and share are reported to the server through
 * RestApiManager (v1/point/userLogin, v1/user/share); posting comments, collections and invites
 * earns points on the server side, so for those only the new total is fetched and shown.
 * The calls run on MyThreadPool and the tip is a toast (ToastUtil).
 */
public class PointUtils {

	private static final String TAG = "PointUtils";

	/**
	 * Daily login points. The callers set Profile's user just after this call, so the request
	 * starts once the calling step on the main thread is over.
	 */
	public static void loginPointTips(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MyThreadPool.exec(new Runnable() {
					@Override
					public void run() {
						if (RestApiManager.userLogin()) {
							showTips("每日登录", currentTotal());
						}
					}
				});
			}
		});
	}

	/**
	 * Points for sharing an event or invite: type is the topic ("event", "invite"), topicId its id.
	 */
	public static void sharePointTips(Context context, final String type, final String topicId) {
		MyThreadPool.exec(new Runnable() {
			@Override
			public void run() {
				if (RestApiManager.userShare(type, topicId)) {
					showTips("分享成功", currentTotal());
				}
			}
		});
	}

	/**
	 * Points for posting a comment.
	 */
	public static void commentsPointTips(Context context) {
		commonPointTips(context, "comment", "评论成功");
	}

	/**
	 * Points for an action the server rewards by itself (action such as "post_blog", "add_invite");
	 * msg names the action in the tip.
	 */
	public static void commonPointTips(Context context, final String action, final String msg) {
		MyThreadPool.exec(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "point action " + action);
				Integer total = currentTotal();
				if (total != null) {
					showTips(msg, total);
				}
			}
		});
	}

	private static Integer currentTotal() {
		try {
			PointStatus status = RestApiManager.getPointStatus();
			return status == null ? null : status.getTotal();
		} catch (Exception e) {
			Log.w(TAG, "point status failed", e);
			return null;
		}
	}

	private static void showTips(String msg, Integer total) {
		ToastUtil.shortShow(total == null ? msg + "，积分已增加" : msg + "，当前积分" + total);
	}
}
