// Stand-in for com.baidu.location.LocationClientOption (Baidu Location SDK), written from the
// app's calls: how a LocationClient locates (interval, address lookup).
package com.baidu.location;

public class LocationClientOption {

	/** Hight_Accuracy: GPS and network, the only mode the app asks for. */
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean isNeedAddress;

	/** The stand-in always uses GPS and network. */
	public void setLocationMode(LocationMode mode) {
	}

	/** The stand-in hands on the platform's coordinates unchanged, whatever the type. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
