/*
 * Holds one map point (coordinates, text fields and a my-location flag) and converts it to and
 * from a seven-field string joined by "@@". The unset state is x and y of -1 with empty strings.
 * isNull tests name, fid, x and y for those defaults, isValid tests for a usable point, and clean
 * restores the defaults. asSaveString writes the same layout that the record constructor and
 * setParams read back.
 */
package com.garravio.brinotra.map;

import com.brinotra.map.util.StringUtil;

/**
 * 
* com.garravio.brinotra.map 
* MapActivity 一个点的封装对象。
 */
public class MapPoint {
	/**
	 * -1 marks an unset coordinate, so isNull and isValid treat a real point at -1 as unset.
	 */
	private float x = -1;
	private float y = -1;
	private String name = "";
	private String fid = ""; // 楼层
	private String floorName = "";
	private String industry = "";
	private String addr = "";
	private boolean isMyLocation = false;

	public MapPoint() {

	}

	public MapPoint(String record) {
		String[] strs = record.split("@@", -1);
		if (strs.length == 7) {
			name = strs[0];
			x = Float.valueOf(strs[1]);
			y = Float.valueOf(strs[2]);
			fid = strs[3];
			floorName = strs[4];
			industry = strs[5];
			addr = strs[6];
		}
	}

	/**
	 * Parses the same way as the record constructor, for an existing point; no field changes
	 * unless exactly seven parts are found.
	 */
	public void setParams(String record) {
		String[] strs = record.split("@@", -1);
		if (strs.length == 7) {
			name = strs[0];
			x = Float.valueOf(strs[1]);
			y = Float.valueOf(strs[2]);
			fid = strs[3];
			floorName = strs[4];
			industry = strs[5];
			addr = strs[6];
		}
	}

	/**
	 * floorName, industry, addr and the flag are not checked here.
	 */
	public boolean isNull() {
		if (StringUtil.isEmpty(this.name) && StringUtil.isEmpty(this.fid) && this.x == -1 && this.y == -1) {
			return true;
		} else
			return false;
	}

	/**
	 * A point with a name but x still -1 is neither null nor valid.
	 */
	public boolean isValid() {
		if (!StringUtil.isEmpty(this.name) && this.x != -1 && this.y != -1 && !StringUtil.isEmpty(this.fid)) {
			return true;
		} else
			return false;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public boolean isMyLocation() {
		return isMyLocation;
	}

	public void setMyLocation(boolean isMyLocation) {
		this.isMyLocation = isMyLocation;
	}

	/**
	 * 清除
	 */
	public void clean() {
		x = -1;
		y = -1;
		name = "";
		fid = ""; // 楼层
		floorName = "";
		industry = "";
		addr = "";
		isMyLocation = false;
	}

	/**
	 * 用于保存
	 */
	public String asSaveString() {
		// The field order matches the parser, and floats print as, for example, 1.0. isMyLocation
		// is not written, so it is false after a round trip.
		String result = name + "@@" + x + "@@" + y + "@@" + fid + "@@" + floorName + "@@" + industry + "@@" + addr;
		return result;
	}

	@Override
	public String toString() {
		String result = "name=" + name + "; x=" + x + "; y=" + y + "; fid=" + fid + "; floorName=" + floorName + "; industry=" + industry + "; addr=" + addr;
		return result;
	}

}
