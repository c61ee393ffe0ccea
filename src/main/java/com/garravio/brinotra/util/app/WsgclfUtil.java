/*
 * Matches the app to one mall only by its mid string from Common.getMid; there is no app type
 * check here.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:WsgclfUtil
 */
public class WsgclfUtil {
	private static final String mid = "135";

	public static boolean isWsgclfByMid(Context context) {
		return Common.getMid(context).equals(mid);
	}

}
