/*
 * Keeps two show-or-not flags for the welfare page as strings and reads them back as booleans. A
 * flag counts as true when it is unset or empty, or when it equals "true" exactly; any other text
 * gives false.
 */
package com.garravio.brinotra.data;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.util.Common;

/**
 * 福利页面数据存储类
 */
public class LetterData {

	private static String is_show_frist= "LetterData_is_show_frist";
	private static String is_show_second= "LetterData_is_show_second";
	
	public static boolean getIsShowFristData(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(is_show_frist);
		Common.println("========================================="+data);
		// For example, null or "" gives true, "true" gives true, and "false" or "TRUE" gives
		// false.
		if(TextUtils.isEmpty(data)){
			return true;
		}else{
			if(data.equals("true")){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Store "true" or "false"; any other non-empty string reads back as false, and "" reads back
	 * as true.
	 */
	public static void setIsShowFristData(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(is_show_frist, pValue);
	}

	public static boolean getIsShowSecondData(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(is_show_second);
		Common.println("========================================="+data);
		if(TextUtils.isEmpty(data)){
			return true;
		}else{
			if(data.equals("true")){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public static void setIsShowSecondData(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(is_show_second, pValue);
	}
}
