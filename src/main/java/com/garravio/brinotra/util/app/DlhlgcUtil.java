/*
 * Holds the two identifying values for one mall and checks the app against them: the mid string
 * through Common.getMid, or the app type through Common.checkMall.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:DlhlgcUtil
 */
public class DlhlgcUtil {
	public static final String mid = "152";

	/**
	 * 根据mid判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDlhlgcByMid(Context context) {

		return (Common.getMid(context).equals(mid));
	}
	private final static int T = 149;

	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDlhlgcByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}
	
}
