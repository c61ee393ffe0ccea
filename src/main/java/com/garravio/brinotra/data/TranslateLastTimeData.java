/*
 * Stores a last-time string under the key TranslateLastTime, separate from TranslateData's key.
 * The value is stored and returned as given, with the empty string for an unset key.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class TranslateLastTimeData {
	private static String translateLastTime = "TranslateLastTime";
	public static String getTranslateLastTime(Context cxt) {
		String time = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(translateLastTime);
		if (time == null)
			time = "";
		return time;
	}

	public static void setTranslateLastTime(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(translateLastTime,
				values);
	}			
}
