/*
 * Holds one Wi-Fi record: a timestamp, mall and floor ids, a MAC string, an x/y position, and a
 * list of ApInfo entries that addApInfo appends to and getApInfoList hands out.
 */
package com.brivono.sdk.brinotra.wifi.bean;

import java.util.ArrayList;
import java.util.List;

public class ServerWifiInfo {
	private long time;
	private int mMallID;
	private int fid;
	private String mac;
	private float wifiX;
	private float wifiY;
	/**
	 * Starts empty rather than null, so addApInfo and getApInfoList work on a new object without
	 * any setup.
	 */
	private List<ApInfo> mApInfoList = new ArrayList<ApInfo>();

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getMallID() {
		return mMallID;
	}

	public void setMallID(int mallID) {
		mMallID = mallID;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public float getWifiX() {
		return wifiX;
	}

	public void setWifiX(float wifiX) {
		this.wifiX = wifiX;
	}

	public float getWifiY() {
		return wifiY;
	}

	public void setWifiY(float wifiY) {
		this.wifiY = wifiY;
	}

	public void addApInfo(ApInfo apInfo) {
		mApInfoList.add(apInfo);
	}

	/**
	 * Returns the live list, not a copy, so callers that add to it or clear it change this object.
	 */
	public List<ApInfo> getApInfoList() {
		return mApInfoList;
	}

}
