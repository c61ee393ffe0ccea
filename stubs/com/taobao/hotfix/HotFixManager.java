// Stand-in for the Taobao/Aliyun hotfix SDK (not served by any registry): no patch server is asked
// and no patch is loaded; the listener is kept and not called.
package com.taobao.hotfix;

import android.content.Context;

public class HotFixManager {
	private static HotFixManager instance;
	private PatchLoadStatusListener listener;

	public static synchronized HotFixManager getInstance() {
		if (instance == null)
			instance = new HotFixManager();
		return instance;
	}

	public void initialize(Context context, String appVersion, String appId, boolean debug,
			PatchLoadStatusListener listener) {
		this.listener = listener;
	}

	public void queryNewHotPatch() {
	}
}
