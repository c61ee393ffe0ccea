// Stand-in for the Rtmap indoor location SDK (not served by any registry): one indoor fix (error
// 0 = a position; coordinates in mm). The setters let a test or the start build the fix that it
// feeds to LocationApp.feedLocation.
package com.jalbemex.common.model;

public class RMLocation {
	public String buildID;
	private int error;
	private int floorID;
	private float coordX;
	private float coordY;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getFloorID() {
		return floorID;
	}

	public void setFloorID(int floorID) {
		this.floorID = floorID;
	}

	public float getCoordX() {
		return coordX;
	}

	public void setCoordX(float coordX) {
		this.coordX = coordX;
	}

	public float getCoordY() {
		return coordY;
	}

	public void setCoordY(float coordY) {
		this.coordY = coordY;
	}
}
