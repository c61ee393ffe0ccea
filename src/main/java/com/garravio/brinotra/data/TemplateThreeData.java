/*
 * Stores template three's data and its version as two independent strings in the shared
 * preferences file. Setting one leaves the other untouched, so callers that need them to match
 * must set both. A key that was never written reads back as the empty string.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class TemplateThreeData {
	private static String data = "TemplateThreeData_data";
	private static String version = "TemplateThreeData_version";

	public static String getTemplateThreeData(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(data);
		if (types == null)
			types = "";
		return types;
	}

	public static void setTemplateThreeData(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(data,
				values);
	}

	public static String getTemplateThreeVersion(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(version);
		if (types == null)
			types = "";
		return types;
	}

	public static void setTemplateThreeVersion(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(version,
				values);
	}
}
