/*
 * Serializable value object for a floor, holding a building id string, a floor string and a
 * description, each written and read through plain accessors with no checks.
 */
package com.jalbemex.common.model;

import java.io.Serializable;

public class Floor implements Serializable {
	private static final long serialVersionUID = 1L;
	private String buildid;
	private String mFloor;
	private String mDescription;

	public String getBuildid() {
		return buildid;
	}

	public void setBuildid(String buildid){
		this.buildid = buildid;
	}
	
	public void setFloor(String floor) {
		mFloor = floor;
	}

	public String getFloor() {
		return mFloor;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}
}
