/*
 * Treats the app as this group when any of three per-mall app type checks matches, stopping at the
 * first match.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:DycUtil
 */
public class DycUtil {

	public static boolean isDycByAppType(Context context) {
		return ShdycUtil.isShdycByAppType(context)
				|| TjdycUtil.isTjdycByAppType(context)
				|| CydycUtil.isCydycByAppType(context);
	}

}
