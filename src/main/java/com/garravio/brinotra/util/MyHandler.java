/*
 * Forwards each message to a target's getResult, holding the target only weakly so a pending
 * message does not keep it alive. Messages that arrive after the target is collected are dropped.
 */
package com.garravio.brinotra.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MyHandler<T extends IHandler> extends Handler {

	WeakReference<T> mActivity;

	public MyHandler(T mActivity) {
		this.mActivity = new WeakReference<T>(mActivity);
	}

	MyHandler() {

	}
	@Override
	public void handleMessage(Message msg) {

		T activity = mActivity.get();
		if (activity != null) {
			activity.getResult(msg);
		}
	}

}
