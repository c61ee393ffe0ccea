package com.garravio.webcore.sns;

/**
 * Share actions handed a jsCode string, plus an alert reporting through OnCallbackListener.
 */
public interface OnShareListener {
	/**
	 * 发微信朋友圈
	 * @param jsCode
	 */
	void sendWeixinMessageWXSceneTimeline(String jsCode);
	/**
	 * 发微信好友
	 * @param jsCode
	 */
	void sendWeixinMessageWXSceneSession(String jsCode);

	/**
	 * 指定Dialog callback
	 * @param callback
	 */
	void showAlert(OnCallbackListener callback);

	void sendSinaMessage(String jsCode);

	void sendTencentMessage(String jsCode);
}
