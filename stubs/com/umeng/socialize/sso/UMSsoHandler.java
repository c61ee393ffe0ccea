// Stand-in for the Umeng share SDK 4.x (not served by any registry): a single-sign-on handler,
// known by the request code of its sign-on screen. No sign-on screen is started here, so a
// result handed to authorizeCallBack has nothing to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	private final int requestCode;

	UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
