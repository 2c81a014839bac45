// Stand-in for com.aps.ak, an obfuscated class inside the old AMap location SDK, as
// src/main/java/unnamed/WifiScanReceiver and ScanTimerTask use it: the Wi-Fi locator. It starts a
// scan and registers a WifiScanReceiver, which keeps the results (e) and a Timer (d) that starts
// the next scan after z() ms (the interval com.aps.ay.b sets); the results' time is not kept.
package com.aps;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.WifiScanReceiver;

public class ak {

	private final WifiManager wifiManager;
	private final List<ScanResult> scanResults = new ArrayList<>();
	private Timer timer;

	public ak(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The receiver takes a results broadcast only while a timer is set; it replaces this one.
		timer = new Timer(true);
		context.getApplicationContext().registerReceiver(new WifiScanReceiver(this, (byte) 0),
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		if (wifiManager != null && bd.a) {
			wifiManager.startScan();
		}
	}

	public static WifiManager c(ak locator) {
		return locator.wifiManager;
	}

	public static Timer d(ak locator) {
		return locator.timer;
	}

	public static List<ScanResult> e(ak locator) {
		return locator.scanResults;
	}

	public static void a(ak locator, long scanTime) {
	}

	public static void a(ak locator, Timer timer) {
		locator.timer = timer;
	}

	public static long z() {
		return ay.scanInterval;
	}
}
