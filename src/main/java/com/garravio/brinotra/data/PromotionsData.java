/*
 * Stores the promotions string under the bare key PromotionsData in the shared preferences file. A
 * get before any set yields the empty string, and each set replaces the whole value.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class PromotionsData {
	private static String promotionsData = "PromotionsData";

	public static String getPromotionsData(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(promotionsData);
		if (types == null)
			types = "";
		return types;
	}

	public static void setPromotionsData(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(
				promotionsData, values);
	}
}
