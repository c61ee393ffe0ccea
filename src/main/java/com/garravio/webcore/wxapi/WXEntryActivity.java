/*
 * Empty subclass inheriting all WeChat callback handling from Umeng's WXCallbackActivity.
 */
package com.garravio.webcore.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
