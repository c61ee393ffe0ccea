// Stand-in for the Umeng share SDK 6.x (not served by any registry): keeps the last share.
// Test hook: finishShareForTest(boolean ok) tells its listener onResult or onCancel.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static UMShareAPI instance;
	ShareAction last;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null)
			instance = new UMShareAPI();
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Test hook: the last share ends, shared (ok) or cancelled. */
	public void finishShareForTest(boolean ok) {
		if (last == null || last.callback == null)
			return;
		if (ok)
			last.callback.onResult(last.platform);
		else
			last.callback.onCancel(last.platform);
	}
}
