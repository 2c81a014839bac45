// Stand-in for com.baidu.location.BDLocation (Baidu Location SDK), written from the app's calls:
// one fix with its address. Latitude and longitude are 0 when no fix could be had.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;
	private String street;
	private String cityCode;
	private String addrStr;

	BDLocation() {
	}

	BDLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (address != null) {
			province = address.getAdminArea();
			city = address.getLocality();
			district = address.getSubLocality();
			street = address.getThoroughfare();
			cityCode = address.getPostalCode();
			addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
