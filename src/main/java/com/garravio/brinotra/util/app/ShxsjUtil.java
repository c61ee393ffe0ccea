/*
 * Decides whether the app runs for one mall, either from the mid string that Common.getMid returns
 * or from the app type that Common.checkMall returns.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:ShxsjUtil
 */
public class ShxsjUtil {
	public static final String mid="54";
	/**
	 * 根据mid判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isShxsjByMid(Context context) {
		return (Common.getMid(context).equals(mid));
	}
	private final static int T=43;
	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isShxsjByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}

}
