/*
 * Saves and loads the app list position as one opaque string through SharedPreferencesData,
 * mapping a null read to an empty string.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 应用列表位置存储类
 */
public class AppItemLocationData {

	/**
	 * The key text, not the field name, is what gets stored.
	 */
	private static String data = "AppItemLocationData_data";


	public static String getAppItemLocationData(Context pContext) {
		String updateData = SharedPreferencesData.getInstance(pContext).getSharedPreferences(data);
		return updateData == null ? "" : updateData;
		
	}
	

	public static void setAppItemLocationData(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(data, pValue);
	}

}
