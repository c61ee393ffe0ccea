/*
 * Holds the data for one beacon as plain fields, each with a matching getter and setter. The
 * fields cover its broadcast identity (uuid, major, minor), the mall ID and floor it belongs to,
 * its X/Y position, and signal readings with per-beacon tuning values. No method checks or derives
 * anything, so unset numeric fields read as 0 and uuid reads as null.
 */
package com.brivono.sdk.bluetooth.bean;

public class BrinotraLocServerBeaconInfo {
    private int rssi;//当前beacon的信号强度
    private int major;//beacon所广播的major值
    private int minor;//beacon所广播的minor值
    private int fid;//beacon所在楼层
    private int mid;//beacon所在的商场id
    private double beanconX;//beacon所在的X点
    private double beanconY;//beacon所在的Y点
    private String uuid;//beacon广播的uuid
    /**
     * These two values are only stored; nothing in the class combines them with rssi, and they
     * stay 0.0f until set.
     */
    private float oneMeterRssiA;
    private float attenuationFactorN;
    /**
     * The two limits are independent thresholds; the class does not check their order against each
     * other or against rssi.
     */
    private int rssiLowerLimit;
    private int rssiFloorLimit;

    /**
     * This reading is kept apart from rssi: neither setter touches the other field, so callers
     * decide which reading each field holds.
     */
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
