/*
 * Carries one Bluetooth beacon's configuration as BeaconsData builds it from the server config.
 * Per-beacon values come from each bluetooth_group entry, while the signal constants and limits
 * are copied from the config's top level into every beacon.
 */
package com.garravio.webcore.location.bean;

public class LocBeaconInfo {
    /**
     * major and minor are concatenated by BeaconsData to form this beacon's key in its map.
     */
    private int major;
    private int minor;
    private String uuid;
    /**
     * Floor ID of the floor entry this beacon was listed under.
     */
    private int fid;
    private double beanconX;//蓝牙的位置信息
    private double beanconY;//蓝牙的位置信息
    private int scanRssi;
    /**
     * Filled from the entry's "rssiThreshold" value.
     */
    private int rssi;
    /**
     * This value and attenuationFactorN are parsed from strings once per config, so all beacons
     * from one config share them.
     */
    private float oneMeterRssiA;
    private float attenuationFactorN;
    /**
     * Copied from the config's top level; the same for every beacon in one parse.
     */
    private int rssiLowerLimit;
    private int rssiFloorLimit;
    /**
     * Filled from the config's "mallID".
     */
    private int mid;
    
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

	public void setBeanconX(double beanconX) {
		this.beanconX = beanconX;
	}

	public double getBeanconY() {
		return beanconY;
	}

	public void setBeanconY(double beanconY) {
		this.beanconY = beanconY;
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
