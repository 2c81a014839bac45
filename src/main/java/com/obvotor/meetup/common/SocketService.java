/*
 * Keeps the notification socket up from a background service. Each start command fetches the
 * shared SocketManager, which reconnects if needed, and sends online. START_STICKY asks the system
 * to recreate the service after it is killed. On destroy the socket is closed and a "listener"
 * broadcast is sent, which the receiver registered in onCreate answers by starting this service
 * again.
 */
package com.obvotor.meetup.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class SocketService extends Service {
	BroadcastReceiver receiver;
	IntentFilter filter;

	@Override
	public void onCreate() {

		super.onCreate();

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Intent serviceIntent = new Intent(SocketService.this,
						SocketService.class);
				startService(serviceIntent);

			}

		};

		filter = new IntentFilter();
		filter.addAction("listener");
		registerReceiver(receiver, filter);

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SocketManager manager = SocketManager.getManager(this);
		manager.online();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getManager reconnects when the socket is down, so this may open a new connection just
		// before offline() closes it.
		SocketManager manager = SocketManager.getManager(this);
		manager.offline();

		Intent intent = new Intent();
		intent.setAction("listener");
		sendBroadcast(intent);
		unregisterReceiver(receiver);

	}

}
