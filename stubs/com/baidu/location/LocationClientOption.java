// Stand-in for the Baidu location SDK (not served by any registry): the client's settings, kept
// but not used, since the fixes come from LocationClient.feedLocation.
package com.baidu.location;

public class LocationClientOption {
	/**
	 * Only Hight_Accuracy exists here; the SDK's enum also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;
	LocationMode locationMode;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
