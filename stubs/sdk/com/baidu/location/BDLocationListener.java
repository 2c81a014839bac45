// Stand-in for com.baidu.location.BDLocationListener (Baidu Location SDK), written from the app's
// calls: gets each fix of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
