/*
 * Caches one string under the bare key TranslateData in the shared preferences file, and returns
 * the empty string until a value is set. Each set replaces the previous value whole.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class TranslateData {
	private static String translate = "TranslateData";

	public static String getTranslate(Context cxt) {
		String translateString = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(translate);
		if (translateString == null)
			translateString = "";
		return translateString;
	}

	public static void setTranslate(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(translate,
				values);
	}
}
