// Stand-in for com.aps.au, an obfuscated class inside the old AMap location SDK, as
// src/main/java/unnamed/LocationThread and ThreadHandler use it: the GPS status and NMEA listener
// of a collector. Each NMEA sentence goes to the collector's thread (its Handler, message 1), where
// a(String) gets it; nothing reads the sentences, so it keeps nothing.
package com.aps;

import android.location.GpsStatus;
import android.os.Handler;

public class au implements GpsStatus.Listener, GpsStatus.NmeaListener {

	private final y collector;

	public au(y collector) {
		this.collector = collector;
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		Handler handler = collector.handler;
		if (handler != null && nmea != null) {
			handler.obtainMessage(1, nmea).sendToTarget();
		}
	}

	public void a(String nmea) {
	}
}
