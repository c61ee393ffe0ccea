/*
 * Groups three enums nested in one holder class: location type, location mode and location status
 * values, with no behaviour of their own.
 */
package com.brivono.sdk.util;

public class LocationEnum {

	/**
	 * 定位类型枚举
	 *
	 */
	public enum LocationType {
		BRINOTRA_WIFI_BT,
		BRINOTRA_WIFI,//wifi定位
		BRINOTRA_BT,
		CLOUD_POSITION_BT,
		RTMAP_LOC,
		GARVOTRO_WIFI,
	}

	public enum LocationMode {
		NAV_LOCATION,
		SINGLE_LOCATION
	}

	public enum LocationStatus {
		LOCATION_OK,
		LOCATION_FAILURE,
		LOCATION_SERVER_ERROR,
		NETWORK_ERROR,
		NETWORK_TIMEOUT,
		UNKNOWN_ERROR,
		ADSORB_ERROR, LOCATION_IDLE , REGISTER_FAILED_AXESH
	}

}
