/*
 * Base fragment activity for the main screen. It forwards pause and resume to the Umeng and Baidu
 * statistics agents and reports navigation with an empty detail id. On restart it reports either a
 * return to the fragment named by fragmentName or an app start after a return from background. It
 * tells these apart with isOnForground, sampled in onStop, and isPowerClick, set by a screen-off
 * receiver. onCreate does not call upload, so a forward step is reported only when a subclass
 * calls it.
 */
package com.garravio.webcore.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garravio.webcore.action.UserActions;
import com.garravio.webcore.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivityForMain extends FragmentActivity {

	private boolean isOnForground = true;
	private boolean isPowerClick = false;
	private String activityStr = "";
	/**
	 * Set by subclasses to the visible tab or fragment; onRestart reports the go-back under this
	 * name rather than the class name.
	 */
	protected String fragmentName = "";
	private String mPageName = "";
	private String tag = BaseFragmentActivityForMain.class.getSimpleName();

	@Override
	protected void onCreate(Bundle arg0) {
		mPageName = this.getClass().getSimpleName().toString();
		activityStr = getClass().toString().replace("class ", "");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);
		super.onCreate(arg0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(BaseFragmentActivityForMain.this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.buryPrintln("onResume(1)");
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(BaseFragmentActivityForMain.this);
		StatService.onResume(this);
	}

	public void upload(){
		Common.uploadGoForward(this,getClass().toString().replace("class ", ""),"");
	}
	
	@Override
	protected void onRestart() {
		// super.onRestart() is called at the end, and on the early return, so the reporting below
		// runs before the framework restart.
		Common.buryPrintln(tag + "onRestart(1)");
		if (isOnForground && !isPowerClick) {
			Common.buryPrintln(tag + "onRestart(2)");
			int preActivitySize = Common.getPreActivityList().size();
			// With no previous page recorded there is nothing to return from, so the restart ends
			// without a report.
			if (preActivitySize < 1) {
				super.onRestart();
				return;
			}
			String lastActivityName = (String) Common.getPreActivityList().get(
					preActivitySize - 1);
			Common.buryPrintln(tag + "onRestart(3)");
			if (lastActivityName.contains("http://")
					|| lastActivityName.contains("/")
					|| lastActivityName.contains(".com")) {
				Common.buryPrintln(tag + "onRestart(4)");
			} else {
				Common.buryPrintln(tag + "onRestart()");
				Common.uploadGoBack(this, fragmentName,"");
			}
		} else if (isOnForground == false) {
			isOnForground = true;
			Common.buryPrintln(tag + "AppStart");
			Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getClass().toString()
					.replace("class ", ""),"");

		}
		// Cleared before super.onRestart() so the next restart is judged afresh.
		isPowerClick = false;
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sampled at stop time so onRestart can tell a return from background.
		isOnForground = Common.isAppOnForeground(this);
	}
	
	@Override
	protected void onDestroy() {
		// Passes an empty detail id, since this class reads none from its intent.
		Common.checkAppGoBackToWeb(this,"");
		Common.popUpClass(getClass().toString().replace("class ", ""));
		if (null != mBatInfoReceiver) {
			try {
				// IllegalArgumentException from an unregistered receiver is ignored so
				// super.onDestroy() runs.
				unregisterReceiver(mBatInfoReceiver);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (Common.getTopActivity(context).contains(activityStr)) {
					isPowerClick = true;
					Common.buryPrintln("电源键按下");
				}
			}

		}
	};

}
