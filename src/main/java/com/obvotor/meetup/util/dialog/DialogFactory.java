/*
 * Builds the app's dialogs, popup windows and toasts from inflated layouts and wires their buttons
 * to caller callbacks, REST calls and the socket manager. Every factory returns the window without
 * showing it, except askGeolocation and showToast, which show it themselves; for the rest, the
 * caller shows it. The REST calls inside click handlers return their results directly, so they run
 * on the thread that delivers the click. The phone-binding popup shares static state with
 * startCountdown: the generated code, the phone number, the bound flag and a single timer. The
 * search popup fills its tag lists from a background thread that posts each result through the
 * caller's Handler.
 */
package com.obvotor.meetup.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.countdown.CircleTextProgressbar;
import com.obvotor.meetup.countdown.CircleTextProgressbar.OnCountdownProgressListener;
import com.obvotor.meetup.countdown.CircleTextProgressbar.ProgressType;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.invite.InviteCommentsViewAdapter;
import com.obvotor.meetup.model.AD;
import com.obvotor.meetup.model.EventTag;
import com.obvotor.meetup.model.GetInviteCommentResponse;
import com.obvotor.meetup.model.HotSearch;
import com.obvotor.meetup.model.InviteComment;
import com.obvotor.meetup.model.RegCodeRequest;
import com.obvotor.meetup.model.RestInviteComment;
import com.obvotor.meetup.model.RestSendInbox;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.UserUtils;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;
import com.obvotor.meetup.webview.ADWebview;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each method builds a fresh window; the only state kept between calls is in the static fields
 * below, used by the phone-binding flow.
 */
public class DialogFactory {
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, so the
	 * countdown label can only be updated if that thread is the UI thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * Seconds left in the resend countdown; startCountdown resets it to 60 only when it is at or
	 * below 0, and each timer tick lowers it by one on the handler's thread.
	 */
	private static int countdownSeconds = 60;
	/**
	 * Created on the first countdown and reused afterwards; it is never cancelled, only purged.
	 */
	private static Timer timer = null;
	/**
	 * The one tick task currently scheduled, or null; startCountdown cancels it before scheduling
	 * a new one, so at most one countdown ticks at a time.
	 */
	private static TimerTask timerTask = null;
	
	/**
	 * Code generated on the device when a code is requested, then compared with the user's input;
	 * bindMobileDailog clears it so a code from an earlier popup cannot be reused.
	 */
	static String verificationCode = "";
	/**
	 * Number captured when a code is requested; the number that gets bound is this one, not the
	 * text in the field when OK is pressed.
	 */
	static String phoneNumber = "";
	/**
	 * Read by the binding popup's dismiss listener to report 1 (bound) or 2 (not bound).
	 */
	static boolean mobileBound = false;

	/**
	 * getDeletePopupWindow calls this with 0 for the delete button and 1 for cancel.
	 */
	public interface MyDeleteImageListener {
		void onClick(int which);
	}

	/** Asks whether the page from origin may use the location, and answers callback as the user chooses. */
	public static void askGeolocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
		// setCancelable(false) blocks the back key, so the user must press one of the two buttons
		// and the callback is answered either way.
		new AlertDialog.Builder(activity)
				.setMessage("允许 " + origin + " 获取您的位置吗？")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The third argument is false, so the grant is not retained and the page
						// will be asked again next time.
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Returns a themed dialog with no content; the caller must set its view.
	 */
	public static Dialog clickSearchDialog(Context ctx) {
		return new Dialog(ctx, R.style.Theme_CustomDialog);
	}

