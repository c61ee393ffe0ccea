/*
 * Base activity that reports page navigation and forwards pause and resume to the Umeng and Baidu
 * statistics agents. onCreate reads a detail id from the launching intent and reports a forward
 * step. onRestart reports either a return to this page or a fresh app start. It decides this from
 * two flags: isOnForground, sampled in onStop, and isPowerClick, set by a screen-off receiver that
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.garravio.webcore.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garravio.webcore.action.UserActions;
import com.garravio.webcore.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	private boolean isOnForground = true;
	private Context mContext;
	private boolean isPowerClick = false;
	private String activityStr = "";
	private String mPageName = "";
	protected String detailId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Must run before upload(), which sends detailId with the forward report.
		detailId = Common.getDetailsId(getIntent());
		upload();
		mPageName = this.getClass().getSimpleName().toString();
		// Class.toString() gives "class com.example.Foo"; removing the prefix leaves
		// "com.example.Foo", which the receiver looks for in the top activity name.
		activityStr = getClass().toString().replace("class ", "");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		StatService.onResume(this);
	}

	public void upload() {
		Common.uploadGoForward(this, getClass().toString()
				.replace("class ", ""), detailId);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A screen-off while this page was on top makes this restart a screen wake, so no
		// navigation is reported.
		if (isOnForground && !isPowerClick) {
			int preActivitySize = Common.getPreActivityList().size();
			if (preActivitySize < 1) {
				return;
			}
			String lastActivityName = (String) Common.getPreActivityList().get(
					preActivitySize - 1);
			if (lastActivityName.contains("http://")
					|| lastActivityName.contains("/")
					|| lastActivityName.contains(".com")) {

			} else {
				Common.buryPrintln("onRestart()");
				Common.uploadGoBack(this, getClass().toString().replace(
						"class ", ""), detailId);
			}
		} else if (!isOnForground) {
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(
					this,
					UserActions.UserActionEnum.AppStart,
					getClass().toString().replace("class ",
							""));
		}
		// Cleared after each restart so the next restart is judged on its own.
		isPowerClick = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sampled at stop time so the next onRestart can tell a return from background from an
		// in-app return.
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onDestroy() {
		Common.checkAppGoBackToWeb(this, detailId);
		Common.popUpClass(getClass().toString().replace("class ", ""));
		if (null != mBatInfoReceiver) {
			try {
				// unregisterReceiver throws IllegalArgumentException for an unregistered receiver;
				// catching it lets super.onDestroy() still run.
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
