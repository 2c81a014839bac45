package com.obvotor.meetup.appointment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.obvotor.meetup.R;

/**
 * Standalone screen that requests AMap network fixes every 6000 ms or 15 m and shows each
 * latitude/longitude pair as a toast and on stdout. Only the AMapLocation callback does any work.
 */
public class LocationTest extends Activity implements AMapLocationListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		requestLocation();
	}
	
	private void requestLocation() {
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData("network",
				6000, 15, this);
		// GPS is disabled, so fixes come from the "network" provider only.
		locationManager.setGpsEnable(false);
	}
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		locationManager.destory();
		super.onDestroy();
	}
	private LocationManagerProxy locationManager;
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		double latitude = aMapLocation.getLatitude();
		double longitude = aMapLocation.getLongitude();
		Toast.makeText(this, latitude + " || " + longitude, Toast.LENGTH_SHORT)
				.show();
		System.out.println(latitude + " || " + longitude);
	}
	@Override
	public void onLocationChanged(Location location) {
		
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
}
