// Stand-in for the Umeng share SDK 6.x (not served by any registry): platform keys, kept as given.
package com.umeng.socialize;

public class PlatformConfig {
	static String weixinId, weixinSecret, sinaKey, sinaSecret;

	public static void setWeixin(String id, String secret) {
		weixinId = id;
		weixinSecret = secret;
	}

	public static void setSinaWeibo(String key, String secret) {
		sinaKey = key;
		sinaSecret = secret;
	}
}
