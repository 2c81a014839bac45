/*
 * Keeps one process-wide socket.io connection to Constant.NOTIFICATION_SERVICE_URL and announces
 * the logged-in user with an "online" event once connected. It turns incoming server events into
 * MsgData messages for a Handler and emits outgoing user, friend, chat and invite events. Socket,
 * flags and handler are static, so every caller shares them. getManager rebuilds the socket
 * whenever the connected flag is false. setmHandler must be called before events arrive, because
 * dispatchMessage and the forced-logout path use the handler directly. Automatic reconnection is
 * off, so after a disconnect nothing flows until getManager runs again.
 */
package com.obvotor.meetup.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.WelcomeActivity;
import com.obvotor.meetup.bugly.LocationApplication;
import com.obvotor.meetup.model.MsgData;
import com.obvotor.meetup.model.User;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

public class SocketManager {
	/**
	 * Created eagerly, so getManager always has an instance to return.
	 */
	private static volatile SocketManager instance = new SocketManager();
	private static Socket socket;
	/**
	 * Set only by the connect listener; cleared by the disconnect listener and by closeSocket.
	 */
	private static volatile boolean connected;
	private static Handler handler;
	private static String logTag = "SocketManager";
	/**
	 * Keeps the online event to once per connection. It is cleared whenever the connection is
	 * closed or the server forces the user off.
	 */
	private static volatile boolean onlineSent = false;

	/**
	 * The context argument is not used; the socket listeners always receive the Application
	 * instance.
	 */
	public static SocketManager getManager(Context context) {
		Application app = LocationApplication.getInstance().getApplication();

		if (instance == null) {
			synchronized (SocketManager.class) {
				instance = new SocketManager();
			}
		}

		// This check also passes while an earlier connect is still pending, in which case
		// initSocket discards that socket and starts over.
		if (!connected) {
			instance.initSocket(app);
		}
		return instance;
	}

	public static void setmHandler(Handler mHandler) {
		SocketManager.handler = mHandler;
	}

	private void initSocket(Context context) {
		try {
			// The previous socket is closed first so that its listeners cannot fire alongside the
			// new one's.
			if (socket != null) {
				socket.disconnect();
				socket.close();
			}

			IO.Options opts = new IO.Options();
			// forceNew gives this socket its own connection instead of reusing a cached one for
			// the same URL.
			opts.forceNew = true;
			opts.reconnection = false;
			Log.d(logTag, "Socket is  start");
			socket = IO.socket(Constant.NOTIFICATION_SERVICE_URL, opts);
			socket.on("connect", new Emitter.Listener() {
				@Override
				public void call(Object... objects) {
					// connected must be true before online() runs, because online() checks it.
					connected = true;
					online();
					Log.d(logTag, "Socket is connected");
				}
			}).on("disconnect", new Emitter.Listener() {
				@Override
				public void call(Object... objects) {
					connected = false;
					// offline() runs closeSocket, which clears both flags, so the next successful
					// connect announces the user again.
					offline();
					Log.d(logTag, "Socket is disconnected");
				}
			}).on("reconnect", new Emitter.Listener() {
				@Override
				public void call(Object... objects) {
					Log.d(logTag, "Socket is reconnected");
				}
			});

			socket.on("userevent", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {
					try {
						// Each payload arrives as a JSON string in objects[0]. Parsing it with
						// org.json first means a malformed string throws here and is only logged,
						// so nothing reaches the handler.
						org.json.JSONObject obj = new org.json.JSONObject(
								(String) objects[0]);
						Log.v("test", "recieved message: event updates");
						MsgData data = JSON.parseObject((String) objects[0],
								MsgData.class);
						// The what code groups events for the handler: 0 for user, friend and
						// invite events, 1 for chat messages and userInvite, and 2 for will_start
						// and recommend.
						dispatchMessage(data, 0);
					} catch (Exception e) {
						Log.v("test",
								"recieved userevent exception : "
										+ e.getMessage());
					}

				}
			});

			socket.on("friendevent", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {
					try {
						org.json.JSONObject obj = new org.json.JSONObject(
								(String) objects[0]);
						Log.v("test", "recieved message: friend request");
						MsgData data = JSON.parseObject((String) objects[0],
								MsgData.class);
						dispatchMessage(data, 0);
					} catch (Exception e) {
						Log.v("test",
								"recieved friendevent exception : "
										+ e.getMessage());
					}

				}
			});

