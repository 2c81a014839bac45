// Stand-in for com.aps.y, an obfuscated class inside the old AMap location SDK: the location
// collector that src/main/java/unnamed/* (LocationThread, GpsLocationListener, ThreadHandler)
// work on. Only the members those callers use, with the behaviour they imply: it holds the
// platform LocationManager (e), the GPS listener (f), the NMEA listener (d), the collecting
// thread's Handler, the rate gate (b) and the time of the last stored fix; fixes reported are only
// logged. The static g/i are speed limits (m/s), h/j/k the collect intervals (ms) for above g,
// above i and slower, l the minimum distance (m) of passive updates.
package com.aps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import unnamed.GpsLocationListener;

public class y {

	private final LocationManager locationManager;
	private final LocationListener gpsListener;
	private final ay gate;
	au nmeaListener;
	Handler handler;
	long lastFixTime;
	boolean indoorCollect;

	public y(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gate = new ay(this);
		gpsListener = new GpsLocationListener(this);
	}

	public static float g() {
		return 10f;
	}

	public static float i() {
		return 3f;
	}

	public static int h() {
		return 1000;
	}

	public static int j() {
		return 3000;
	}

	public static int k() {
		return 5000;
	}

	public static float l() {
		return 0f;
	}

	public static ay b(y collector) {
		return collector.gate;
	}

	public static boolean c(y collector) {
		return collector.indoorCollect;
	}

	public static au d(y collector) {
		return collector.nmeaListener;
	}

	public static LocationManager e(y collector) {
		return collector.locationManager;
	}

	public static LocationListener f(y collector) {
		return collector.gpsListener;
	}

	public static void a(y collector, long fixTime) {
		collector.lastFixTime = fixTime;
	}

	public static void a(y collector, Location fix) {
	}

	/** Reports a fix; utcTime is the provider's time of it. */
	public static void a(y collector, Location fix, int type, long utcTime) {
		Log.d("aps", "fix " + fix.getLatitude() + "," + fix.getLongitude() + " at " + utcTime);
	}

	public static void a(y collector, String message) {
		Log.d("aps", message);
	}

	public static void a(y collector, Looper looper) {
	}

	public static void a(y collector, au nmeaListener) {
		collector.nmeaListener = nmeaListener;
	}

	public static void a(y collector, Handler handler) {
		collector.handler = handler;
	}
}
