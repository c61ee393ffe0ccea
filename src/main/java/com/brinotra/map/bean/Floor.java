/*
 * Indexes a floor's POIs two ways, by POI id and by map area id, keeping the first POI added under
 * each key in each map.
 */
package com.brinotra.map.bean;

import java.util.HashMap;

public class Floor {
	String TAG = Floor.class.getSimpleName();

	private String mId;
	private Building mBuilding;
	private HashMap<String, Poi> mPoiMapById = new HashMap<String, Poi>();
	private HashMap<String, Poi> mPoiMapByAreaId = new HashMap<String, Poi>();

	public Building getBuilding() {
		return mBuilding;
	}

	public void setBuilding(Building building) {
		this.mBuilding = building;
	}

	public String getId() {
		return mId;
	}

	public void setId(String floorId) {
		this.mId = floorId;
	}

	/**
	 * Registers by area first, then by id; both ignore duplicate keys, so a second POI sharing an
	 * area id but with a new id lands only in the id map.
	 */
	public void addPoi(Poi poi) {
		addPoi(poi, poi.getMapAreaId());
		String key = poi.getId();
		if (!mPoiMapById.containsKey(key))
			mPoiMapById.put(key, poi);
	}

	public boolean hasPoi(String poiId) {
		return mPoiMapById.containsKey(poiId);
	}

	public Poi getPoi(String poiId) {
		return mPoiMapById.get(poiId);
	}

	private void addPoi(Poi poi, String areaId) {
		if (!mPoiMapByAreaId.containsKey(areaId))
			mPoiMapByAreaId.put(areaId, poi);
	}

	/**
	 * Returns the live map, so caller changes alter this floor's index.
	 */
	public HashMap<String, Poi> getPoisByAreaId() {
		return mPoiMapByAreaId;
	}
}
