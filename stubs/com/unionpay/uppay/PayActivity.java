// Stand-in for the UnionPay payment plug-in (not served by any registry), billing: the pay screen.
// No payment is made: it returns at once with pay_result "cancel". Only a test may make one
// payment succeed. Test hook: PayActivity.setNextResultForTest(String payResult) ("success"/"fail").
// The manifest must declare this activity.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String nextResult;

	/** Test hook: the pay_result of the next pay screen only. */
	public static synchronized void setNextResultForTest(String payResult) {
		nextResult = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		synchronized (PayActivity.class) {
			result = nextResult != null ? nextResult : "cancel";
			nextResult = null;
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
