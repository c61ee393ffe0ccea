/*
 * Plain data holder for a floor ID, a path held as a two-dimensional double array and a
 * path-matching flag; the setter keeps the array reference it is given, with no copy and no
 * checks.
 */
package com.brivono.sdk.bean;

public class MallcoAbsorptionInfo {
	
	private int floorID;
	
	private double[][] floorPath;
	
	private boolean isPathMatching;
	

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
