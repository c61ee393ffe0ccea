/*
 * Holds one positioning result: planar x/y, floor and building ids, an origin pair, and status
 * data (a StateCode, a Level naming the source technique, an int status and free-form debug text).
 * A bare instance starts at zero position, floor "0", an empty building id, StateCode.LOCATION_OK
 * and Level.NONE. Instances are mutable, and copy and clone produce separate objects that can be
 * changed independently.
 */
package com.garvotro.loc.location;

import com.garvotro.loc.util.BuildingUtil;

public class Coordinate implements Comparable<Coordinate> {
	protected float x = 0.0f;
	protected float y = 0.0f;
	
	protected float originX = 0.0f;
	protected float originY = 0.0f;
	
	protected String floorId = "0";
	protected String buildingId = "";
	private String debugInfo = "";
	private StateCode stateCode = StateCode.LOCATION_OK;
	
	/**
	 * Names the source that produced the position; it stays NONE until a producer sets it.
	 */
	public static enum Level{
		NONE,
		WIFI,
		INERTIAL,
		BLE
	}
	private Level level = Level.NONE;

	/**
	 * Set only through the five-argument constructor; there is no setter, and copy leaves it
	 * untouched.
	 */
	protected int status;

	public Coordinate() {

	}

	public Coordinate(float x, float y, String floorId, String buildingId) {
		this.x = x;
		this.y = y;
		this.floorId = floorId;
		this.buildingId = buildingId;
	}

	public Coordinate(float x, float y, String floorId, String buildingId,
			int status) {
		this.x = x;
		this.y = y;
		this.floorId = floorId;
		this.buildingId = buildingId;
		this.status = status;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public StateCode getStateCode() {
		return stateCode;
	}

	public void setStateCode(StateCode stateCode) {
		this.stateCode = stateCode;
	}

	public Coordinate(StateCode sc) {
		this.stateCode = sc;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Both the floor and the building id become "0" here, whereas the no-argument constructor
	 * leaves the building id empty.
	 */
	public Coordinate(float x, float y) {
		this(x, y, "0", "0");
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

	public String getFloorId() {
		return floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String building) {
		this.buildingId = building;
	}

	/**
	 * Overwrites position, ids, level, state code and debug info from the argument. Status and the
	 * origin pair are not copied, so they keep this object's values. The argument must be
	 * non-null.
	 */
	public void copy(Coordinate coordinate) {
		this.x = coordinate.getX();
		this.y = coordinate.getY();
		this.buildingId = coordinate.getBuildingId();
		this.floorId = coordinate.getFloorId();
		this.level = coordinate.getLevel();
		this.stateCode = coordinate.getStateCode();
		this.debugInfo = coordinate.getDebugInfo();
	}

	/**
	 * Fills a new instance through copy, so status and origin in the result are at their defaults
	 * rather than taken from this object.
	 */
	@Override
	public Coordinate clone() {
		Coordinate coordinate = new Coordinate();
		coordinate.copy(this);
		return coordinate;
	}

	/**
	 * The mall id is not stored; BuildingUtil derives it from the building id on each call.
	 */
	public String getMallId() {
		return BuildingUtil.getMallId(buildingId);
	}

	@Override
	public String toString() {
		return "Coordinate [x=" + x + ", y=" + y + ", floorId=" + floorId
				+ ", buildingId=" + buildingId + ", status=" + status
				+ ", stateCode=" + stateCode + ", level=" + level + "]";
	}

	@Override
	public int compareTo(Coordinate another) {
		double r1 = Math.pow(x, y);
		double r2 = Math.pow(another.x, another.y);

		return r1 > r2 ? 1 : (r1 < r2 ? -1 : 0);
	}

	public String getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	public float getOriginX() {
		return originX;
	}

	public void setOriginX(float originX) {
		this.originX = originX;
	}

	public float getOriginY() {
		return originY;
	}

	public void setOriginY(float originY) {
		this.originY = originY;
	}

}
