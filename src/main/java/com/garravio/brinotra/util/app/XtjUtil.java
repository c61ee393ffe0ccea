/*
 * Recognises one mall solely by comparing the app type from Common.checkMall with T.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:XtjUtil
 */
public class XtjUtil {
	private static final int T = 77;
	
	public static boolean isXtjByAppType(Context context) {
		int APPTYPE = Common.checkMall(context);
		return (APPTYPE == T);
	}

}
