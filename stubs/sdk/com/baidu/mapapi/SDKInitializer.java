// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu Map SDK). The map SDK and its native
// renderer are not part of this build; initialize only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}
}
