/*
 * Answers whether the app is set up for one mall by either of two separate checks: the mid string
 * from Common.getMid, or the app type number from Common.checkMall.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:BjjrjUtil
 */
public class BjjrjUtil {
	private static final String mid = "150";

	/**
	 * 根据mid判断商场
	 * @param context
	 * @return
	 */
	public static boolean isBjjrjByMid(Context context){
		return Common.getMid(context).equals(mid);
	}
	private static final int T = 141;
	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isBjjrjByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}
}
