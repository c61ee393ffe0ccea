// Stand-in for the Umeng share SDK 4.x (not served by any registry): text, title, image and link
// of a share, kept as given.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	String shareContent;
	String title;
	UMImage shareImage;
	String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
