// Stand-in for the Umeng share SDK 6.x (not served by any registry): the content of a share.
package com.umeng.socialize;

public class ShareContent {
	public String mText;
	public String mTitle;
	public String mTargetUrl;
}
