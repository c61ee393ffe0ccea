/*
 * Persists a data string and a version string for template two under TemplateTwoData_data and
 * TemplateTwoData_version. Each getter falls back to the empty string when its key is absent. Each
 * setter commits only its own key, so the pair can get out of step.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class TemplateTwoData {
	private static String data = "TemplateTwoData_data";
	private static String version = "TemplateTwoData_version";

	public static String getTemplateTwoData(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(data);
		if (types == null)
			types = "";
		return types;
	}

	public static void setTemplateTwoData(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(data,
				values);
	}

	public static String getTemplateTwoVersion(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(version);
		if (types == null)
			types = "";
		return types;
	}

	public static void setTemplateTwoVersion(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(version,
				values);
	}

}
