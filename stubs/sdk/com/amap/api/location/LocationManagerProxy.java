// Stand-in for com.amap.api.location.LocationManagerProxy of the old AMap location SDK (the served
// com.amap.api:location no longer has it), written from the app's calls. It hands on to Android's
// LocationManager: the "lbs" (AMap network) and "network" providers map to the platform network
// provider, "gps" to the GPS provider; each fix goes to the listener as an AMapLocation with its
// address from Android's Geocoder. The app only ever turns the extra GPS fixes off.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

	private final Context mContext;
	private LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<>();

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request("gps".equals(provider) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
				minTime, minDistance, listener);
	}

	/** The app passes false: no GPS fixes besides those of the provider asked for. */
	public void setGpsEnable(boolean enable) {
	}

	private void request(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (mLocationManager == null) {
			return;
		}
		LocationListener platform = mListeners.get(listener);
		if (platform == null) {
			platform = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location, addressOf(location)));
				}

				@Override
				public void onStatusChanged(String p, int status, Bundle extras) {
					listener.onStatusChanged(p, status, extras);
				}

				@Override
				public void onProviderEnabled(String p) {
					listener.onProviderEnabled(p);
				}

				@Override
				public void onProviderDisabled(String p) {
					listener.onProviderDisabled(p);
				}
			};
			mListeners.put(listener, platform);
		}
		try {
			mLocationManager.requestLocationUpdates(provider, minTime, minDistance, platform,
					Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			// this provider cannot be used
		}
	}

	private Address addressOf(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platform = mListeners.remove(listener);
		if (platform != null && mLocationManager != null) {
			mLocationManager.removeUpdates(platform);
		}
	}

	/** Stops every update this proxy asked for. */
	public void destory() {
		if (mLocationManager != null) {
			for (LocationListener platform : mListeners.values()) {
				mLocationManager.removeUpdates(platform);
			}
		}
		mListeners.clear();
		mLocationManager = null;
	}
}
