/*
 * Base activity for web-view pages that sends pause and resume to the Umeng and Baidu statistics
 * agents, reports an app start on returning from background, and offers social sharing through one
 * SNSUtil. onCreate creates and initialises the SNSUtil, so the shareSNS overloads and
 * onActivityResult depend on onCreate having run. Subclasses fill mUrlList and preActivityName.
 * onDestroy uses them to report a return from the web flow to the app, sending the last visited
 * URL.
 */
package com.garravio.webcore.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.garravio.webcore.action.UserActions;
import com.garravio.webcore.sns.SNSUtil;
import com.garravio.webcore.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivityForWebView extends Activity {

	/**
	 * URLs visited in this page, oldest first; onDestroy reads the last one as the URL to report.
	 */
	protected ArrayList<String> mUrlList = new ArrayList<String>();
	/**
	 * Set in onDestroy to the last entry of mUrlList, and left as "" when the list is empty.
	 */
	protected String pmrkUrl = "";
	/**
	 * Name of the page that opened this one; a value containing "WebViewActivity" suppresses the
	 * web-to-app report on destroy.
	 */
	protected String preActivityName = "";
	private boolean isOnForground = true;
	private boolean isPowerClick = false;
	private SNSUtil snsUtil = null;
	private String mPageName = "";
	private String detailId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = this.getClass().getSimpleName().toString();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);
		snsUtil = new SNSUtil();
		snsUtil.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(BaseActivityForWebView.this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(BaseActivityForWebView.this);
		StatService.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sampled at stop time so the next onRestart can tell that the whole app went to the
		// background.
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a return from background is reported here; in-page navigation is not reported as a
		// go-back.
		if (!isOnForground) {
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(
					this,
					UserActions.UserActionEnum.AppStart,
					getClass().toString().replace("class ",
							""));
		}
	}

	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				isPowerClick = true;
			}

		}
	};

	@Override
	protected void onDestroy() {
		if (null != mBatInfoReceiver) {
			try {
				unregisterReceiver(mBatInfoReceiver);
			} catch (Exception e) {
			}
		}
		if (mUrlList.size() > 0) {
			// Kept before Common.deleteUrl receives the list, so the report below still has the
			// last URL.
			pmrkUrl = mUrlList.get(mUrlList.size() - 1);
			Common.deleteUrl(mUrlList);
		}
		// Example: preActivityName "com.example.WebViewActivity" skips the report because one web
		// page is returning to another. An empty name or "com.example.MainActivity" reports it.
		if (!TextUtils.isEmpty(preActivityName)) {
			if (!preActivityName.contains("WebViewActivity"))
				Common.uploadWebGoBackToApp(BaseActivityForWebView.this, pmrkUrl, detailId);
		} else {
			Common.uploadWebGoBackToApp(BaseActivityForWebView.this, pmrkUrl, detailId);
		}
		super.onDestroy();
	}

	/**
	 * 分享
	 */
	public void shareSNS(final String shareContent,
			final String sinaWebUrl, final String name,
			final DialogInterface.OnDismissListener onDismissListener) {
		snsUtil.shareDialog(shareContent, sinaWebUrl, name,
				onDismissListener);
	}

	/**
	 * 分享
	 */
	public void shareSNS(String shareContent, String sinaWebUrl, String name) {
		snsUtil.shareDialog(shareContent, sinaWebUrl, name);
	}

	/**
	 * 分享
	 */
	public void shareSNS(String shareContent, String name) {
		// Shares with an empty web URL.
		snsUtil.shareDialog(shareContent, "", name);
	}

	public void shareSNS(String shareContent, String name,
			SNSUtil.IShareCompleteListener l) {
		// Also passes an empty web URL.
		snsUtil.shareDialog(shareContent, "", name);
	}

	/**
	 * 分享
	 */
	public void shareSNS(String shareContent, String sinaWebUrl, String name,
			String actionId, String imgUrl, String title,
			SNSUtil.IShareCompleteListener shareCompleteListener) {
		// Requires onCreate to have run, since snsUtil is null until then.
		snsUtil.shareDialog(shareContent, sinaWebUrl, name, actionId, imgUrl,
				title, shareCompleteListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to snsUtil so share flows it started can finish, whatever the
		// request code.
		snsUtil.activityResult(requestCode, resultCode, data);
	}
}
