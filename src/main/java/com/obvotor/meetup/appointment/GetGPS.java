package com.obvotor.meetup.appointment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.obvotor.meetup.model.Location;

/**
 * Wraps AMap location and forwards each fix to a Handler: what 0 when the fix is zero, otherwise 1
 * with a Location in obj. Call destroyAMapLocationListener to stop updates.
 */
public class GetGPS {
	private Handler handler;

	public GetGPS(Context ctx, Handler handler) {
		this.handler = handler;
		locationManager = LocationManagerProxy.getInstance(ctx);
		// AMap network location, updates every 5 s or 10 m
		locationManager.requestLocationData(
				"lbs", 5000, 10, listener);
		// GPS is turned off, so fixes come only from the "lbs" provider.
		locationManager.setGpsEnable(false);
	}

	private LocationManagerProxy locationManager;
	private double longitude; // 经度
	private double latitude; // 纬度

	class LocationListenerAdapter implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// The message is delivered on the handler's thread, so the receiver can update views.
			Message msg = handler.obtainMessage();
			if (latitude == 0 && latitude == 0) {
				msg.what = 0;
			} else {
				msg.what = 1;
				msg.obj = toLocation(location);
			}
			msg.sendToTarget();
		}

		@Override
		public void onLocationChanged(android.location.Location location) {

		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {

		}

		@Override
		public void onProviderEnabled(String s) {

		}

		@Override
		public void onProviderDisabled(String s) {

		}

	}

	/**
	 * 将aMapLocation转化为公用的Location
	 */
	private Location toLocation(AMapLocation aMapLocation) {
		// Coordinates are narrowed to float. The formatted address is not set here.
		Location location = new Location();
		location.setCity(aMapLocation.getCity());
		location.setAdcode(aMapLocation.getAdCode());
		location.setCountry(aMapLocation.getCountry());
		location.setDistrict(aMapLocation.getDistrict());
		location.setLatitude((float) aMapLocation.getLatitude());
		location.setLongitude((float) aMapLocation.getLongitude());
		location.setProvince(aMapLocation.getProvince());
		location.setStreet(aMapLocation.getStreet());
		Bundle bundle = aMapLocation.getExtras();
		if (bundle != null) {
			bundle.getString("desc");
		}

		return location;
	}

	LocationListenerAdapter listener = new LocationListenerAdapter();

	public void destroyAMapLocationListener() {
		// After the first call locationManager is null, so later calls return at once.
		if (locationManager == null) {
			return;
		}
		locationManager.removeUpdates(listener);
		locationManager.destory();
		locationManager = null;
	}

	/**
	 * 判断GPS是否开启，GPS或者网络定位开启，定位功能开启
	 */
	public final static boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gps || network) {
			return true;
		}

		return false;
	}

	/**
	 * 强制帮用户打开GPS
	 */
	public final static void openGPS(Context context) {
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			// Fires the broadcast immediately. A cancelled PendingIntent is only logged.
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
