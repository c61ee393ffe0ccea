/*
 * Mutable holder for one access point reported by the location service. Signal strength is kept as
 * the string it was given, and setPos always replaces the point with a new PointF.
 */
package com.brivono.sdk.brinotra.wifi.bean;

import android.graphics.PointF;

/**
 * 定位服务返回的AP热点：名称、信号强度、楼层和坐标
 */
public class ApInfo {
	private String name;
	private String rssi;
	private int fid;
	private PointF pos;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public PointF getPos() {
		return pos;
	}

	public void setPos(float x, float y) {
		this.pos = new PointF(x, y);
	}
}
