/*
 * Serializable record of a region's place data: identity, textual address parts, coordinates,
 * major ID, a creation time, a validity value and a place ID. Objects start either with only a
 * region ID or fully populated. They are then changed through setters without validation, and
 * toString dumps every field for logging.
 */
package com.wellevia.beaconlib.utils;

/**
 * 此类用来存放区域的地理位置
 */
public class IBeaconRegionLocation extends WelleviaItem {

	/**
	 * 区域id
	 */
	private int mRegionID;
	/**
	 * 名称
	 */
	private String mName;
	/**
	 * 省
	 */
	private String mProvince;
	/**
	 * 市
	 */
	private String mCity;
	/**
	 * 区
	 */
	private String mDistrict;
	/**
	 * 地址
	 */
	private String mAddress;
	/**
	 * 经度
	 */
	private double mLongitude;
	/**
	 * 纬度
	 */
	private double mLatitude;
	/**
	 * majorID
	 */
	private int mMajorID;
	/**
	 * 创建时间
	 */
	private long mCreateTime;
	/**
	 * 是否有效标志
	 */
	private int mValID;
	/**
	 * Has no default beyond zero and is set only by the full constructor or setmPlaceID.
	 */
	private int mPlaceID;

	/**
	 * Only the region ID is set. String fields remain null and numeric fields zero, and toString
	 * then prints "null" for each missing text part.
	 */
	public IBeaconRegionLocation(int regionId) {
		this.mRegionID = regionId;
	}

	/**
	 * Takes longitude before latitude. Both are doubles, so passing them in map order (latitude
	 * first) compiles but stores them swapped.
	 */
	public IBeaconRegionLocation(int regionID, String name, String province,
			String city, String district, String address, double longitude,
			double latitude, int majorID, long createTime, int valID, int placeID) {
		this.mRegionID = regionID;
		this.mName = name;
		this.mProvince = province;
		this.mCity = city;
		this.mDistrict = district;
		this.mAddress = address;
		this.mLongitude = longitude;
		this.mLatitude = latitude;
		this.mMajorID = majorID;
		this.mCreateTime = createTime;
		this.mValID = valID;
		this.mPlaceID = placeID;
	}

	public int getmRegionID() {
		return mRegionID;
	}

	public void setmRegionID(int mRegionID) {
		this.mRegionID = mRegionID;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmProvince() {
		return mProvince;
	}

	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public String getmDistrict() {
		return mDistrict;
	}

	public void setmDistrict(String mDistrict) {
		this.mDistrict = mDistrict;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public double getmLongitude() {
		return mLongitude;
	}

	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public double getmLatitude() {
		return mLatitude;
	}

	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public int getmMajorID() {
		return mMajorID;
	}

	public void setmMajorID(int mMajorID) {
		this.mMajorID = mMajorID;
	}

	public long getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public int getmValID() {
		return mValID;
	}

	public void setmValID(int mValID) {
		this.mValID = mValID;
	}

	public int getmPlaceID() {
		return mPlaceID;
	}

	public void setmPlaceID(int mPlaceID) {
		this.mPlaceID = mPlaceID;
	}

	/**
	 * Prints the class name, "----->", then each field as " name =value" in declaration order,
	 * with null strings shown as "null".
	 */
	@Override
	public String toString() {
		// Appending field by field keeps the output order fixed. Moving lines here changes the
		// logged layout.
		StringBuffer str = new StringBuffer();
		str.append(this.getClass().getName() + "----->");
		str.append(" mRegionID =" + mRegionID);
		str.append(" mName =" + mName);
		str.append(" mProvince =" + mProvince);
		str.append(" mCity =" + mCity);
		str.append(" mDistrict =" + mDistrict);
		str.append(" mAddress =" + mAddress);
		str.append(" mLongitude =" + mLongitude);
		str.append(" mLatitude =" + mLatitude);
		str.append(" mMajorID =" + mMajorID);
		str.append(" mCreateTime =" + mCreateTime);
		str.append(" mValID =" + mValID);
		str.append(" mPlaceID =" + mPlaceID);
		return str.toString();
	}

}
