// Stand-in for com.baidu.location.LocationClient (Baidu Location SDK), written from the app's
// calls. It hands on to Android's LocationManager: start() asks the GPS and network providers
// for updates every scanSpan ms (reporting a last known fix at once, if there is one), and
// each fix goes to the registered listeners on the main thread, with its address from Android's
// Geocoder when the option asks for one. Without location permission a listener gets one fix of
// 0, 0, as the SDK reports a failed fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mPlatformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		Location best = null;
		boolean permitted = false;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
				mLocationManager.requestLocationUpdates(provider, Math.max(mOption.scanSpan, 0), 0,
						mPlatformListener, Looper.getMainLooper());
				permitted = true;
			} catch (SecurityException | IllegalArgumentException e) {
				// this provider cannot be used
			}
		}
		if (best != null) {
			final Location fix = best;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mStarted) {
						report(fix);
					}
				}
			});
		} else if (!permitted) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mStarted) {
						stop();
						deliver(new BDLocation());
					}
				}
			});
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
		mLocationManager.removeUpdates(mPlatformListener);
	}

	private void report(Location location) {
		if (!mStarted) {
			return;
		}
		Address address = null;
		if (mOption.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(mContext, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (Exception e) {
				// no address for this fix
			}
		}
		deliver(new BDLocation(location, address));
	}

	private void deliver(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
