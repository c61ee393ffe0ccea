/*
 * Base activity for web view screens that reports page and session timing to two analytics SDKs
 * and tracks app restarts. onCreate registers a screen-off receiver that onDestroy unregisters.
 * onStop records whether the app is still in the foreground, and onRestart then uploads an
 * AppStart event if it was not. onDestroy reports the return from the web view to the app, using
 * the last URL that subclasses put in mUrlList.
 */
package com.garravio.brinotra.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Fragment version of BaseActivityForWebView.
 */
public class BaseFragmentActivityForWebView extends FragmentActivity {

	/**
	 * Filled by subclasses. onDestroy takes its last entry as pmrkUrl and then hands the list to
	 * Common.deleteUrl.
	 */
	protected ArrayList<String> mUrlList = new ArrayList<String>();
	protected String pmrkUrl = "";
	/**
	 * Decides in onDestroy whether the return-to-app upload is sent.
	 */
	protected String preActivityName = "";
	private boolean isOnForground = true;
	private boolean isPowerClick = false;
	private String mPageName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each subclass reports under its own simple class name.
		mPageName = this.getClass().getSimpleName().toString();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page started in onResume, so the two calls stay paired.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(BaseFragmentActivityForWebView.this);
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(BaseFragmentActivityForWebView.this);
		StatService.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Read on stop so onRestart can tell a return from the background.
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!isOnForground) {
			isOnForground = true;
			Common.buryPrintln( "AppStart");
			// The action label is the class name with its "class " prefix removed, so "class
			// com.a.Foo" becomes "com.a.Foo".
			Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart,
					getClass().toString().replace("class ", ""));
		}
	}

	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Set on every screen-off but never read in this class.
				isPowerClick = true;
				Common.buryPrintln("电源键按下");
			}

		}
	};

	@Override
	protected void onDestroy() {
		if (null != mBatInfoReceiver) {
			try {
				// Failures are swallowed so that reporting and super.onDestroy still run.
				unregisterReceiver(mBatInfoReceiver);
			} catch (Exception e) {
			}
		}
		if (mUrlList.size() > 0) {
			// The last URL is read before the list is passed to deleteUrl.
			pmrkUrl = mUrlList.get(mUrlList.size() - 1);
			Common.deleteUrl(mUrlList);
		}
		if (!TextUtils.isEmpty(preActivityName)) {
			// A previous web view activity suppresses the event; an empty name still reports it.
			if (!preActivityName.contains("WebViewActivity"))
				Common.uploadWebGoBackToApp(BaseFragmentActivityForWebView.this, pmrkUrl);
		} else {
			Common.uploadWebGoBackToApp(BaseFragmentActivityForWebView.this, pmrkUrl);
		}
		// super runs last, after all reporting is done.
		super.onDestroy();
	}

}
