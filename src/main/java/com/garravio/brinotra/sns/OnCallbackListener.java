package com.garravio.brinotra.sns;

/**
 * Receives a single int result code after a share.
 */
public interface OnCallbackListener {
	/**
	 * 回调
	 * @param shareCallback 
	 */
	public void callback(int shareCallback);
}
