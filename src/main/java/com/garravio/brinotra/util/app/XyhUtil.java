/*
 * Offers two checks for one mall: the group id in the mall info record read from MallInfoDB on
 * each call equals 2, or the Common.checkMall app type equals T.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:XyhUtil
 */
public class XyhUtil {

	/**
	 * 根据商场分组判断
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isXyhByGroup(Context context) {
		MallInfoDB mallInfoDB = new MallInfoDB(context);
		return mallInfoDB.getMallInfo().getGroupId() == 2;
	}

	private final static int T = 19;

	/**
	 * 根据AppType判断商场
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isXyhByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}

}
