/*
 * Pairs an Android Location with the wall-clock time, in milliseconds, at which the wrapper was
 * built.
 */
package com.wellevia.beaconlib.utils;

import android.location.Location;

import java.util.Date;

public class WelleviaLocation {

	/**
	 * 位置信息
	 */
	private Location mLocation;

	/**
	 * 定位时间戳
	 */
	private long mLocateTime = -1;

	/**
	 * The -1 field default is replaced here, so every new instance holds its creation time. The
	 * location is stored as given, even if null.
	 */
	public WelleviaLocation(Location location) {
		mLocation = location;
		// Building a Date and reading getTime back yields the same value as
		// System.currentTimeMillis().
		Date date = new Date(System.currentTimeMillis());
		mLocateTime = date.getTime();
	}

	public Location getmLocation() {
		return mLocation;
	}

	public void setmLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

	public long getmLocateTime() {
		return mLocateTime;
	}

	public void setmLocateTime(long mLocateTime) {
		this.mLocateTime = mLocateTime;
	}

}
