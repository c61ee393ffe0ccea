/*
 * Static helpers that return the package name, an "Android <release>" string and the current WiFi
 * connection info.
 */
package com.brinotra.map.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 系统名称和版本，例如 "Android 15"
	 */
	public static String getOSInfo() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static WifiInfo getWifiInfo(Context context) {
		// The WiFi service is looked up on the application context, not on the context passed in.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}
}
