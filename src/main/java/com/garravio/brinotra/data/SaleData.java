/*
 * Caches the user's phone number and name as two strings in the shared preferences file, each with
 * a getter, a setter and a remover.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class SaleData {
	private static String data_phone = "SaleData_phone";
	private static String data_name = "SaleData_name";
	
	
	//缓存我的手机号码
	public static String getUserPhone(Context cxt){
		String types=SharedPreferencesData.getInstance(cxt).getSharedPreferences(data_phone);
		if(types==null)
			types="";
		return types;
	}
	public static void setUserPhone(Context cxt,String values){
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(data_phone, values);
	}
	/**
	 * Removing the key, unlike storing an empty string, leaves no entry behind. getUserPhone then
	 * gets null from the store and still returns the empty string.
	 */
	public static void delUserPhone(Context cxt){
		SharedPreferencesData.getInstance(cxt).removeSharedPreferences(data_phone);
	}
	
	//缓存我的名称
	public static String getUserName(Context cxt){
		String token=SharedPreferencesData.getInstance(cxt).getSharedPreferences(data_name);
		if(token==null)
			token="";
		return token;
	}
	public static void setUserName(Context cxt,String values){
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(data_name, values);
	}
	public static void delUserName(Context cxt){
		SharedPreferencesData.getInstance(cxt).removeSharedPreferences(data_name);
	}
}
