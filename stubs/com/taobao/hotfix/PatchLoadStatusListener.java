// Stand-in for the Taobao/Aliyun hotfix SDK (not served by any registry): told how loading a patch went.
package com.taobao.hotfix;

public interface PatchLoadStatusListener {
	void onload(int mode, int code, String info, int handlePatchVersion);
}
