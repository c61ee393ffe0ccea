/*
 * Reads location settings for the current mall. A per-mall entry in the "Mall" object of the app
 * config JSON, looked up by Common.getMid, overrides the resource default. getLocationType maps an
 * integer code to a LocationType; getAngle reads a number that defaults to 0. Each method parses
 * the config on its own.
 */
package com.garravio.webcore.config;

import android.content.Context;

import com.garravio.webcore.R;
import com.garravio.webcore.data.MallData;
import com.garravio.webcore.location.util.LocationEnum.LocationType;
import com.garravio.webcore.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTypeConfig {

	public static LocationType getLocationType(Context context) {
		// The resource value is the default; it is kept when the config lacks the mall or key, or
		// when the JSON fails to parse.
		int locationType = Integer.parseInt(context.getResources().getString(R.string.location_type));
		String configStr = "";
		try {
			configStr = MallData.getAppConfig(context);
			Common.println("本地配置文件" + configStr);
			JSONObject json = new JSONObject(configStr).optJSONObject("Mall");
			if (json != null && json.has(Common.getMid(context))) {
				json = json.optJSONObject(Common.getMid(context));
				if (json != null && json.has("LocationType")) {
					String tmp = json.optString("LocationType");
					// Only JSONException is caught, so a non-numeric "LocationType" string throws
					// NumberFormatException out of this method. For example, "3" selects
					// CLOUD_POSITION_BT.
					locationType = Integer.parseInt(tmp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Common.println("locationType == " + locationType + ":mid:" + Common.getMid(context));
		LocationType type = LocationType.GARVOTRO_WIFI;
		// Any code outside 1 to 6 falls back to GARVOTRO_WIFI.
		switch (locationType) {
			case 1:
				type = LocationType.GARVOTRO_WIFI;
				break;
			case 2:
				type = LocationType.RTMAP_LOC;
				break;
			case 3:
				type = LocationType.CLOUD_POSITION_BT;
				break;
			case 4:
				type = LocationType.BRINOTRA_BT;
				break;
			case 5:
				type = LocationType.BRINOTRA_WIFI;
				break;
			case 6:
				type = LocationType.BRINOTRA_WIFI_BT;
				break;
			default:
				type = LocationType.GARVOTRO_WIFI;
		}
		return type;
	}

	public static double getAngle(Context context) {
		String configStr = "";
		double angle = 0;
		try {
			configStr = MallData.getAppConfig(context);
			JSONObject json = new JSONObject(configStr).optJSONObject("Mall");
			if (json != null && json.has(Common.getMid(context))) {
				json = json.optJSONObject(Common.getMid(context));
				if (json != null && json.has("Angle")) {
					// An empty or non-numeric "Angle" string makes Double.valueOf throw
					// NumberFormatException, which is not caught here.
					angle = Double.valueOf(json.optString("Angle"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return angle;
	}
}
