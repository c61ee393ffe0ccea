/*
 * Tests the app against one mall in two ways: Common.getMid compared with the private mid string,
 * or Common.checkMall compared with T.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:GgsjcUtil
 */
public class GgsjcUtil {
	private static final String mid = "47";

	public static boolean isGgsjcByMid(Context context) {
		return Common.getMid(context).equals(mid);
	}

	private static final int T = 35;

	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGgsjcByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}

}
