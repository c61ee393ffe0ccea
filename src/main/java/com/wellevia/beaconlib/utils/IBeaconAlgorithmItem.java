/*
 * Mutable per-beacon working record for IDs, signal and distance figures, a planar position, a
 * floor, a miss counter and a cache flag. It is read and written only through plain accessors that
 * do no range or consistency checks.
 */
package com.wellevia.beaconlib.utils;

public class IBeaconAlgorithmItem {

	private int mMajorID;

	private int mMinorID;

	private float mRssi;

	private float mDistance;

	private float mConPosX;

	private float mConPosY;

	private int mFloor;

	/**
	 * Starts at zero, and nothing in this class increments it. Callers own the counting through
	 * setmMissTime.
	 */
	private int mMissTime = 0;

	/**
	 * False on creation and changed only by setInCache.
	 */
	private boolean mInCache = false;

	/**
	 * The accessor names keep the field prefix (getmMajorID rather than getMajorID), so code or
	 * tools that look up bean-style names will not match them.
	 */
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

	public float getmRssi() {
		return mRssi;
	}

	public void setmRssi(float mRssi) {
		this.mRssi = mRssi;
	}

	public float getmDistance() {
		return mDistance;
	}

	public void setmDistance(float mDistance) {
		this.mDistance = mDistance;
	}

	public float getmConPosX() {
		return mConPosX;
	}

	public void setmConPosX(float mConPosX) {
		this.mConPosX = mConPosX;
	}

	public float getmConPosY() {
		return mConPosY;
	}

	public void setmConPosY(float mConPosY) {
		this.mConPosY = mConPosY;
	}

	public int getmFloor() {
		return mFloor;
	}

	public void setmFloor(int mFloor) {
		this.mFloor = mFloor;
	}

	public int getmMissTime() {
		return mMissTime;
	}

	public void setmMissTime(int mMissTime) {
		this.mMissTime = mMissTime;
	}

	public boolean isInCache() {
		return mInCache;
	}

	public void setInCache(boolean isInCache) {
		this.mInCache = isInCache;
	}

}
