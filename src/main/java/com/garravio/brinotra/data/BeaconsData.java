/*
 * Persists one Bluetooth-related setting as a raw string; nothing here parses it, and a null read
 * comes back as "".
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 蓝牙接口信息数据存储类
 */
public class BeaconsData {

	/**
	 * Unlike most keys in this package, this one has no class prefix.
	 */
	private static String open_bluetooth= "open_bluetooth";
	
	public static String getOpenBluetooth(Context pContext) {
		String activeKey = SharedPreferencesData.getInstance(pContext).getSharedPreferences(open_bluetooth);
		return activeKey == null ? "" : activeKey;
	}
	
	public static void setOpenBluetooth(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(open_bluetooth, pValue);
	}

}
