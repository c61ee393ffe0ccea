/*
 * Saves and loads one queue string under the key QueryData_queue, spelled Query rather than the
 * class's Quere. Unset reads come back as the empty string.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class QuereData {
	private static String queue = "QueryData_queue";

	public static String getQueue(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(queue);
		if (types == null)
			types = "";
		return types;
	}

	public static void setQueue(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(
				queue, values);
	}
}
