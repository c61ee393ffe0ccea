/*
 * Matches the running app to one mall either by comparing Common.getMid with the public mid
 * constant, or by comparing the Common.checkMall app type with T.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @类名:CydycUtil
 */
public class CydycUtil {
	public static final String mid = "48";

	/**
	 * 根据mid判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCydycByMid(Context context) {

		return (Common.getMid(context).equals(mid));
	}
	private final static int T = 27;

	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCydycByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}
	
}
