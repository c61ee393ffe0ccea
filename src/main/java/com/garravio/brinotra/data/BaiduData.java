/*
 * Holds three Baidu identifiers (user id, channel id and app id), each as a string under its own
 * key in SharedPreferencesData. Each getter pairs with the setter for the same key and returns an
 * empty string instead of null, so an unset id reads as "".
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 百度数据存储类
 */
public class BaiduData {

	/**
	 * The keys carry the BaiduData_ prefix, which keeps them apart from other classes' keys passed
	 * to the same helper.
	 */
	private static String baiduUserId= "BaiduData_baidu_user_id";
	private static String baiduChannelId= "BaiduData_baidu_channel_id";
	private static String baiduAppId= "BaiduData_baidu_app_id";
	
	public static String getBaiduUserId(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(baiduUserId);
		return data == null ? "" : data;
	}
	
	public static void setBaiduUserId(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(baiduUserId, pValue);
	}

	public static String getBaiduChannelId(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(baiduChannelId);
		return data == null ? "" : data;
	}
	
	public static void setBaiduChannelId(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(baiduChannelId, pValue);
	}
	
	public static String getBaiduAppId(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(baiduAppId);
		return data == null ? "" : data;
	}
	
	public static void setBaiduAppId(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(baiduAppId, pValue);
	}

}
