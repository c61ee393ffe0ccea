/*
 * Mutable holder for a timestamp, mall and floor identifiers, a MAC string, an X/Y position, and a
 * growing list of ServerApInfo entries filled one at a time through addApInfo.
 */
package com.brivono.sdk.wifi.bean;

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
	 * Created empty in the constructor, so it is never null and addApInfo can append straight
	 * away.
	 */
	private List<ServerApInfo> mApInfoList;



	public ServerWifiInfo() {
		mApInfoList = new ArrayList<ServerApInfo>();

	}

	public long getTime(){
		return this.time;
	}
	public void setTime(long mtime) {
		this.time = mtime;
	}
	
	public int getMallID(){
		return this.mMallID;
	}
	
	public void setMallID(int mMallID){
		this.mMallID = mMallID;
	}


	public int getFid(){
		return this.fid;
	}
	public void setFid(int mFloorID){
		this.fid = mFloorID;
	}

	public String getMac() {
		return this.mac;
	}
	public void setMac(String mac){
		this.mac = mac;
	}
	
	public float getWifiX(){
		return this.wifiX;
	}
	
	public void setWifiX(float x){
		this.wifiX = x;
	}
	
	public float getWifiY(){
		return this.wifiY;
	}
	
	public void setWifiY(float y){
		this.wifiY = y;
	}
	
	public void addApInfo(ServerApInfo apInfo) {
		this.mApInfoList.add(apInfo);
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list alter this object.
	 */
	public List<ServerApInfo> getApInfoList() {
		return this.mApInfoList;
	}

}
