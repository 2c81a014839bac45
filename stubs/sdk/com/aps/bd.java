// Stand-in for com.aps.bd, an obfuscated class inside the old AMap location SDK, as
// src/main/java/unnamed/ScanTimerTask reads it: a is whether Wi-Fi scans may run.
package com.aps;

public class bd {
	public static volatile boolean a = true;
}
