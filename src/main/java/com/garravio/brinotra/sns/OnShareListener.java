package com.garravio.brinotra.sns;

/**
 * One send method per share target, plus showAlert, which reports back through OnCallbackListener.
 */
public interface OnShareListener{
	/** 
	 * 新浪分享
	 * @param shareStr
	 */
	public void sendSinaMessage(String shareStr);
	/** 
	 * 腾讯分享
	 * @param weixinStr 
	 */
	public void sendTencentMessage(String weixinStr);
	/** 
	 * 微信好友分享
	 * @param QQUrl 
	 */
	public void sendWeixinMessageWXSceneSession(String QQUrl);
	/** 
	 * 微信朋友圈
	 * @param weixinUrl
	 */
	public void sendWeixinMessageWXSceneTimeline(String weixinUrl);
	/**
	 * 回调
	 * @param onCallbackListener 
	 */
	public void showAlert(OnCallbackListener onCallbackListener);
}
