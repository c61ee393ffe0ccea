/*
 * Mutable record for one beacon. One constructor fills a map position (x, y, floor) and the other
 * fills a scan reading (major and minor ids, RSSI, distance); miss count, scan time, lost flag and
 * coordinates are set afterwards. Most accessors are package-private, while the position setters
 * are public.
 */
package com.wellevia.sdk;

public class BeaconInfo{
	
	private double x;
	private double y;
	private int floor;
	private int majorId;
	private int minorId;
	private double distance;
	private int rssi;
	private int missTime = 0;
	private int scanTime;
	/**
	 * Starts false and can only be set, through markLost; nothing in this class clears it.
	 */
	private boolean lost = false;
	/**
	 * Longitude and latitude start at -1 rather than 0 and keep that value until their setters
	 * run.
	 */
	private double longitude = -1;
	private double latitude = -1;
	
	public BeaconInfo(double initx , double inity , int initfloor) {
		x = initx;
		y = inity;
		floor = initfloor;
	}

	/**
	 * Package-private, so only code in this package can build scan readings; it leaves x, y and
	 * floor at 0.
	 */
	BeaconInfo(int majorid , int minorid , int rssi , double distance) {
		this.majorId = majorid;
		this.minorId = minorid;
		this.rssi = rssi;
		this.distance = distance;
	}
	
	final double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	final double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	final int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getMajorID() {
		return majorId;
	}

	public int getMinorID() {
		return minorId;
	}

	final double getDistance() {
		return distance;
	}

	final void setDistance(double distance) {
		this.distance = distance;
	}

	final int getRssi() {
		return rssi;
	}

	final void setRssi(int rssi) {
		this.rssi = rssi;
	}

	final int getMissTime() {
		return missTime;
	}

	final void setMissTime(int missTime) {
		this.missTime = missTime;
	}

	final boolean isLost() {
		return lost;
	}

	final void markLost() {
		lost = true;
	}

	final int getScanTime() {
		return scanTime;
	}

	final void setScanTime(int time) {
		scanTime = time;
	}

	final double getLongitude() {
		return longitude;
	}

	final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	final double getLatitude() {
		return latitude;
	}

	final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

}
