/*
 * Caches the home menu data and its version as two separate strings; both getters return "" on a
 * null read.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 首页菜单数据存储类
 */
public class HomeTabData {

	private static String data= "HomeTabData_data";
	/**
	 * The version is stored apart from the data, so callers that compare versions must update both
	 * keys to keep them in step.
	 */
	private static String version= "HomeTabData_version";
	
	public static String getTabData(Context pContext) {
		String updateData = SharedPreferencesData.getInstance(pContext).getSharedPreferences(data);
		return updateData == null ? "" : updateData;
	}
	
	public static void setTabData(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(data, pValue);
	}

	public static String getTabVersion(Context pContext) {
		String updateData = SharedPreferencesData.getInstance(pContext).getSharedPreferences(version);
		return updateData == null ? "" : updateData;
	}
	
	public static void setTabVersion(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(version, pValue);
	}
}
