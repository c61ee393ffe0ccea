/*
 * Serializable record describing one beacon within a region list, keyed by region ID and list
 * version. It adds beacon identity, battery level, floor, X/Y coordinates, a time value and a
 * mark. The three constructors fill progressively more fields, and the accessors change any field
 * later without checks. toString renders every field for logging.
 */
package com.wellevia.beaconlib.utils;

public class IBeaconPositionInfo extends WelleviaItem {

	private int mRegionID;
	private int mListVersion;

	private int mBeaconID;
	private int mMajorID;
	private int mMinorID;
	private String mName;
	private int mBatteryPercent;
	private int mFloor;
	private double mCoordinateX;
	private double mCoordinateY;
	private long mLastedItTime;
	private int mLocationMark;

	/**
	 * Leaves every numeric field at zero and mName null until setters run.
	 */
	public IBeaconPositionInfo() {
	}

	/**
	 * Sets only the region and list version. The remaining fields stay zero or null, so a caller
	 * must set the beacon data before relying on it.
	 */
	public IBeaconPositionInfo(int regionID, int listVersion) {
		this.mRegionID = regionID;
		this.mListVersion = listVersion;
	}

	/**
	 * Copies each argument into the field of the same position, and battery_percent lands in
	 * mBatteryPercent. The two coordinates are adjacent doubles, so swapping them compiles
	 * silently.
	 */
	public IBeaconPositionInfo(int regionID, int listVersion, int beaconID,
			int majorID, int minorID, String name, int battery_percent,
			int floor, double coordinateX, double coordinateY,
			long lastedItTime, int locationMark) {
		this.mRegionID = regionID;
		this.mListVersion = listVersion;
		this.mBeaconID = beaconID;
		this.mMajorID = majorID;
		this.mMinorID = minorID;
		this.mName = name;
		this.mBatteryPercent = battery_percent;
		this.mFloor = floor;
		this.mCoordinateX = coordinateX;
		this.mCoordinateY = coordinateY;
		this.mLastedItTime = lastedItTime;
		this.mLocationMark = locationMark;
	}

	public int getmRegionID() {
		return mRegionID;
	}

	public void setmRegionID(int mRegionID) {
		this.mRegionID = mRegionID;
	}

	public int getmListVersion() {
		return mListVersion;
	}

	public void setmListVersion(int mListVersion) {
		this.mListVersion = mListVersion;
	}

	public int getmBeaconID() {
		return mBeaconID;
	}

	public void setmBeaconID(int mBeaconID) {
		this.mBeaconID = mBeaconID;
	}

	public int getmMajorID() {
		return mMajorID;
	}

	public void setmMajorID(int mMajorID) {
		this.mMajorID = mMajorID;
	}

	public int getmMinorID() {
		return mMinorID;
	}

	public void setmMinorID(int mMinorID) {
		this.mMinorID = mMinorID;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public int getmBatteryPercent() {
		return mBatteryPercent;
	}

	public void setmBatteryPercent(int mBatteryPercent) {
		this.mBatteryPercent = mBatteryPercent;
	}

	public int getmFloor() {
		return mFloor;
	}

	public void setmFloor(int mFloor) {
		this.mFloor = mFloor;
	}

	public double getmCoordinateX() {
		return mCoordinateX;
	}

	public void setmCoordinateX(double mCoordinateX) {
		this.mCoordinateX = mCoordinateX;
	}

	public double getmCoordinateY() {
		return mCoordinateY;
	}

	public void setmCoordinateY(double mCoordinateY) {
		this.mCoordinateY = mCoordinateY;
	}

	public long getmLastedItTime() {
		return mLastedItTime;
	}

	public void setmLastedItTime(long mLastedItTime) {
		this.mLastedItTime = mLastedItTime;
	}

	public int getmLocationMark() {
		return mLocationMark;
	}

	public void setmLocationMark(int mLocationMark) {
		this.mLocationMark = mLocationMark;
	}

	/**
	 * Builds one line of the runtime class name, then "----->", then " name =value" for each field
	 * in declaration order. A null name prints as "null", and the coordinates use Java's default
	 * double formatting.
	 */
	@Override
	public String toString() {
		// Field values are appended one by one, so the output order matches the append order
		// below. Reordering these lines changes any log parsing that depends on it.
		StringBuffer str = new StringBuffer();
		str.append(this.getClass().getName() + "----->");
		str.append(" mRegionID =" + mRegionID);
		str.append(" mListVersion =" + mListVersion);
		str.append(" mBeaconID =" + mBeaconID);
		str.append(" mMajorID =" + mMajorID);
		str.append(" mMinorID =" + mMinorID);
		str.append(" mName =" + mName);
		str.append(" mBatteryPercent =" + mBatteryPercent);
		str.append(" mFloor =" + mFloor);
		str.append(" mCoordinateX =" + mCoordinateX);
		str.append(" mCoordinateY =" + mCoordinateY);
		str.append(" mLastedItTime =" + mLastedItTime);
		str.append(" mLocationMark =" + mLocationMark);
		return str.toString();
	}

}
