/*
 * Converts between JSON text and location data: it parses coordinate and configuration replies,
 * builds the Wi-Fi scan request body, and offers lenient getters that return defaults instead of
 * throwing. The nested tag classes only hold key names.
 */
package com.garvotro.loc.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.garvotro.loc.location.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private static final String KJsonValueNull = "";

	private class LocationTag {
		private static final String KAppId = "ApplicationId";
		private static final String KOsModel = "OSModel";
		private static final String KCarrier = "Carrier";
		private static final String KHardwareModel = "HardwareModel";
		private static final String KDeviceId = "RequestDeviceId";

		private static final String KUserId = "RequestUserId";
		private static final String KLocation = "Location";

		private static final String KBssList = "BssList";
		/**
		 * Limits the BssList to the 15 strongest access points.
		 */
		public static final int KMaxScanList = 15;
		private static final String KBssid = "Bssid";
		private static final String KChannel = "Channel";
		private static final String KPhysicalType = "PhysicalType";
		private static final String KRss = "Rss";
		private static final String KSsid = "Ssid";
	}

	private class CoordinateTag {
		private static final String KStatus = "Status";
		private static final String KFloorId = "Floor";
		private static final String KX = "x";
		private static final String KY = "y";
		private static final String KBuildingId = "BuildingId";
	}

	private class KVConfigTag {
		private static final String KVConfigs = "KVConfigs";
		private static final String Status = "Status";
	}

	/**
	 * All five keys are required. A missing or mistyped one makes the getters throw JSONException,
	 * which reaches the caller. x and y are narrowed to float.
	 */
	public static Coordinate parseCoordinate(String strObject) throws JSONException {
		JSONObject jsonObject = new JSONObject(strObject);
		int status = jsonObject.getInt(CoordinateTag.KStatus);
		String floorId = jsonObject.getString(CoordinateTag.KFloorId);
		float x = (float) jsonObject.getDouble(CoordinateTag.KX);
		float y = (float) jsonObject.getDouble(CoordinateTag.KY);
		String buildingId = jsonObject.getString(CoordinateTag.KBuildingId);
		return new Coordinate(x, y, floorId, buildingId, status);
	}

	/**
	 * Returns the raw "Value" string of the first KVConfigs entry without parsing it. An empty
	 * array makes get(0) throw JSONException.
	 */
	public static String parsePathConfig(String strObject) throws JSONException {
		JSONObject jsonObject = new JSONObject(strObject);
		JSONArray jsonArray = jsonObject.getJSONArray(KVConfigTag.KVConfigs);
		JSONObject kvObject = (JSONObject) jsonArray.get(0);
		String pathArray = kvObject.getString("Value");
		return pathArray;
	}

	/**
	 * Always returns a string: on a JSONException, the keys already added stay in the result and
	 * the rest are missing. The caller's collection is copied before sorting, so its order is left
	 * unchanged.
	 */
	public static String getScanResults(Collection<ScanResult> scanResultList, Context context) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(LocationTag.KAppId, DeviceUtils.getPackageName(context));
			jsonObject.put(LocationTag.KOsModel, DeviceUtils.getOSInfo());
			jsonObject.put(LocationTag.KCarrier, DeviceUtils.getWifiInfo(context).getBSSID());
			jsonObject.put(LocationTag.KHardwareModel, JsonUtil.KJsonValueNull);
			jsonObject.put(LocationTag.KDeviceId, DeviceUtils.getWifiInfo(context).getMacAddress());

			jsonObject.put(LocationTag.KUserId, Build.USER);
			jsonObject.put(LocationTag.KLocation, JsonUtil.KJsonValueNull);

			if (scanResultList != null) {
				ArrayList<ScanResult> results = new ArrayList<ScanResult>();
				results.addAll(scanResultList);

				// 降幂排列
				Collections.sort(results, new Comparator<ScanResult>() {
					@Override
					public int compare(ScanResult lhs, ScanResult rhs) {
						// Sorts by descending level. For lhs -40 and rhs -70 this gives -70 -
						// (-40) = -30, so the -40 dBm result comes first.
						return rhs.level - lhs.level;
					}
				});

				JSONArray tmpArray = new JSONArray();
				for (int i = 0; i < results.size() && i < LocationTag.KMaxScanList; i++) {
					ScanResult result = results.get(i);
					JSONObject tmpObject = new JSONObject();
					tmpObject.put(LocationTag.KBssid, result.BSSID);
					tmpObject.put(LocationTag.KChannel, result.frequency);
					tmpObject.put(LocationTag.KPhysicalType, 7);
					tmpObject.put(LocationTag.KRss, result.level);
					// Every entry carries the same fixed PhysicalType and the literal "SSID", not
					// the network's name.
					tmpObject.put(LocationTag.KSsid, "SSID");
					tmpArray.put(tmpObject);
				}
				jsonObject.put(LocationTag.KBssList, tmpArray);

			} else {
				// With no scan list, one fixed entry is sent instead. Its Channel and Rss are
				// strings, whereas the loop above puts numbers.
				JSONArray tmpArray = new JSONArray();
				JSONObject tmpObject = new JSONObject();
				tmpObject.put(LocationTag.KBssid, "0c:da:41:04:f3:30");
				tmpObject.put(LocationTag.KChannel, "2437");
				tmpObject.put(LocationTag.KPhysicalType, 7);
				tmpObject.put(LocationTag.KRss, "-32");
				tmpObject.put(LocationTag.KSsid, "SSID");
				tmpArray.put(tmpObject);
				jsonObject.put(LocationTag.KBssList, tmpArray);
			}
		} catch (JSONException ex) {
		} // ignore this exception
		return jsonObject.toString();
	}

	/**
	 * Never returns null: a missing key gives optString's empty default, and a null json is caught
	 * and turned into "".
	 */
	public static String getString(JSONObject json, String tag) {
		String ret;
		try {
			ret = json.optString(tag);
		} catch (Exception e) {
			ret = null;
		}

		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Returns 0 for a missing key or a null json. optInt also gives 0 when the value is present
	 * but not numeric.
	 */
	public static int getInt(JSONObject json, String tag) {
		int ret;
		try {
			if (json.has(tag)) {
				ret = json.optInt(tag);
			} else {
				ret = 0;
			}
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Returns 0 for a missing key or a null json, but optDouble gives NaN for a value that is
	 * present but not numeric.
	 */
	public static double getDouble(JSONObject json, String tag) {
		double ret;
		try {
			if (json.has(tag)) {
				ret = json.optDouble(tag);
			} else {
				ret = 0;
			}
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

}
