/*
 * Keeps one string under the key frist_open_score_help in the shared preferences file. Until
 * something is set, getFristScoreHelp returns the empty string.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class TjdycData {
	private static String frist_open_score_help = "frist_open_score_help";
	
	public static String getFristScoreHelp(Context cxt){
		String types=SharedPreferencesData.getInstance(cxt).getSharedPreferences(frist_open_score_help);
		if(types==null)
			types="";
		return types;
	}
	public static void setFristScoreHelp(Context cxt,String values){
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(frist_open_score_help, values);
	}
}
