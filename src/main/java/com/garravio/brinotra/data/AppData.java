/*
 * Persists the update-check date string under a single key via SharedPreferencesData.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 商城是否升级 数据存储类
 */
public class AppData {

	/**
	 * Renaming this key string orphans any value already saved under it.
	 */
	private static String updateAppDate= "AppData_date";
	

	/**
	 * 获取升级检测时间
	 * @param pContext
	 * @return
	 */
	public static String getUpdateDate(Context pContext) {
		String updateData = SharedPreferencesData.getInstance(pContext).getSharedPreferences(updateAppDate);
		// A null lookup becomes "", so callers need no null check.
		return updateData == null ? "" : updateData;
	}
	
	/**
	 * 保存升级检测时间
	 * @param pContext
	 * @param pValue
	 */
	public static void setUpdateDate(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(updateAppDate, pValue);
	}

}
