// Stand-in for the Umeng share SDK 4.x (not served by any registry). Nothing is posted to any
// platform: postShare keeps the platform and the listener, and the share completes only when a
// test says so. Test hook: completeShareForTest(int eCode) (200 = shared).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity;
	private UMediaObject shareMedia;
	private String shareContent;
	private SHARE_MEDIA postPlatform;
	private SnsPostListener postListener;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/**
	 * Unlike the SDK, this never calls listener.onStart and posts nothing; it only keeps the
	 * platform and listener for completeShareForTest.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		postPlatform = platform;
		postListener = listener;
	}

	/** Test hook: the last postShare finishes with this code. */
	public void completeShareForTest(int eCode) {
		if (postListener != null)
			postListener.onComplete(postPlatform, eCode, entity);
	}
}
