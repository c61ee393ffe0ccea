// Stand-in for the Umeng share SDK 4.x (not served by any registry): the WeChat share handler.
package com.umeng.socialize.sso;

import android.content.Context;

public class UMWXHandler {
	private final String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	/**
	 * Empty in this stub; in the SDK this adds the WeChat platform.
	 */
	public void addToSocialSDK() {
	}
}
