// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu Map SDK). The map SDK and its native
// renderer are not part of this build, so there is nothing to initialize.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
