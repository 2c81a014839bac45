// Stand-in for com.amap.api.location.AMapLocationListener of the old AMap location SDK (the one
// with LocationManagerProxy), written from the app's calls: a platform LocationListener that also
// gets AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
