// Stand-in for com.baidu.location.LocationClientOption (Baidu Location SDK), written from the
// app's calls: how a LocationClient locates (providers, interval, address lookup).
package com.baidu.location;

public class LocationClientOption {

	/** Hight_Accuracy: GPS and network; Battery_Saving: network only; Device_Sensors: GPS only. */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** The stand-in hands on the platform's coordinates unchanged, whatever the type. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 the client reports one fix only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
