// Stand-in for the Baidu map SDK (not served by any registry): keeps the application context,
// which BitmapDescriptorFactory.fromResource uses, as the SDK does.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
