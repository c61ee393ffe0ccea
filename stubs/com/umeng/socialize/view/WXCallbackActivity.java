// Stand-in for the Umeng share SDK (not served by any registry): the screen WeChat returns to after
// a share or sign-in. No WeChat answer comes here, so it has nothing to handle and closes.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
