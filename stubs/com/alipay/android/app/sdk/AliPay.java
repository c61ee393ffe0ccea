// Stand-in for the old Alipay SDK (not served by any registry), billing: no payment is made, so
// pay() answers "user cancelled" (resultStatus 6001). Only a test may make one payment succeed.
// Test hook: AliPay.setNextResultForTest(String result).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static String nextResult;
	private boolean sandBox;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Test hook: the answer of the next pay() call only. */
	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}

	/**
	 * Stored but never read here; the SDK switches to Alipay's sandbox.
	 */
	public void setSandBox(boolean sandBox) {
		this.sandBox = sandBox;
	}

	public String pay(String orderInfo) {
		synchronized (AliPay.class) {
			String result = nextResult != null ? nextResult
					: "resultStatus={6001};memo={操作已经取消。};result={}";
			nextResult = null;
			return result;
		}
	}
}
