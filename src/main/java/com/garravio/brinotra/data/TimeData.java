/*
 * Saves the last exchange time as a string under the unprefixed key last_exchange_time. No parsing
 * or format is applied here, and an unset value reads as the empty string.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class TimeData {
	private static String last_exchange_time = "last_exchange_time";
	
	//缓存最后一次兑换时间 
	public static String getLastExchangeTime(Context cxt){
		String types=SharedPreferencesData.getInstance(cxt).getSharedPreferences(last_exchange_time);
		if(types==null)
			types="";
		return types;
	}
	public static void setLastExchangeTime(Context cxt,String values){
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(last_exchange_time, values);
	}

}
