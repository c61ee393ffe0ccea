/*
 * Base splash activity that sets up the map and location services, then reports an app start and a
 * forward step when it is created. It forwards pause and resume to Umeng only. On restart it
 * reports either a go-back or another app start, choosing with isOnForground from onStop and
 * isPowerClick from a screen-off receiver. Page names come from getLocalClassName(), the class
 * name relative to the application package, rather than the fully qualified name.
 */
package com.garravio.webcore.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garravio.webcore.action.UserActions;
import com.garravio.webcore.config.LocationTypeConfig;
import com.garravio.webcore.location.LocationMgr;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.brinotra.map.config.AppContext;
import com.umeng.analytics.MobclickAgent;

public class BaseSplashActivity extends Activity {

	private boolean isOnForground = true;
	/**
	 * Public field not read or written anywhere in this class.
	 */
	public String mark = "";
	private boolean isPowerClick = false;
	private String activityStr = "";
	private String mPageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Logged first so the mid used by the initialisation calls below shows up in the output.
		Common.println("mid =============== " + Common.getMid(this));
		/**
		 * 初始化地图中要用的参数
		 */
		AppContext.getInstance().init(this, Common.getMid(this),
				Common.getProjectConfigId(this) + "", Constant.getApi(), false);
		// Location settings are configured before the location server starts, and both come before
		// Common.initLocation.
		LocationMgr.getInstance().initConfig(this, Common.getMid(this) + "",
				LocationTypeConfig.getLocationType(this), Constant.getApi());
		// Takes the same mid and location type as initConfig above, so the two stay consistent.
		LocationMgr.getInstance().initLocationServer(this,
				Common.getMid(this) + "",
				LocationTypeConfig.getLocationType(this));
		Common.initLocation(this);

		mPageName = this.getClass().getSimpleName().toString();
		Common.buryPrintln(
				"BaseSplashActivity getClass == " + getLocalClassName());
		// Reports the app start on creation; later starts after a return from background are
		// reported in onRestart.
		Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getLocalClassName());
		upload();
		// Example: "class com.example.SplashActivity" becomes "com.example.SplashActivity", the
		// name the receiver looks for in the top activity.
		activityStr = getClass().toString().replace("class ", "");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(BaseSplashActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(BaseSplashActivity.this);
	}

	public void upload(){
		// Sends an empty detail id, since the splash page receives none.
		Common.uploadGoForward(BaseSplashActivity.this,getLocalClassName(), "");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the screen turned off with this page on top, the restart is a screen wake, so it is
		// not reported.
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
				Common.uploadGoBack(BaseSplashActivity.this,getLocalClassName(), "");
			}
		} else if (isOnForground == false) {
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(BaseSplashActivity.this, UserActions.UserActionEnum.AppStart,
					getLocalClassName());

		}
		// Reset after each restart so only the screen-off just before it counts.
		isPowerClick = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sampled at stop time so onRestart can tell a return from background.
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onDestroy() {
		Common.checkAppGoBackToWeb(BaseSplashActivity.this,"");
		Common.popUpClass(getClass().toString().replace("class ", ""));
		if (null != mBatInfoReceiver) {
			try {
				// Ignores the IllegalArgumentException thrown for an unregistered receiver, so
				// super.onDestroy() still runs.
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
				// Only a screen-off while this splash is the top activity marks the next restart
				// as a screen wake.
				if (Common.getTopActivity(context).contains(activityStr)) {
					isPowerClick = true;
				}
			}

		}
	};

}
