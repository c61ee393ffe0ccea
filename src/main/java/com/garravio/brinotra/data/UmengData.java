/*
 * Keeps two strings in the shared preferences file: a statistics record and a push device token.
 * Each getter maps an absent key to the empty string, and each setter commits at once. A token set
 * here is therefore readable by the next getDeviceToken call, even after a restart.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * The statistics key starts with "YouMengData", not "UmengData". Both keys share the "BRINOTRA"
 * preferences file.
 */
public class UmengData {
	//友盟记录存储
	private static String statistics="YouMengData_statistics";
	//友盟推送，DeviceToken
	private static String deviceToken="UmengData_deviceToken";
	
	//友盟记录存储
		public static String getStatistics(Context cxt){
			String types=SharedPreferencesData.getInstance(cxt).getSharedPreferences(statistics);
			if(types==null)
				types="";
			return types;
		}
		public static void setStatistics(Context cxt,String values){
			SharedPreferencesData.getInstance(cxt).setSharedPreferences(statistics, values);
		}
	//友盟推送，DeviceToken
		public static String getDeviceToken(Context cxt){
			String types=SharedPreferencesData.getInstance(cxt).getSharedPreferences(deviceToken);
			if(types==null)
				types="";
			return types;
		}
		public static void setDeviceToken(Context cxt,String values){
			SharedPreferencesData.getInstance(cxt).setSharedPreferences(deviceToken, values);
		}
}
