/*
 * Holds one map point: latitude, longitude, an optional title and a marker icon, plus the list
 * position that BaiduMapView.setup writes into it. Every field has a plain getter and setter with
 * no checks.
 */
package com.garravio.brinotra.map;

import com.baidu.mapapi.map.BitmapDescriptor;

/**
 * 地理坐标信息对象
 */
public class CoorInfo {
	private double			dLat;
	private double			dLng;
	/**
	 * A null or empty title means the marker gets no popup.
	 */
	private String			strTitle;
	/** 地图标注图片*/
	private BitmapDescriptor	mMarkerImg;
	/**
	 * The constructor does not set this; it is 0 until BaiduMapView.setup assigns the entry's list
	 * position.
	 */
	private int index;

	public CoorInfo(double dLat, double dLng, String strTitle, BitmapDescriptor mMarkerImg) {
		this.dLat = dLat;
		this.dLng = dLng;
		this.strTitle = strTitle;
		this.mMarkerImg = mMarkerImg;
	}

	public double getdLat() {
		return dLat;
	}

	public void setdLat(double dLat) {
		this.dLat = dLat;
	}

	public double getdLng() {
		return dLng;
	}

	public void setdLng(double dLng) {
		this.dLng = dLng;
	}

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public BitmapDescriptor getmMarkerImg() {
		return mMarkerImg;
	}

	public void setmMarkerImg(BitmapDescriptor mMarkerImg) {
		this.mMarkerImg = mMarkerImg;
	}

}
