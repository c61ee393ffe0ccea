/*
 * Holds one beacon's server-side configuration together with RSSI readings, as plain fields with a
 * getter and setter each and no validation or derived values.
 */
package com.brivono.sdk.brinotra.bluetooth.bean;

public class ServerBeaconInfo {

	/**
	 * uuid, major and minor identify the beacon; Scan's accepted keys join the UUID and major.
	 */
	private String uuid;
	private int fid;
	private int major;
	private int minor;
	/**
	 * Scan.isLocationInfo uses beanconX and beanconY as polygon vertices.
	 */
	private double beanconX; // 蓝牙X坐标
	private double beanconY; // 蓝牙Y坐标
	private float oneMeterRssiA; // 蓝牙一米校正rssi值a
	private float attenuationFactorN; // 蓝牙另外一个校准值
	private int rssiLowerLimit; // 蓝牙收集rssi值下限
	/**
	 * Kept separately from rssiLowerLimit; nothing here relates the two.
	 */
	private int rssiFloorLimit;
	private int mid;
	/**
	 * rssi and scanRssi are independent fields, so setting one leaves the other as it was.
	 */
	private int rssi;
	private int scanRssi;
	
	public int getScanRssi() {
		return scanRssi;
	}

	public void setScanRssi(int scanRssi) {
		this.scanRssi = scanRssi;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public float getOneMeterRssiA() {
		return oneMeterRssiA;
	}

	public void setOneMeterRssiA(float oneMeterRssiA) {
		this.oneMeterRssiA = oneMeterRssiA;
	}

	public float getAttenuationFactorN() {
		return attenuationFactorN;
	}

	public void setAttenuationFactorN(float attenuationFactorN) {
		this.attenuationFactorN = attenuationFactorN;
	}

	public int getRssiLowerLimit() {
		return rssiLowerLimit;
	}

	public void setRssiLowerLimit(int rssiLowerLimit) {
		this.rssiLowerLimit = rssiLowerLimit;
	}

	public int getRssiFloorLimit() {
		return rssiFloorLimit;
	}

	public void setRssiFloorLimit(int rssiFloorLimit) {
		this.rssiFloorLimit = rssiFloorLimit;
	}

	public double getBeanconX() {
		return beanconX;
	}

	public void setBeanconX(double x) {
		this.beanconX = x;
	}

	public double getBeanconY() {
		return beanconY;
	}

	public void setBeanconY(double y) {
		this.beanconY = y;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getRssi() {
		return rssi;
	}
}
