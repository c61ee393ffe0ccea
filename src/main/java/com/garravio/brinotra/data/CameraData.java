/*
 * Stores one general code plus three numbered photo slots, each slot a path string and a code
 * string, all under separate keys in SharedPreferencesData. The slots are independent: setting a
 * slot's path does not touch its code or any other slot, so callers must write both values to keep
 * a pair matched. Every getter returns "" in place of a null read.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 拍照接口信息数据存储类
 */
public class CameraData {
	
	/**
	 * This code is not tied to a numbered slot; the slot keys below add _1, _2 or _3.
	 */
	private static String imgCode= "CameraData_code";
	/**
	 * The field is named imgUrl but the stored key text says path; only the string matters for
	 * saved data.
	 */
	private static String imgUrl_1= "CameraData_path_1";
	private static String imgCode_1= "CameraData_code_1";
	private static String imgUrl_2= "CameraData_path_2";
	private static String imgCode_2= "CameraData_code_2";
	private static String imgUrl_3= "CameraData_path_3";
	private static String imgCode_3= "CameraData_code_3";
	
	public static String getCode(Context pContext) {
		String temp = SharedPreferencesData.getInstance(pContext).getSharedPreferences(imgCode);
		return temp == null ? "" : temp;
	}
	
	public static void setCode(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(imgCode, pValue);
	}
	
	/**
	 * An unset slot reads as "", the same as a slot saved with an empty string.
	 */
	public static String getImgUrl1(Context pContext) {
		String temp = SharedPreferencesData.getInstance(pContext).getSharedPreferences(imgUrl_1);
		return temp == null ? "" : temp;
	}
	
	public static void setImgUrl1(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(imgUrl_1, pValue);
	}

	/**
	 * The code for slot 1 is kept under its own key, separate from imgCode.
	 */
	public static String getCode1(Context pContext) {
		String temp = SharedPreferencesData.getInstance(pContext).getSharedPreferences(imgCode_1);
		return temp == null ? "" : temp;
	}
	
	public static void setCode1(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(imgCode_1, pValue);
	}
	
	public static String getImgUrl2(Context pContext) {
		String temp = SharedPreferencesData.getInstance(pContext).getSharedPreferences(imgUrl_2);
		return temp == null ? "" : temp;
	}
	
	public static void setImgUrl2(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(imgUrl_2, pValue);
	}
	
	public static String getCode2(Context pContext) {
		String temp = SharedPreferencesData.getInstance(pContext).getSharedPreferences(imgCode_2);
		return temp == null ? "" : temp;
	}
	
	public static void setCode2(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(imgCode_2, pValue);
	}
	
	public static String getImgUrl3(Context pContext) {
		String temp = SharedPreferencesData.getInstance(pContext).getSharedPreferences(imgUrl_3);
		return temp == null ? "" : temp;
	}
	
	public static void setImgUrl3(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(imgUrl_3, pValue);
	}
	
	public static String getCode3(Context pContext) {
		String temp = SharedPreferencesData.getInstance(pContext).getSharedPreferences(imgCode_3);
		return temp == null ? "" : temp;
	}
	
	public static void setCode3(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(imgCode_3, pValue);
	}
}
