// Stand-in for the Umeng push SDK (not served by any registry): the registration id, as kept by
// the PushAgent stand-in ("" until a test registers).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.getInstance(context).getRegistrationId();
	}
}
