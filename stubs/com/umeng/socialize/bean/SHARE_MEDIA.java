// Stand-in for the Umeng share SDK (not served by any registry): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, QZONE, QQ, RENREN, DOUBAN, EMAIL, SMS
}
