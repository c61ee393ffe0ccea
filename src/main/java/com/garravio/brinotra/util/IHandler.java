/*
 * Callback for handing an android.os.Message result back to a caller.
 */
package com.garravio.brinotra.util;

import android.os.Message;

public interface IHandler {
	/**
	 * 返回消息
	 * */
	public void getResult(Message message);
}
