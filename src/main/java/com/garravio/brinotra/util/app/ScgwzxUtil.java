/*
 * Identifies one mall by a private mid string checked against Common.getMid and by the app type T
 * checked against Common.checkMall.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:ScgwzxUtil
 */
public class ScgwzxUtil {
	private static final String mid = "49";

	public static boolean isScgwzxByMid(Context context) {
		return Common.getMid(context).equals(mid);
	}

	private static final int T = 33;

	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isScgwzxByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}

}
