// Stand-in for the Baidu location SDK (not served by any registry): one location fix. The setters
// let a test or the start build the fix that it feeds to LocationClient.feedLocation.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
