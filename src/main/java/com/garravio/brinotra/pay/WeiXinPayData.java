/*
 * Stores and reads the WeChat payment appid in SharedPreferences under one fixed key.
 */
package com.garravio.brinotra.pay;

import android.content.Context;

import com.garravio.brinotra.data.SharedPreferencesData;

public class WeiXinPayData {
	
	/**
	 * 微信支付appid的存储键
	 * */
	private static String appid = "WeiXinPay_appid";
	
	/**
	 * 从SharedPreferences读取appid，没有时返回空串
	 * */
	public static String getAppIdData(Context context) {
		String value = SharedPreferencesData.getInstance(context).getSharedPreferences(appid);
		// Turns a missing value into "" so callers never get null.
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * 将appid保存到SharedPreferences
	 * */
	public static void setAppIdData(Context context, String value) {
		SharedPreferencesData.getInstance(context).setSharedPreferences(appid, value);
	}
}
