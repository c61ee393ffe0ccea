/*
 * Compile-time constants: the app name, the remote endpoints used by each location mode, building
 * and mall id lookups, path data for adsorption, and the beacon UUID.
 */
package com.garvotro.loc.location;

public final class LocationConfig {
	public static final String APP_NAME = "indoorloc";
	public static final String APP_DIR_NAME = APP_NAME;

	/**
	 * The endpoints below are fixed strings, and nothing in this class overrides them at runtime.
	 */
	public final static String ACTIVE_REQUEST_LOCATION_URL = "http://loc.indoorpos.example/LocationService.svc/GetLocation";
	public final static String BLUETOOTH_PROFILE_URL = "http://loc.indoorpos.example/LocationService.svc/GetIntNodeBeaconProfiles";
	// Passive mode
	public final static String PASSIVE_REQUEST_LOCATION_URL = "http://loc.indoorpos.example/LocationService.svc/GetLocationFromAPSide";

	// adsorb
	public final static String ADSOR_PATH_URL = "http://map.indoorpos-maps.example/map/path/";
	// get buildingId
	public final static String GET_BUILDINGID_FROM_REMOTE_URL = "http://loc.indoorpos-profile.example:81/LocationProfileService.svc/GetBuildingId";
	// get mallId
	public final static String GET_MALLID_FROM_REMOTE_URL = "http://loc.indoorpos-profile.example:81/LocationProfileService.svc/GetMallid";

	// finger print
	public final static String FINGER_REQUEST_LOCATION_URL = "http://loc.indoorpos-profile.example:82/FingerprintLocationService.svc/GetFingerLocation";

	// mock
	public final static String SIMULATE_REQUEST_LOCATION_URL = "http://203.0.113.10:8800/LocationService.svc/GetLocation";

	/**
	 * Stored in lowercase at class initialisation, so exact string comparisons against it need
	 * lowercase input.
	 */
	public static final String BLE_UUID = "DEE89750-F5C4-4D38-AF65-25D1F57C82E0"
			.toLowerCase();
}
