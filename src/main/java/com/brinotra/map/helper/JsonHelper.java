/*
 * Turns server JSON into Building, Floor and Poi objects, and builds the JSON body of a Wi-Fi
 * location request from device details and scan results. parseBuilding walks floorList and parses
 * each floor through parseFloor, which in turn passes each bizList entry to parsePoi. Every field
 * read goes through getString, getInt or getDouble, which turn missing keys and read failures into
 * an empty string or zero. The nested Tag classes hold only JSON key names.
 */
package com.brinotra.map.helper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.brinotra.map.bean.Building;
import com.brinotra.map.bean.Floor;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	private static final String TAG = JsonHelper.class.getSimpleName();

	/**
	 * Sent as the value of request fields that have nothing to report.
	 */
	private static final String KJsonValueNull = "";

	private class LocationTag {
		/**
		 * Upper limit on access points placed in BssList; the strongest ones are kept.
		 */
		public static final int KMaxScanList = 15;

		private static final String KAppId = "ApplicationId";
		private static final String KOsModel = "OSModel";
		private static final String KCarrier = "Carrier";
		private static final String KHardwareModel = "HardwareModel";
		private static final String KDeviceId = "RequestDeviceId";
		private static final String KUserId = "RequestUserId";
		private static final String KLocation = "Location";
		private static final String KBssList = "BssList";

		private static final String KChannel = "Channel";
		private static final String KPhysicalType = "PhysicalType";
		private static final String KRss = "Rss";
		private static final String KBssid = "Bssid";
		private static final String KSsid = "Ssid";
	}

	private class BuildingTag {
		private static final String KBId = "bid";
		private static final String KFloorList = "floorList";
		private static final String KANGLE = "heading";
	}

	private class FloorTag {
		private static final String KBizList = "bizList";
		private static final String KNum = "num";
	}

	private class PoiTag {
		private static final String KBizId = "bizId";
		private static final String KName = "name";
		private static final String KMapAreaId = "mapAreaId";
	}

	public static Floor parseFloor(String content) throws Exception {
		// Malformed content makes the JSONObject constructor throw JSONException to the caller.
		JSONObject objRoot = new JSONObject(content);

		Floor floor = parseFloor(objRoot);

		return floor;
	}

	private static Floor parseFloor(JSONObject jsonObject) throws Exception {

		Floor floor = new Floor();
		floor.setId(getString(jsonObject, FloorTag.KNum));
		JSONArray bizArray = jsonObject.optJSONArray(FloorTag.KBizList);
		if (null != bizArray) {
			int length = bizArray.length();
			for (int i = 0; i < length; i++) {
				// optJSONObject gives null for an entry that is not an object; getString then
				// catches the resulting exception, so the Poi gets empty fields.
				Poi poi = parsePoi(bizArray.optJSONObject(i));
				floor.addPoi(poi);
			}
		}
		
		return floor;
	}
	
	public static Poi parsePoi(JSONObject json)
	{
		Poi poi = new Poi();
		poi.setId(getString(json, PoiTag.KBizId));
		poi.setMapAreaId(getString(json, PoiTag.KMapAreaId));
		poi.setName(getString(json, PoiTag.KName));
		return poi;
	}

	public static Building parseBuilding(JSONObject jsonObject)
			throws Exception {
		Building building = new Building();
		building.setId(getString(jsonObject, BuildingTag.KBId));
		// A missing heading gives an angle of 0.
		building.setAngle(getDouble(jsonObject, BuildingTag.KANGLE));
		
		JSONArray floorArray = jsonObject.optJSONArray(BuildingTag.KFloorList);
		if (null != floorArray) {
			int[] ids = new int[floorArray.length()];
			for (int i = 0; i < floorArray.length(); i++) {
				Floor floor = parseFloor(floorArray.optJSONObject(i));
				
				// Floor ids must be integer text. A missing num reads as "", so parseInt throws
				// NumberFormatException and the whole parse fails. The ids keep floorList order,
				// so nums "1", "2" and "-1" give {1, 2, -1}.
				ids[i] = Integer.parseInt(floor.getId());
				building.setFloor(floor);
			}
			
			building.setFloorIds(ids);
		}
		
		return building;
	}

	public static String getScanResults(Collection<ScanResult> scanResultList,
			Context context) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(LocationTag.KAppId,
					DeviceUtils.getPackageName(context));
			jsonObject.put(LocationTag.KOsModel, DeviceUtils.getOSInfo());
			jsonObject.put(LocationTag.KCarrier,
					DeviceUtils.getWifiInfo(context).getBSSID());
			jsonObject.put(LocationTag.KHardwareModel, KJsonValueNull);
			jsonObject.put(LocationTag.KDeviceId, DeviceUtils
					.getWifiInfo(context).getMacAddress());
			jsonObject.put(LocationTag.KUserId, Build.USER);
			jsonObject.put(LocationTag.KLocation, KJsonValueNull);
			if (null != scanResultList) {

				// copy and sort the list in descending order of RSSI
				ArrayList<ScanResult> results = new ArrayList<ScanResult>();
				// Sorting a copy leaves the caller's collection in its original order.
				results.addAll(scanResultList);
				Collections.sort(results, new Comparator<ScanResult>() {
					@Override
					public int compare(ScanResult lhs, ScanResult rhs) {
						// Subtracting lhs from rhs sorts strongest first; levels -70, -40, -55
						// become -40, -55, -70.
						return (rhs.level - lhs.level);
					}
				});

				JSONArray tmpArray = new JSONArray();

				// Stops at 15 entries or at the end of the list, whichever comes first.
				for (int i = 0; i < results.size()
						&& i < LocationTag.KMaxScanList; ++i) {
					ScanResult result = results.get(i);

					JSONObject tmpObject = new JSONObject();

					tmpObject.put(LocationTag.KBssid, result.BSSID);
					tmpObject.put(LocationTag.KChannel, result.frequency);
					tmpObject.put(LocationTag.KPhysicalType, 7);
					tmpObject.put(LocationTag.KRss, result.level);
					tmpObject.put(LocationTag.KSsid, "SSID");

					tmpArray.put(tmpObject);

				}

				jsonObject.put(LocationTag.KBssList, tmpArray);

			} else {
				// With no scan list, one fixed entry is sent, and its Channel and Rss are strings
				// rather than numbers.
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

		} catch (JSONException e) {
			// The exception is only printed; the object built so far is still returned.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String getString(JSONObject json, String tag) {
		String ret = null;
		try {
			ret = json.optString(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// optString gives "" for a missing key. If json is null, the exception leaves ret null,
		// and it is replaced with "" so callers never receive null.
		if (ret == null)
			ret = "";
		return ret;
	}

	public static int getInt(JSONObject json, String tag) {
		int ret = 0;
		try {
			// The has check makes an absent key return 0; optInt also returns 0 for a value it
			// cannot read as an int.
			if (json.has(tag))
				ret = json.optInt(tag);
		} catch (Exception e) {
		}
		return ret;
	}

	public static double getDouble(JSONObject json, String tag) {
		double ret = 0;
		try {
			// An absent key returns 0, but a present value that is not numeric gives NaN from
			// optDouble.
			if (json.has(tag))
				ret = json.optDouble(tag);
		} catch (Exception e) {
		}
		return ret;
	}
}
