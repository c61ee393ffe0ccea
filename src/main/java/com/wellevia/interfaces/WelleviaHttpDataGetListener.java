/*
 * Declares a single callback, saveHttpData, which receives a WelleviaItem, a WelleviaDataType tag
 * for the kind of payload, and that payload as a string.
 */
package com.wellevia.interfaces;

import com.wellevia.beaconlib.utils.WelleviaItem;

public interface WelleviaHttpDataGetListener {
	public void saveHttpData(WelleviaItem sendItem,WelleviaDataType type,String data);

	public enum WelleviaDataType {
		TYPE_DATA_HTTP_BEACON_POSITION_INFO,
		TYPE_DATA_HTTP_BEACON_POSITION_INFO_END,
		TYPE_DATA_HTTP_BEACON_POSITION_INFO_TO_GET_FROM_CACHE,
		TYPE_DATA_HTTP_NEAR_GROUP_BY_GPS,
		TYPE_DATA_HTTP_NEAR_GROUP_BY_GPS_END,
		TYPE_DATA_HTTP_SINGLE_BEACON_INFO
	};
}
