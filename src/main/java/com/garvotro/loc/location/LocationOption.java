/*
 * A mutable settings holder that LocationMgr reads: the positioning mode and whether adsorption is
 * applied.
 */
package com.garvotro.loc.location;

public class LocationOption {
	public static enum LocationMode {
		ACTIVE, PASSIVE, SIMULATOR, FINGER
	}
	/**
	 * Defaults to PASSIVE mode with adsorption on.
	 */
	private LocationMode locationMode = LocationMode.PASSIVE;
	private boolean userAdsorb = true;

	public LocationOption() {
	}
	
	public void setUseAdsorb(boolean use) {
		userAdsorb = use;
	}
	
	public boolean isUseAdsorb() {
		return userAdsorb;
	}
	
	/**
	 * True only for SIMULATOR; every other mode gives false.
	 */
	public boolean isUseSimulator() {
		return LocationMode.SIMULATOR == locationMode;
	}
	
	public LocationMode getLocationMode() {
		return locationMode;
	}
	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
		
	}
}
