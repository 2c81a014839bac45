// Stand-in for com.amap.api.location.AMapLocation of the old AMap location SDK, written from the
// app's calls: a platform Location with the address parts of its place.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

	private String country;
	private String province;
	private String city;
	private String district;
	private String street;
	private String adCode;

	AMapLocation(Location location, Address address) {
		super(location);
		if (address != null) {
			country = address.getCountryName();
			province = address.getAdminArea();
			city = address.getLocality();
			district = address.getSubLocality();
			street = address.getThoroughfare();
			adCode = address.getPostalCode();
		}
	}

	public String getCountry() {
		return country;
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

	public String getAdCode() {
		return adCode;
	}
}
