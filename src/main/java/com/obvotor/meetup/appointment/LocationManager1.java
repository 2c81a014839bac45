package com.obvotor.meetup.appointment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvotor.meetup.model.Location;

/**
 * Baidu location client that posts each fix to a Handler: what 0 when both coordinates are zero,
 * otherwise 1. obj always carries the Location, even for a zero fix.
 */
public class LocationManager1 {

	private LocationManager1(Context context, Handler fixHandler) {
		this.handler = fixHandler;
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	private static LocationManager1 instance = null;
	/**
	 * Static, so the one listener posts to the handler of the screen that asked most recently.
	 */
	private static Handler handler;

	public static LocationManager1 getLocationManager(Context context,
			Handler fixHandler) {
		if (instance == null) {
			instance = new LocationManager1(context, fixHandler);
		}
		handler = fixHandler;
		return instance;
	}

	public void startLocation() {
		setLocationOption();
		mLocationClient.start();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		option.setCoorType("gcj02");
		// Requests a fix every 5000 ms in GCJ-02 coordinates, with address lookup so the address
		// fields are filled.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			Location poiLocation = new Location();
			poiLocation.setProvince(location.getProvince());
			poiLocation.setCity(location.getCity());
			poiLocation.setDistrict(location.getDistrict());
			poiLocation.setStreet(location.getStreet());
			poiLocation.setAdcode(location.getCityCode());
			poiLocation.setLatitude((float) location.getLatitude());
			poiLocation.setLongitude((float) location.getLongitude());
			poiLocation.setFormatted_address(location.getAddrStr());
			Message msg = handler.obtainMessage();
			if (location.getLatitude() == 0 && location.getLongitude() == 0) {
				msg.what = 0;
			} else {
				msg.what = 1;
			}

			msg.obj = poiLocation;
			msg.sendToTarget();
			// Stops the client after the first fix with a nonzero latitude. A zero fix leaves it
			// polling.
			if (poiLocation.getLatitude() != 0) {
				mLocationClient.stop();
			}
		}
	}
}
