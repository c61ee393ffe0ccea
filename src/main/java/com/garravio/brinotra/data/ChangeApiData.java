/*
 * Saves and reads the selected API name under a single key via SharedPreferencesData.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * api切换存储类
 */
public class ChangeApiData {

	 private static String ChangeApi= "Change_Api_Data_api";
	 public static void setChangeApi(Context pContext,String name){
		 SharedPreferencesData.getInstance(pContext).setSharedPreferences(ChangeApi, name);
	 }
	 public static String getChangeApi(Context pContext){
		// Unlike the sibling stores, there is no null-to-empty mapping here, so a null lookup
		// reaches the caller.
		return  SharedPreferencesData.getInstance(pContext).getSharedPreferences(ChangeApi);
	 }
}
