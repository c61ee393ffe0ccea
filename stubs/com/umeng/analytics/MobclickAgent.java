// Stand-in for the Umeng analytics SDK (not served by any registry): nothing is reported; the
// calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onError(Context context) {
	}
}
