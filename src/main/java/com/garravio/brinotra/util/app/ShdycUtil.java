/*
 * Checks one mall with inline literals instead of named constants: a private mid comparison, and a
 * public comparison of Common.checkMall with 17.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @类名:ShdycUtil
 */
public class ShdycUtil {

	/**
	 * 根据mid判断商场
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isShdycByMid(Context context) {
		return (Common.getMid(context).equals("42"));
	}

	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isShdycByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == 17);
	}

}
