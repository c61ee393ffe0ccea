// Stand-in for the Umeng share SDK 4.x (not served by any registry): Sina Weibo sign-on.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(5650);
	}
}
