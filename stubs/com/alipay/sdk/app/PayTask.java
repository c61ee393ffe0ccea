// Stand-in for the Alipay SDK (not served by any registry), billing: no payment is made, so pay()
// answers "user cancelled" (resultStatus 6001). Only a test may make one payment succeed.
// Test hook: PayTask.setNextResultForTest(String result) (e.g. "resultStatus={9000};memo={};result={...}").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	static final String CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";
	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** Test hook: the answer of the next pay() call only. */
	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}

	/**
	 * Returns at once, ignoring both arguments; the SDK blocks during its payment screen.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : CANCELLED;
			nextResult = null;
			return result;
		}
	}
}
