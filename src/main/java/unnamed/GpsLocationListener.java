/*
 * Handles location updates by first picking one of three value pairs by speed and passing it to
 * ay.a and ay.b. A fix is forwarded to the collector only if it comes from the "gps" provider, has
 * in-range coordinates and y.b(collector).a() returns true. Before it is forwarded, its time is
 * overwritten with the current clock while the original provider time travels separately as
 * utcTime.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.aps.ay;
import com.aps.y;

import java.text.SimpleDateFormat;

/** 
 * @ClassName: GpsLocationListener 
 */ 
public final class GpsLocationListener implements LocationListener {
	
	/**
	 * Passed as the first argument to y's static methods; each callback works on this one object.
	 */
	private y collector;
	
	public GpsLocationListener(final y collector){
		this.collector = collector;
	}
		
	@Override
	public final void onLocationChanged(Location location) {
		// Any exception in the callback is swallowed, so a failing update simply ends the call.
		try {
			long provdierTime;
			long sysTime;
			SimpleDateFormat formatter;
			
			provdierTime = location.getTime();
			sysTime = System.currentTimeMillis();
			formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			
			formatter.format(provdierTime);
			formatter.format(sysTime);
			
			// Provider time is preferred; a zero or negative value falls back to the system clock,
			// so a fix with time 0 is reported with currentTimeMillis.
			long utcTime = (provdierTime <= 0) ? sysTime : provdierTime;
			
			if (null == location || false == isValidGpsFix(location)){
				return;
			}
			else if(location.getSpeed() > y.g()) {
				ay.a(y.h());
				ay.b(y.h() * 10);
			}
			else if(location.getSpeed() > y.i()){
				ay.a(y.j());
				ay.b(y.j() * 10);
			}
			else{
				ay.a(y.k());
				ay.b(y.k()*10);
			}

			y.b(collector).a();

			isValidGpsFix(location);

			if((y.b(collector).a()) && (isValidGpsFix(location))){
				// Update the time stamp on the fix to the current time.
				location.setTime(System.currentTimeMillis());
				// Because the location's own time was just replaced, the provider's original time
				// reaches the collector only through utcTime.
				y.a(collector, System.currentTimeMillis());
				y.a(collector, location);
				
				// 不在室内采集时才上报定位信息
				if(false == y.c(collector)){
					y.a(collector, location, 0, utcTime);
				}
				else {
					y.a(collector, "new location in indoor collect");
				}
			}
		}
		catch(final Exception ex)
		{
		}
	}
	
	/**
	 * A fix is valid only if its provider equals "gps" in any case and its latitude and longitude
	 * lie strictly inside ±90 and ±180. A latitude of exactly 90.0 is rejected, while 0,0 passes.
	 */
	private static boolean isValidGpsFix(final Location location){
		boolean status = false;
		
		if(null == location || false == "gps".equalsIgnoreCase(location.getProvider()))
			return status;

		// 过滤掉不正常的经纬度
		if (location.getLatitude() > -90.0 && location.getLatitude() < 90.0 && location.getLongitude() > -180.0 && location.getLongitude() < 180.0) {
			status = true;
		}
		
		return status;
	}

	@Override
	public final void onProviderDisabled(final String provider) {
	}

	@Override
	public final void onProviderEnabled(final String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {

	}
}// GpsLocationListener
