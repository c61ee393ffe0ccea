// Stand-in for the Umeng share SDK 4.x (not served by any registry): a share to WeChat.
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {
}
