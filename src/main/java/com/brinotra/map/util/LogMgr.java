/*
 * Thin wrappers over android.util.Log that print only while Common.isDebug is true. The flag is
 * read on every call, so changing it takes effect at once.
 */
package com.brinotra.map.util;

import android.util.Log;

/**
 * 日志：仅在调试模式(Common.isDebug)下输出
 */
public final class LogMgr {

	private LogMgr() {
	}

	public static void d(String tag, String msg) {
		if (Common.isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Common.isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, Throwable e) {
		if (Common.isDebug) {
			// With no message given, the exception's simple class name is used as the message.
			Log.e(tag, e.getClass().getSimpleName(), e);
		}
	}

	public static void e(String tag, String msg, Throwable e) {
		if (Common.isDebug) {
			Log.e(tag, msg, e);
		}
	}
}
