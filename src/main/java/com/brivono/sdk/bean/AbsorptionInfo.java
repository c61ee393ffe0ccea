/*
 * Holds one floor's path points and a matching flag; Absorption reads floorPath as x-sorted [x, y]
 * rows keyed by floor ID.
 */
package com.brivono.sdk.bean;

public class AbsorptionInfo {
	private int floorID;		//楼层ID
	/**
	 * Absorption's binary search assumes these rows are sorted by ascending x.
	 */
	private double[][] floorPath;	//路径数据
	private boolean isPathMatching;	//是否匹配
	
	public int getFloorID() {
		return floorID;
	}
	public void setFloorID(int floorID) {
		this.floorID = floorID;
	}
	public double[][] getFloorPath() {
		return floorPath;
	}
	public void setFloorPath(double[][] floorPath) {
		this.floorPath = floorPath;
	}
	
	public boolean isPathMatching() {
		return isPathMatching;
	}
	public void setPathMatching(boolean isPathMatching) {
		this.isPathMatching = isPathMatching;
	}

	
}
