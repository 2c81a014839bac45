// Stand-in for com.aps.ay, an obfuscated class inside the old AMap location SDK, as
// src/main/java/unnamed/GpsLocationListener calls it: the rate gate of a collector. The static
// a(ms) sets how long after the last stored fix a new one may be stored, b(ms) the Wi-Fi scan
// interval (com.aps.ak.z); the gate's a() says whether that time has passed.
package com.aps;

public class ay {

	static volatile long collectInterval = 5000;
	static volatile long scanInterval = 50000;

	private final y collector;

	ay(y collector) {
		this.collector = collector;
	}

	public static void a(long intervalMillis) {
		collectInterval = intervalMillis;
	}

	public static void b(long intervalMillis) {
		scanInterval = intervalMillis;
	}

	public boolean a() {
		return System.currentTimeMillis() - collector.lastFixTime >= collectInterval;
	}
}
