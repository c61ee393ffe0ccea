// Stand-in for the Umeng share SDK 4.x (not served by any registry): QZone sign-on.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5652);
	}
}
