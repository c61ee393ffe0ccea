/*
 * Groups Floor objects under a building id and angle, indexing them by each floor's own id in a
 * map created by the constructor.
 */
package com.brinotra.map.bean;

import java.util.HashMap;

public class Building {
	private int[] floorIds;
	private String mId;
	private double mAngle;
	private HashMap<String, Floor> mFloorMap = null;

	public Building() {
		mFloorMap = new HashMap<String, Floor>();
	}

	/**
	 * Kept apart from mFloorMap and never synced with it.
	 */
	public int[] getFloorIds() {
		return floorIds;
	}

	public void setFloorIds(int[] floorIds) {
		this.floorIds = floorIds;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setAngle(double angle) {
		mAngle = angle;
	}

	public double getAngle() {
		return mAngle;
	}

	public HashMap<String, Floor> getFloorMap() {
		return mFloorMap;
	}
	
	public Floor getFloor(String floorId) {
		return mFloorMap.get(floorId);
	}

	/**
	 * Keys by floor.getId(), so the id must be set first, and a floor with a repeated id replaces
	 * the earlier one.
	 */
	public void setFloor(Floor floor) {
		mFloorMap.put(floor.getId(), floor);
	}
}
