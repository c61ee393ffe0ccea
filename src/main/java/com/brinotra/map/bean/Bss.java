/*
 * Holds an id, name, signal value, channel and physical type, and serializes them into a
 * JSONObject under the keys Bssid, Ssid, Rss, Channel and PhysicalType; toString prints that JSON.
 */
package com.brinotra.map.bean;

import org.json.JSONObject;

public class Bss {
	private String mBssId;
	private String mName;
	private int mRss;
	private int mChannel;
	private int mPhysicalType;

	public String getBssid() {
		return mBssId;
	}

	public void setBssid(String bssid) {
		mBssId = bssid;
	}

	/**
	 * The Ssid accessors read and write mName.
	 */
	public String getSsid() {
		return mName;
	}

	public void setSsid(String name) {
		mName = name;
	}

	public int getRss() {
		return mRss;
	}

	public void setRss(int rss) {
		mRss = rss;
	}

	public int getChannel() {
		return mChannel;
	}

	public void setChannel(int channel) {
		mChannel = channel;
	}

	public int getPhysicalType() {
		return mPhysicalType;
	}

	public void setPhysicalType(int physicalType) {
		mPhysicalType = physicalType;
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		// Any exception from put is swallowed, so a failure returns a partly filled object instead
		// of throwing.
		try {
			json.put("Bssid", mBssId);
			json.put("Ssid", mName);
			json.put("Rss", mRss);
			json.put("Channel", mChannel);
			json.put("PhysicalType", mPhysicalType);
		} catch (Exception e) {
		}

		return json;
	}

	@Override
	public String toString() {
		return toJsonObject().toString();
	}
}
