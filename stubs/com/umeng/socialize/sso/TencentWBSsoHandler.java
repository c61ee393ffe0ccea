// Stand-in for the Umeng share SDK 4.x (not served by any registry): Tencent Weibo sign-on.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
	public TencentWBSsoHandler() {
		super(5651);
	}
}
