/*
 * Mutable holder that pairs a floor id with a point on the map. Both start unset, as 0 and null.
 */
package com.brinotra.map.bean;

import android.graphics.PointF;

/**
 * 地图上突出显示的图标：所在楼层和地图坐标
 */
public class IconData {
	private int fid;
	private PointF point;

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public PointF getPoint() {
		return point;
	}

	public void setPoint(PointF point) {
		this.point = point;
	}
}
