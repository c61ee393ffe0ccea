// Stand-in for the Umeng share SDK 4.x (not served by any registry): the share settings; keeps the
// single-sign-on handlers by their request codes.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class SocializeConfig {
	private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	/**
	 * Empty in this stub, while the SDK adds QQ as a share platform here.
	 */
	public void supportQQPlatform(Activity activity, String appId, String appKey, String targetUrl) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		return new UMWXHandler(context, appId);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		UMWXHandler handler = new UMWXHandler(context, appId);
		handler.setToCircle(true);
		return handler;
	}
}
