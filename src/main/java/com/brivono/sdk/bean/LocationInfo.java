/*
 * Plain mutable result holding x and y coordinates, a floor id and a mall id. A new instance reads
 * all zeros until the setters fill it.
 */
package com.brivono.sdk.bean;

/**
 * 定位结果：商场ID、楼层ID和坐标
 */
public class LocationInfo {
	private double x;
	private double y;
	private int fid;
	private int mallID;

	public LocationInfo() {
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getMallID() {
		return mallID;
	}

	public void setMallID(int mallID) {
		this.mallID = mallID;
	}
}
