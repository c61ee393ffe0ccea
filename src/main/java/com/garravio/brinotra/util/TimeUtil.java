/*
 * Builds the GET address for this device's online time by adding the id from
 * SystemInfoUtil.getUniqueID to the web root as the uuid parameter.
 */
package com.garravio.brinotra.util;

import android.content.Context;

/**
 * 商场 WiFi 上网时长
 */
public class TimeUtil {

	/**
	 * 查询本机（按设备唯一号）已上网时长的地址，GET 返回 {status, result:{totalMinutes}}。
	 */
	public static String getUrl(Context context) {
		return Constant.BRINOTRA_WEB_ROOT_URL + "wifi/GetOnlineTime?uuid=" + SystemInfoUtil.getUniqueID(context);
	}
}
