/*
 * Holds one scheduled string under ScheduledData_scheduled in the shared preferences file.
 * getScheduled maps a missing key to the empty string, and setScheduled overwrites it
 * synchronously.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class ScheduledData {
	private static String scheduled = "ScheduledData_scheduled";

	public static String getScheduled(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(scheduled);
		if (types == null)
			types = "";
		return types;
	}

	public static void setScheduled(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(
				scheduled, values);
	}
}
