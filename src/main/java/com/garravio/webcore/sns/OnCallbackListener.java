/*
 * Single-method callback that hands back an int result code.
 */
package com.garravio.webcore.sns;

public interface OnCallbackListener {
	public void callback(int resultCode);
}
