/*
 * Reuses the Umeng WXCallbackActivity as is, adding no behavior of its own.
 */
package com.garravio.brinotra.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
