/*
 * Position on a floor of a building: string building and floor ids, both "0" by default, plus
 * float x and y, with a separate MAC address field. Equality and hashing use building, floor and
 * exact coordinates; the copy constructor and clone copy those four fields but not the MAC
 * address.
 */
package com.brinotra.map.bean.location;

import android.graphics.PointF;
import android.text.TextUtils;

public class MapLocation {
	private float x = 0;
	private float y = 0;
	private String mBuildingId = "0";
		/**
	 * 楼层id 
	 */
	private String mFloorId = "0";
	
	private String macAddress = "";

	public MapLocation() {

	}

	/**
	 * A null loc leaves the defaults: building and floor "0" at the origin.
	 */
	public MapLocation(MapLocation loc) {
		if (loc != null) {
			this.mBuildingId = loc.mBuildingId;
			this.mFloorId = loc.mFloorId;
			this.x = loc.x;
			this.y = loc.y;
		}
	}

	/**
	 * TextUtils.equals treats two null ids as equal, so two locations with null building ids count
	 * as the same building.
	 */
	public boolean isSameBuilding(MapLocation loc) {
		return (loc != null && TextUtils.equals(this.mBuildingId, loc.mBuildingId));
	}

	/**
	 * Floor ids are compared only after the buildings match, so equal floor ids in different
	 * buildings are not the same floor.
	 */
	public boolean isSameFloor(MapLocation loc) {
		return (loc != null && isSameBuilding(loc) && TextUtils.equals(this.mFloorId, loc.mFloorId));
	}

	public String getBuildingId() {
		return mBuildingId;
	}

	public void setBuildingId(String buildingId) {
		this.mBuildingId = buildingId;
	}

	public String getFloorId() {
		return mFloorId;
	}

	public void setFloorId(String floorId) {
		this.mFloorId = floorId;
	}

	/**
	 * Builds a new PointF each call; changing it does not move this location.
	 */
	public PointF getPoint(){
		return new PointF(x, y);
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

	@Override
	public boolean equals(Object o) {
		boolean bSame = false;
		if (o instanceof MapLocation) {
			 if (o == this) {  
				// 如果传递的对象与当前对象引用相同，返回true  
	            bSame = true;  
	        } else {  
	        	MapLocation po = (MapLocation) o;
	        	// Floats are compared with ==, so 1.0 and 1.0000001 differ; because subclasses
	        	// inherit this, a Poi can equal a plain MapLocation at the same spot.
	        	bSame = isSameFloor(po) && this.x == po.x && this.y == po.y;
	        }  
		}

		return bSame;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals; zero coordinates add 0 so 0.0f and -0.0f, which ==
		// treats as equal, hash alike.
		int result = mBuildingId != null ? mBuildingId.hashCode() : 0;
		result = 31 * result + (mFloorId != null ? mFloorId.hashCode() : 0);
		result = 31 * result + (x != 0.0f ? Float.floatToIntBits(x) : 0);
		result = 31 * result + (y != 0.0f ? Float.floatToIntBits(y) : 0);
		return result;
	}

	@Override
	public MapLocation clone() {
		MapLocation loc = new MapLocation();
		loc.mBuildingId = this.mBuildingId;
		loc.mFloorId = this.mFloorId;
		loc.x = this.x;
		loc.y = this.y;
		return loc;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	@Override
	public String toString() {
		StringBuffer sBuffer =new StringBuffer();
		sBuffer.append("building id = ").append(mBuildingId).append("\n");
		sBuffer.append("floor id = ").append(mFloorId).append("\n");
		sBuffer.append("mX = ").append(x).append("\n");
		sBuffer.append("mY = ").append(y);
		return sBuffer.toString();
	}

}
