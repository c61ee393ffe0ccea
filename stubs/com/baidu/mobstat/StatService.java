// Stand-in for the Baidu mobile statistics SDK (not served by any registry): page visits are
// not reported anywhere; the calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
