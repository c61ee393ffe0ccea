/*
 * Keeps a data string and a version string for template one as two separate keys in the shared
 * preferences file. The two are written by separate calls with separate commits, so nothing ties a
 * stored data value to its version. A missing key reads as the empty string.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class TemplateOneData {
	private static String data = "TemplateOneData_data";
	private static String version = "TemplateOneData_version";
	
	public static String getTemplateOneData(Context cxt){
		String types=SharedPreferencesData.getInstance(cxt).getSharedPreferences(data);
		if(types==null)
			types="";
		return types;
	}
	public static void setTemplateOneData(Context cxt,String values){
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(data, values);
	}
	public static String getTemplateOneVersion(Context cxt){
		String types=SharedPreferencesData.getInstance(cxt).getSharedPreferences(version);
		if(types==null)
			types="";
		return types;
	}
	public static void setTemplateOneVersion(Context cxt,String values){
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(version, values);
	}
	
}
