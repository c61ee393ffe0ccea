/*
 * Keeps the group-buy user's phone and name under two keys, each with get, set and delete. Getters
 * give "" for a null read, and the delete methods remove the key through removeSharedPreferences
 * instead of storing an empty value.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 团购数据存储类
 */
public class GrouponData {

	private static String data_phone= "GrouponData_phone";
	private static String data_name= "GrouponData_name";

	public static String getUserPhone(Context pContext) {
		String activeKey = SharedPreferencesData.getInstance(pContext).getSharedPreferences(data_phone);
		return activeKey == null ? "" : activeKey;
	}
	
	public static void setUserPhone(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(data_phone, pValue);
	}
	
	public static void delUserPhone(Context pContext) {
		// Removes the key outright; the next getUserPhone falls back to "" if the lookup then
		// yields null.
		SharedPreferencesData.getInstance(pContext).removeSharedPreferences(data_phone);
	}


	public static String getUserName(Context pContext) {
		String activeKey = SharedPreferencesData.getInstance(pContext).getSharedPreferences(data_name);
		return activeKey == null ? "" : activeKey;
	}
	
	public static void setUserName(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(data_name, pValue);
	}

	public static void delUserName(Context pContext) {
		SharedPreferencesData.getInstance(pContext).removeSharedPreferences(data_name);
	}
}