			socket.on("inviteevent", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {
					try {
						org.json.JSONObject obj = new org.json.JSONObject(
								(String) objects[0]);
						Log.v("test",
								"recieved message: " + obj.getString("content"));
						MsgData data = JSON.parseObject((String) objects[0],
								MsgData.class);
						dispatchMessage(data, 0);
					} catch (Exception e) {
						Log.v("test",
								"recieved inviteevent exception : "
										+ e.getMessage());
					}
				}
			});

			socket.on("forceoffline", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {

					Log.d(logTag, "Socket is offline");

					// The logout is posted to the handler so that it runs on the handler's looper
					// rather than inside this listener.
					onlineSent = false;
					handler.post(new Runnable() {

						@Override
						public void run() {
							forceLogout(context);
						}

					});

				}
			});

			socket.on("sendMessage", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {
					try {
						org.json.JSONObject obj = new org.json.JSONObject(
								(String) objects[0]);
						Log.v("test",
								"recieved message: " + obj.getString("content")
										+ " updated count: "
										+ Profile.getUnReadedMessageCount());
						MsgData data = JSON.parseObject((String) objects[0],
								MsgData.class);
						dispatchMessage(data, 1);
					} catch (Exception e) {
						Log.v("test",
								"recieved sendMessage exception : "
										+ e.getMessage());
					}
				}
			});

			socket.on("userInvite", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {
					try {
						org.json.JSONObject obj = new org.json.JSONObject(
								(String) objects[0]);
						// userInvite, will_start and recommend each raise the unread count by one
						// before dispatching; sendMessage only reads the count for its log.
						Profile.setUnReadedMessageCount(Profile
								.getUnReadedMessageCount() + 1);
						Log.v("test",
								"recieved message: " + obj.getString("content"));
						MsgData data = JSON.parseObject((String) objects[0],
								MsgData.class);
						dispatchMessage(data, 1);
					} catch (Exception e) {
						Log.v("test",
								"recieved userInvite exception : "
										+ e.getMessage());
					}
				}
			});

			socket.on("will_start", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {
					try {
						org.json.JSONObject obj = new org.json.JSONObject(
								(String) objects[0]);
						Profile.setUnReadedMessageCount(Profile
								.getUnReadedMessageCount() + 1);
						Log.v("test",
								"recieved message: " + obj.getString("content"));
						MsgData data = JSON.parseObject((String) objects[0],
								MsgData.class);
						dispatchMessage(data, 2);
					} catch (Exception e) {
						Log.v("test",
								"recieved userInvite exception : "
										+ e.getMessage());
					}
				}
			});

			socket.on("recommend", new Emitter.Listener() {

				@Override
				public void call(Object... objects) {
					try {
						org.json.JSONObject obj = new org.json.JSONObject(
								(String) objects[0]);
						Profile.setUnReadedMessageCount(Profile
								.getUnReadedMessageCount() + 1);
						Log.v("test",
								"recieved message: " + obj.getString("content"));
						MsgData data = JSON.parseObject((String) objects[0],
								MsgData.class);
						dispatchMessage(data, 2);
					} catch (Exception e) {
						Log.v("test",
								"recieved userInvite exception : "
										+ e.getMessage());
					}
				}
			});
			// Connecting is asynchronous; connected stays false until the connect listener runs.
			socket.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears both flags, so the next getManager call reconnects and the next connect sends online
	 * again.
	 */
	private void closeSocket() {
		if (socket != null)
			socket.close();

		connected = false;
		onlineSent = false;

	}

	/**
	 * Sends the user back to WelcomeActivity with the extra force=1. It then signs out of QQ, Sina
	 * Weibo and WeChat wherever their authorization is still valid, and finally closes the socket.
	 * NEW_TASK is needed because the context here is the Application, not an Activity.
	 */
	private void forceLogout(Context context) {

		Intent intent = new Intent(LocationApplication.getInstance().getApplication(),
				WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("force", 1);
		context.startActivity(intent);

		// remove Account from shareSDK
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		if (platform.isAuthValid()) {
			platform.removeAccount(true);
		}

		platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (platform.isAuthValid()) {
			platform.removeAccount(true);
		}

		platform = ShareSDK.getPlatform(Wechat.NAME);
		if (platform.isAuthValid()) {
			platform.removeAccount(true);
		}

		closeSocket();

	}

	/**
	 * Wraps the MsgData in a Bundle under the key "data" and sends it to the handler set with
	 * setmHandler. If no handler is set, the calling listener catches the resulting exception and
	 * only logs it.
	 */
	private void dispatchMessage(MsgData data, int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Emits at most once per connection. After the first emit, onlineSent is true, so later calls,
	 * for example from SocketService.onStartCommand, send nothing until closeSocket resets the
	 * flag. Calls made before the connect event do nothing.
	 */
	public void online() {
		try {
			if (!onlineSent && connected) {
				User user = Profile.getUser();
				org.json.JSONObject obj = new org.json.JSONObject();
				obj.put("user", user.getUsername());
				obj.put("token", user.getToken());
				socket.emit("online", obj.toString());
				onlineSent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current user's id with the given event type and an empty action.
	 */
	public void userEvent(int eventType) {

		try {
			User user = Profile.getUser();
			org.json.JSONObject obj = new org.json.JSONObject();
			obj.put("user", user.getId());
			obj.put("event", eventType);
			obj.put("action", "");
			socket.emit("userevent", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void offline() {
		closeSocket();
	}

	/*
	 * reply to a friend request
	 */
	public void friendEvent(int from, boolean result) {
		// from is the requester's id, and to is the current user, who is replying.
		try {
			User user = Profile.getUser();
			org.json.JSONObject obj = new org.json.JSONObject();
			obj.put("from", from);
			obj.put("to", user.getId());
			obj.put("action", "reply");
			obj.put("result", result);
			socket.emit("friendevent", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void inviteEvent(int action, int event, int organizer) {

	}

	public void postAnnouncement() {
	}

	public void replyComment() {
	}

	public void replyPhotoComment() {
	}

	/**
	 * Sends the sender's display name and id together with the recipient id and the text; failures
	 * are only logged.
	 */
	public void sendMessage(String content, int toId) {
		try {
			User user = Profile.getUser();
			org.json.JSONObject obj = new org.json.JSONObject();
			obj.put("from", user.getName());
			obj.put("to_id", toId);
			obj.put("from_id", user.getId());
			obj.put("content", content);
			socket.emit("sendMessage", obj.toString());
			Log.v("test notification send", "send message : " + content
					+ "to id: " + toId);
		} catch (Exception e) {
			Log.v("test sendMessage failed", e.getMessage());
		}
	}

	/** Tells the invite's organizer that userId did action ("apply", "quit", "cancel", ...) on invite inviteId. */
	public void userInvite(String action, int inviteId, int userId, int organizerId) {
		try {
			// Unlike the other emitters, this one does not read the current user; every id comes
			// from the arguments.
			org.json.JSONObject obj = new org.json.JSONObject();

			obj.put("action", action);
			obj.put("invite_id", inviteId);
			obj.put("organizer", organizerId);
			obj.put("user_id", userId);
			socket.emit("userInvite", obj.toString());
			Log.v("test send userInvite", "result : " + action + " to id: "
					+ userId);
		} catch (Exception e) {
			Log.v("test userInvite failed ", e.getMessage());
		}

	}

}
