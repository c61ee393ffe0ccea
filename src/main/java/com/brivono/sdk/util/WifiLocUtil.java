/*
 * Builds location request URLs by appending this device's WiFi MAC address and the mall id taken
 * from LocationConfig.
 */
package com.brivono.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.brivono.sdk.Config.LocationConfig;

/**
 * WiFi定位请求的公共参数
 */
public class WifiLocUtil {

	/**
	 * 在定位服务地址(以"?"结尾)后加上本机WiFi的MAC地址和商场ID：mac=...&mid=...；
	 * 定位服务按MAC在AP侧找到本机。地址为空时原样返回。
	 */
	public static String addPublicParams(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// Requires LocationConfig.setContext to have run, because the WiFi service comes from that
		// context. The values are appended without URL encoding.
		WifiManager wifiManager = (WifiManager) LocationConfig.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		return url + "mac=" + mac + "&mid=" + LocationConfig.getMid();
	}
}
