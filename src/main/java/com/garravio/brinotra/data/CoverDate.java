/*
 * Persists the cover image URL string under one key and returns "" when the lookup is null.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 封面数据存储类
 */
public class CoverDate {

	/**
	 * The key text has no class prefix.
	 */
	private static String coverImgUrl= "cover_img_url";
	
	public static String getCoverImgUrl(Context pContext) {
		String coverData = SharedPreferencesData.getInstance(pContext).getSharedPreferences(coverImgUrl);
		return coverData == null ? "" : coverData;
	}
	
	public static void setCoverImgUrl(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(coverImgUrl, pValue);
	}

}
