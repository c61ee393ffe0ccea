/*
 * Holds four pieces of shop-wide state (name, mid, city and a first-open marker), each as a string
 * under its own MallData_ key. Every getter maps a null read to "", so an unset value and a saved
 * empty string look the same to callers.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 商城全局信息数据存储类
 */
public class MallData {

	private static String frist_open_app= "MallData_frist_open_app";
	private static String city= "MallData_city";
	/**
	 * The stored key text is MallData_mian_mid; changing it would hide the saved id.
	 */
	private static String mid= "MallData_mian_mid";
	private static String mallname = "MallData_mall_name";

	public static String getMallName(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(mallname);
		return data == null ? "" : data;
	}

	public static void setMallName(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(mallname, pValue);
	}
	
	public static String getMid(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(mid);
		return data == null ? "" : data;
	}
	
	public static void setMid(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(mid, pValue);
	}

	public static String getCity(Context pContext) {
		String cityData = SharedPreferencesData.getInstance(pContext).getSharedPreferences(city);
		return cityData == null ? "" : cityData;
	}

	public static void setCity(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(city, pValue);
	}
	
	/**
	 * The first-open marker is kept as a free string; this class does not interpret it.
	 */
	public static String getFrist(Context pContext) {
		String cityData = SharedPreferencesData.getInstance(pContext).getSharedPreferences(frist_open_app);
		return cityData == null ? "" : cityData;
	}

	public static void setFrist(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(frist_open_app, pValue);
	}

}