	/**
	 * The toast's default view is replaced by toast_view, so msg is shown in that layout; duration
	 * is passed straight to makeText.
	 */
	public static void showToast(Context ctx, String msg, int duration) {
		Toast toast = Toast.makeText(ctx, msg, duration);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View layout = inflater.inflate(R.layout.toast_view, null);
		TextView text = (TextView) layout.findViewById(R.id.toast_tv);
		text.setText(msg);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Message dialog to user toID; it stays open on failure so the typed text can be resent.
	 */
	public static Dialog getSendInboxDailog(final Context ctx, final int toID, String userName) {

		final Dialog dailog = new Dialog(ctx, R.style.Theme_CustomDialog);
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_inbox, null);
		dailog.setContentView(view);

		TextView who = (TextView) view.findViewById(R.id.inbox_send_who);
		final TextView inputNumbers = (TextView) view.findViewById(R.id.inbox_input_numbers);
		final EditText content = (EditText) view.findViewById(R.id.inbox_content);
		TextView send = (TextView) view.findViewById(R.id.send);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		who.setText("发送给 " + userName);
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String sendContent = s.toString();
				int number = sendContent.length();
				inputNumbers.setText(number + "/50个字");
			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RestSendInbox inbox = new RestSendInbox();
				inbox.setContent(content.getText().toString());
				// Profile.getUser() must return the logged-in user here, or the click throws.
				inbox.setFrom_id(Profile.getUser().getId());
				inbox.setTo_id(toID);
				// sendInbox returns its result directly, so the dialog stays on screen,
				// unresponsive, until the request finishes.
				boolean isSuccess = RestApiManager.sendInbox(inbox);
				if (isSuccess) {
					Toast.makeText(ctx, "发送成功", Toast.LENGTH_SHORT).show();
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0); // 强制隐藏键盘
					// After the REST send succeeds, the same text is also pushed through
					// SocketManager to toID before the dialog closes.
					SocketManager.getManager(ctx).sendMessage(content.getText().toString(), toID);
					dailog.dismiss();
				} else {
					Toast.makeText(ctx, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0); // 强制隐藏键盘
				dailog.dismiss();
			}
		});

		return dailog;
	}

	/**
	 * Comment dialog for one invite; on success, the new comment is inserted into the adapter's
	 * data so the list shows it without reloading.
	 */
	public static Dialog getPostInivteCommentDailog(final Context ctx, final int toId, final int inviteId,
			final InviteCommentsViewAdapter adapter) {
		final Dialog dailog = new Dialog(ctx, R.style.Theme_CustomDialog);
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_invite_comment, null);
		dailog.setContentView(view);

		final TextView inputNumbers = (TextView) view.findViewById(R.id.inbox_input_numbers);
		final EditText content = (EditText) view.findViewById(R.id.invite_comment_content);
		TextView send = (TextView) view.findViewById(R.id.send);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String sendContent = s.toString();
				int number = sendContent.length();
				inputNumbers.setText(number + "/50个字");
			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RestInviteComment restInviteComment = new RestInviteComment();
				restInviteComment.setContent(content.getText().toString());
				restInviteComment.setFrom_id(Profile.getUser().getId());
				restInviteComment.setInvite_id(inviteId);
				restInviteComment.setTo_id(toId);
				// A null result means the post failed; the dialog stays open with the text intact.
				InviteComment comment = RestApiManager.postInviteComment(restInviteComment);
				if (comment != null) {
					Toast.makeText(ctx, "发送成功", Toast.LENGTH_SHORT).show();
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0); // 强制隐藏键盘
					// Requires the adapter to hold a response whose comment list accepts inserts;
					// the count is raised and the comment is put at index 0, so the newest comment
					// shows first, before the adapter is notified.
					GetInviteCommentResponse response = adapter.getCommentsResponse();
					response.setCount(response.getCount() + 1);
					response.getComments().add(0, comment);
					adapter.notifyDataSetChanged();
					dailog.dismiss();
				} else {
					Toast.makeText(ctx, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0); // 强制隐藏键盘
				dailog.dismiss();
			}
		});

		return dailog;
	}

	public static Dialog getLoadingDialog(Context ctx) {
		// A null text leaves the label in the loading layout as it is.
		return getLoadingDialog(ctx, null);
	}

	public static Dialog getLoadingDialog(Context ctx, final String text) {
		Dialog dailog = new Dialog(ctx, R.style.Theme_CustomDialog);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.loading, null);
		ImageView loading = (ImageView) view.findViewById(R.id.loading_iv);
		dailog.setContentView(view);
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.my_rotate);
		// A linear interpolator makes the spin run at constant speed instead of easing at each
		// turn; the animation starts now, before the dialog is shown.
		anim.setInterpolator(new LinearInterpolator());
		loading.startAnimation(anim);
		if (null != text) {
			TextView loadingText = (TextView) view.findViewById(R.id.loading_tv);
			loadingText.setText(text);
		}
		return dailog;
	}

	/**
	 * The popup returns at once with empty tag areas; a background thread makes three REST calls
	 * in turn and posts each result to handler, so views are added on that handler's thread. This
	 * handler parameter hides the static field of the same name.
	 */
	public static PopupWindow getSearchEventPopupWindow(final Activity activity, final EditText searchEdit,
			final Handler handler, final SearchTagOnClick listener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View view = inflater.inflate(R.layout.event_search_tag, null);
		final AutoLinefeedLayout allSearchList = (AutoLinefeedLayout) view.findViewById(R.id.all_search_list);
		final AutoLinefeedLayout historySearchList = (AutoLinefeedLayout) view.findViewById(R.id.search_history_list);
		final AutoLinefeedLayout tagList = (AutoLinefeedLayout) view.findViewById(R.id.tag_list);

		new Thread() {

			public void run() {
				super.run();

				// A null list leaves the hot-search area empty; the thread still goes on to the
				// next two requests.
				final List<HotSearch> hotSearchList = RestApiManager.hotSearch();
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (null != hotSearchList) {
							for (HotSearch hotSearch : hotSearchList) {
								final TextView tagView = (TextView) LayoutInflater.from(activity).inflate(
										R.layout.search_tag, null);
								tagView.setText(hotSearch.getKey());
								allSearchList.addView(tagView);
								tagView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The listener receives the tag's displayed text as the
										// search keyword.
										listener.onClick(tagView.getText().toString());
									}
								});

							}
						}

					}
				});

				final List<HotSearch> myKeyList = RestApiManager.myKeySearch();
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (null != myKeyList) {
							for (HotSearch hotSearch : myKeyList) {
								final TextView tagView = (TextView) LayoutInflater.from(activity).inflate(
										R.layout.search_tag, null);
								tagView.setText(hotSearch.getKey());
								historySearchList.addView(tagView);
								tagView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										listener.onClick(tagView.getText().toString());
									}
								});
							}
						}

					}
				});

				final List<EventTag> systemTag = RestApiManager.getSystemTag();
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (null != systemTag) {
							for (EventTag eventTag : systemTag) {
								final TextView tagView = (TextView) LayoutInflater.from(activity).inflate(
										R.layout.search_tag, null);
								tagView.setText(eventTag.getName());
								tagList.addView(tagView);
								tagView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										listener.onClick(tagView.getText().toString());
									}
								});
							}
						}
						// Runs in the last posted block; posts on one handler run in order, so
						// focus returns to the search field only after all three areas are filled.
						searchEdit.setFocusable(true);
						searchEdit.setFocusableInTouchMode(true);
						searchEdit.requestFocus();
						searchEdit.requestFocusFromTouch();
					}
				});
			}

		}.start();

		// The popup is as wide as the screen and as tall as its content; the final true makes it
		// focusable.
		PopupWindow pupupwindow = new PopupWindow(view, Screen.getScreenWidth(activity), LayoutParams.WRAP_CONTENT,
				true);
		pupupwindow.setFocusable(true);
		pupupwindow.setOutsideTouchable(true);
		// An empty BitmapDrawable background is set so that outside touches and the back key can
		// dismiss the popup.
		pupupwindow.setBackgroundDrawable(new BitmapDrawable());
		return pupupwindow;
	}

	/**
	 * Full-screen, focusable loading overlay; because it fills the screen, it takes every touch
	 * until it is dismissed.
	 */
	public static PopupWindow getLoadingPopup(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.loading, null);
		ImageView loading = (ImageView) view.findViewById(R.id.loading_iv);
		PopupWindow popup = new PopupWindow(view, Screen.getScreenWidth(context), Screen.getScreenHeight(context),
				true);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.my_rotate);
		anim.setInterpolator(new LinearInterpolator());
		loading.startAnimation(anim);
		popup.setFocusable(true); // 设置PopupWindow可获得焦点
		popup.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
		popup.setBackgroundDrawable(new BitmapDrawable());
		return popup;
	}

	public static PopupWindow getDeletePopupWindow(Context context, final MyDeleteImageListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.delete_image_popup, null);

		PopupWindow pupupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pupupwindow.setFocusable(true);
		pupupwindow.setOutsideTouchable(true);
		pupupwindow.setBackgroundDrawable(new BitmapDrawable());

		// With a null listener, both buttons do nothing and only an outside touch closes the
		// popup.
		if (null != listener) {
			view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.onClick(0);
				}
			});

			view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.onClick(1);
				}
			});

		}

		return pupupwindow;
	}

	/**
	 * Receives the dialog so the listener can dismiss it, and the clicked position in the items
	 * array.
	 */
	public static interface Myclicklistener {
		void onClick(Dialog dialog, int item);
	}

	/**
	 * The meaning of item depends on the factory: a list position for the list popups, or 1 and 2
	 * for the mobile popups.
	 */
	public static interface MyPupupclicklistener {
		void onClick(PopupWindow popup, int item);
	}

	public static interface SearchTagOnClick {
		void onClick(String keyword);
	}

	/**
	 * Only inflates choosesex; the caller must find and wire its views.
	 */
	public static Dialog getSelectSexDialog(Context ctx) {
		Dialog dailog = new Dialog(ctx, R.style.Theme_CustomDialog);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.choosesex, null);
		dailog.setContentView(view);
		return dailog;
	}

	/**
	 * A click passes the position in items (0 for the first) and does not dismiss; the listener
	 * must close the dialog.
	 */
	public static Dialog getListItem(Context ctx, String[] items, final Myclicklistener listener) {
		final Dialog dailog = new Dialog(ctx, R.style.Theme_CustomDialog);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.dialogview, null);
		dailog.setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		listView.setAdapter(new DialogAdapter(ctx, items));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				if (null != listener) {
					listener.onClick(dailog, arg2);
				}

			}
		});

		return dailog;
	}

	/**
	 * Like getListItem, but in a popup sized to its content; clicks do not dismiss it.
	 */
	public static PopupWindow getListItemPupup(Context ctx, String[] items,
			final MyPupupclicklistener listener) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.window_view, null);
		final PopupWindow pupupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		listView.setAdapter(new DialogAdapter(ctx, items));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (null != listener) {
					listener.onClick(pupupwindow, arg2);
				}
			}
		});
		pupupwindow.setBackgroundDrawable(new BitmapDrawable());
		return pupupwindow;
	}

	/**
	 * The listener receives the pay view; nothing here dismisses the popup.
	 */
	public static PopupWindow getPayPupup(Context context, final OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pay_dialog, null);
		PopupWindow pupupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		TextView pay = (TextView) view.findViewById(R.id.pay);

		if (listener != null) {
			pay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
				}
			});
		}

		pupupwindow.setBackgroundDrawable(new BitmapDrawable());
		return pupupwindow;
	}

	/**
	 * The cancel view dismisses the popup; list clicks only call the listener with the position.
	 */
	public static PopupWindow getReportPupup(Context context, final String[] items,
			final MyPupupclicklistener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.window_report_view, null);
		final PopupWindow pupupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		pupupwindow.setAnimationStyle(R.style.report_anim_style);

		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		listView.setAdapter(new DialogAdapter(context, items));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (null != listener) {
					listener.onClick(pupupwindow, arg2);
				}
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pupupwindow.dismiss();
			}
		});

		pupupwindow.setBackgroundDrawable(new BitmapDrawable());
		return pupupwindow;
	}

	/**
	 * The timer fires every second from its own thread, and each tick is posted to handler to
	 * change the label. Starting from 60, the labels run "59s" down to "1s". On the tick that
	 * brings the value to 0, the else-if branch returns and leaves "1s" shown for one more second.
	 * On the next tick, 0 <= 0 holds, so the label becomes "发送", the view becomes clickable again
	 * and the task cancels itself.
	 */
	private static void startCountdown(final TextView countdownView){
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The post-decrement compares the old value, so 0 drops to -1 here; the
						// next line puts it back to 0.
						if (countdownSeconds-- <= 0) {
							countdownSeconds = 0;
							countdownView.setText("发送");
							countdownView.setClickable(true);
							if (timerTask != null) {
								timerTask.cancel();
								timerTask = null;
							}
						} else if (countdownSeconds == 0) {
							return;
						} else {
							countdownView.setText(countdownSeconds + "s");
						}
					}
				});
			}
		};

		if (timer == null) {
			timer = new Timer();
		} else {
			// Removes cancelled tasks from the shared timer's queue before the new task is added.
			timer.purge();
		}

		// If an earlier countdown stopped before reaching 0, for example in a popup closed at 30,
		// the new countdown goes on from 30 instead of 60.
		if (countdownSeconds <= 0) {
			countdownSeconds = 60;
		}

		// A delay of 0 runs the first tick at once, then every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * The user requests a code, which is generated on the device and sent through regCode, then
	 * types it back. A matching code calls bindMobile, and success closes the popup. The dismiss
	 * listener then reports 1 if the number was bound and 2 otherwise, whether the popup was
	 * closed by OK, by back or in any other way.
	 */
	public static PopupWindow bindMobileDailog(final Activity activity, final MyPupupclicklistener pupupclicklistener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_user_needmobile, null);
		final PopupWindow pupupwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pupupwindow.setAnimationStyle(R.style.report_anim_style);

		pupupwindow.setBackgroundDrawable(new BitmapDrawable());
		/* 防止虚拟软键盘被弹出菜单遮住 */
		pupupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Outside touches do not close this full-screen popup; it closes through OK or back.
		pupupwindow.setOutsideTouchable(false);

		final Button ok = (Button) view.findViewById(R.id.ok);
		final EditText mobileView = (EditText) view.findViewById(R.id.mobile);
		final EditText verificationCodeView = (EditText) view.findViewById(R.id.code);
		final TextView send_code = (TextView) view.findViewById(R.id.send_code);
		
		TextView head = (TextView) view.findViewById(R.id.head);
		ImageView back = (ImageView) view.findViewById(R.id.back);
		
		head.setText("手机号验证");

		// The shared statics are reset for each new popup, so an earlier code or bound flag does
		// not carry over.
		mobileBound = false;
		verificationCode = "";
		phoneNumber = "";
		
		send_code.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View view) {
			    // The view is made unclickable during a request and during the countdown, so this
			    // stops repeat requests.
			    if(!send_code.isClickable())
			     return ;
			    phoneNumber = mobileView.getText().toString();
			    // Accepts 11 digits starting with 1 whose second digit is 3, 5, 7 or 8; a number
			    // starting with 16, or one with only 10 digits, is rejected.
			    Pattern p = Pattern.compile("^[1](3|5|7|8){1}[0-9]{9}$");
			    Matcher m = p.matcher(phoneNumber);
			    if (!m.find()) {
			     Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			     return;
			    }
			    verificationCode = UserUtils.getRegcode();
			    RegCodeRequest body = new RegCodeRequest(phoneNumber, verificationCode);
			    // Disabled before the blocking request; on failure it is enabled again here, and
			    // on success the countdown enables it when it ends.
			    send_code.setClickable(false);
			    boolean isSuccess = RestApiManager.regCode(body);
			    if (isSuccess) {
			     startCountdown(send_code);
			    } else {
			     send_code.setClickable(true);
			     // regCode may leave a server message on the request body; that message is shown
			     // if present, otherwise a generic one.
			     if (StringUtils.isEmpty(body.getErrorMsg())) {
			      Toast.makeText(activity, "请求验证码失败", Toast.LENGTH_SHORT).show();
			     } else {
			      Toast.makeText(activity, body.getErrorMsg(), Toast.LENGTH_SHORT).show();
			     }
			    }
			   }
			  });
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputCode = verificationCodeView.getText().toString();
				// Until a code is requested, verificationCode is empty: empty input stops at this
				// check, and any other input fails the mismatch check, so nothing binds without a
				// requested code.
				if (StringUtils.isEmpty(inputCode)) {
					Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (!inputCode.equals(verificationCode)) {
					Toast.makeText(activity, "验证码不正确", Toast.LENGTH_SHORT).show();
				} else if (inputCode.equals(verificationCode)) {
					// If binding fails, the popup stays open and no message is shown.
					mobileBound = RestApiManager.bindMobile(phoneNumber);
					if(mobileBound){
						pupupwindow.dismiss();
					}
				}

			}
		});

		pupupwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mobileBound) {
					// Also called when back closes the popup after a successful bind, so it
					// reports 1 in that case.
					pupupclicklistener.onClick(pupupwindow, 1);
				} else {
					pupupclicklistener.onClick(pupupwindow, 2);
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pupupwindow.dismiss();
			}
		});

		return pupupwindow;
	}

	/**
	 * The entered number is saved to the user's profile; the popup is not dismissed here, and the
	 * listener gets 1 on success and 2 on cancel.
	 */
	public static PopupWindow getEventMobile(final Activity activity, final MyPupupclicklistener listener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View view = inflater.inflate(R.layout.dialog_event_needmobile, null);
		final PopupWindow pupupwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				true);
		pupupwindow.setAnimationStyle(R.style.report_anim_style);

		pupupwindow.setBackgroundDrawable(new BitmapDrawable());
		/* 防止虚拟软键盘被弹出菜单遮住 */
		pupupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pupupwindow.setOutsideTouchable(false);

		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		final EditText mobileView = (EditText) view.findViewById(R.id.mobile);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null listener, OK does nothing, not even validation.
				if (null != listener) {
					String mobile = mobileView.getText().toString();
					Pattern p = Pattern.compile("^[1](3|5|7|8){1}[0-9]{9}$");
					Matcher m = p.matcher(mobile);
					if (!m.find()) {
						Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						return;
					}
					// The local profile is changed before the update and restored if updateProfile
					// fails, so the cached phone matches what the server accepted; a failure shows
					// no message.
					String oldPhone = Profile.getUser().getPhone();
					Profile.getUser().setPhone(mobile);
					boolean isSuccess = RestApiManager.updateProfile(Profile.getUser());
					if (isSuccess) {
						listener.onClick(pupupwindow, 1);
					} else {
						Profile.getUser().setPhone(oldPhone);
					}
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (null != listener) {
					// This looks up the same field again, which hides the mobileView captured
					// above.
					EditText mobileView = (EditText) view.findViewById(R.id.mobile);
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mobileView.getWindowToken(), 0);
					listener.onClick(pupupwindow, 2);
				}
			}
		});

		pupupwindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any dismissal sets the activity's decor view back to full opacity.
				activity.getWindow().getDecorView().setAlpha(1);
			}
		});

		return pupupwindow;
	}

	/**
	 * Blank or null title and cancel strings hide those views; for example, a title of "  " is
	 * hidden after trim. The cancel view dismisses the popup, and list clicks only report the
	 * position.
	 */
	public static PopupWindow getommonListPupup(Context context, String[] items, String title, String cancel,
			final MyPupupclicklistener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.window_report_view, null);
		final PopupWindow pupupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		pupupwindow.setAnimationStyle(R.style.report_anim_style);

		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		listView.setAdapter(new DialogAdapter(context, items));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (listener != null) {
					listener.onClick(pupupwindow, arg2);
				}
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pupupwindow.dismiss();
			}
		});

		TextView tv_title = (TextView) view.findViewById(R.id.title);
		if (null == title || "".equals(title.trim())) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}

		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel);
		if (null == cancel || "".equals(cancel.trim())) {
			tv_cancel.setVisibility(View.GONE);
		} else {
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setText(cancel);
		}

		pupupwindow.setBackgroundDrawable(new BitmapDrawable());
		return pupupwindow;
	}

	/**
	 * Stores the content label and progress bar in the returned dialog so its own methods can
	 * update them later.
	 */
	public static MyProgressDialog getUpdateDailog(Activity activity, String titel) {
		MyProgressDialog Dailog = new MyProgressDialog(activity, R.style.Theme_CustomDialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_update, null);
		Dailog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		title.setText(titel);
		Dailog.setContent(content);
		Dailog.setProgressBar(progressBar);

		Window dialogWindow = Dailog.getWindow();
		WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
		Display display = activity.getWindowManager().getDefaultDisplay();
		attributes = dialogWindow.getAttributes();
		// Sets the width to 70% of the display width; on a 1080-pixel-wide display, (int)(1080 *
		// 0.7) = 756.
		attributes.width = (int) (display.getWidth() * 0.7); // 宽度为屏幕的70%
		dialogWindow.setAttributes(attributes);

		return Dailog;
	}

	/**
	 * Single-button notice with cancel hidden; the dialog is dismissed before the listener runs,
	 * and outside touches do not close it.
	 */
	public static Dialog getOfflineNotice(Context activity, String title, String content, String button,
			final View.OnClickListener listener) {
		final Dialog dailog = new Dialog(activity, R.style.Theme_CustomDialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_notice, null);
		dailog.setContentView(view);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		TextView contentView = (TextView) view.findViewById(R.id.content);
		contentView.setText(content);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		titleView.setText(title);
		ok.setText(button);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dailog.dismiss();
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});
		dailog.setCanceledOnTouchOutside(false);
		return dailog;
	}

	/**
	 * Neither button dismisses the dialog, so the listeners must do it; a null listener leaves its
	 * button inert.
	 */
	public static Dialog getNotice(Context activity, String title, String content, String cancel,
			final View.OnClickListener cancelListener, String ok, final View.OnClickListener okListener) {
		Dialog dailog = new Dialog(activity, R.style.Theme_CustomDialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_notice, null);
		dailog.setContentView(view);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		TextView contentView = (TextView) view.findViewById(R.id.content);
		TextView cancelView = (TextView) view.findViewById(R.id.cancel);
		TextView okView = (TextView) view.findViewById(R.id.ok);
		titleView.setText(title);
		contentView.setText(content);
		cancelView.setText(cancel);
		okView.setText(ok);

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != cancelListener) {
					cancelListener.onClick(v);
				}
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != okListener) {
					okListener.onClick(v);
				}
			}
		});

		return dailog;
	}
	
	/**
	 * Full ad dialog with a 5-second countdown ring that closes it at 0 or on a tap; tapping the
	 * image opens the ad's page in ADWebview.
	 */
	public static Dialog getADDialog(final Activity activity, final AD ad) {
		final Dialog dialog = new Dialog(activity, R.style.ImageViewDialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_ad, null);
		CircleTextProgressbar progressbar = (CircleTextProgressbar) view.findViewById(R.id.cicle_progressbar);
		progressbar.setProgressLineWidth(5);
		progressbar.setProgressColor(activity.getResources().getColor(R.color.white));
		progressbar.setOutLineWidth(0);
		progressbar.setTimeMillis(5 * 1000);
		progressbar.setProgressType(ProgressType.COUNT_BACK);
		progressbar.setCountdownProgressListener(0, new OnCountdownProgressListener() {
			@Override
			public void onProgress(int what, int progress) {
				// Listens on id 0, the same id registered above; a progress of 0 means the
				// countdown has ended.
				if (what == 0 && progress == 0) {
					dialog.dismiss();
				}
			}
		});
		progressbar.reStart();
		progressbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageView ad_imageView = (ImageView) view.findViewById(R.id.ad_imageView);
		// The image address is IMAGE_SERVICE_URL with the ad's media path appended directly.
		final String imageUrl = com.obvotor.meetup.common.Constant.IMAGE_SERVICE_URL
				+ ad.getMedia_url();
		// Initialised before loadBitmap is called.
		BaseViewAdapter.initBaseViewAdapter(activity);
		BaseViewAdapter.loadBitmap(ad_imageView, imageUrl,null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		ad_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the ad's rule is "1", insertCookieSucess is called before the page opens.
				if("1".equals(ad.getRule())){
					RestApiManager.insertCookieSucess();
				}
				Intent intent = new Intent(activity,ADWebview.class);
				intent.putExtra("webview_name", ad.getTitle());
				intent.putExtra("webview_url", ad.getAd_url());
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
