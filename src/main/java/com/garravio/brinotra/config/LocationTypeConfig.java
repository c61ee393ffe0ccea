package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;
import com.brivono.sdk.util.LocationEnum.LocationType;

/**
 * 定位方式
 *
 */
public class LocationTypeConfig {
	
	/**
	 * 得到定位方式
	 * @param context
	 * @return
	 */
	public static LocationType getLocationType(Context context){
		LocationType locationType ;
		// Any unlisted number, including 0 or 7, falls back to GARVOTRO_WIFI, the same as 1. Text
		// that does not parse as an int throws before the switch is reached.
		switch (Integer.parseInt(context.getResources().getString(R.string.location_type))) {
			case 1:
				locationType = LocationType.GARVOTRO_WIFI ;
				break;
				
			case 2:
				locationType = LocationType.RTMAP_LOC ;
				break;
			
			case 3:
				locationType = LocationType.CLOUD_POSITION_BT ;
				break;
				
			case 4:
				locationType = LocationType.BRINOTRA_BT ;
				break;
				
			case 5:
				locationType = LocationType.BRINOTRA_WIFI;
				break;
				
			case 6:
				locationType = LocationType.BRINOTRA_WIFI_BT;
				break;

		default:
			locationType = LocationType.GARVOTRO_WIFI ;
			break;
		}
		return locationType;
	}
	

}
