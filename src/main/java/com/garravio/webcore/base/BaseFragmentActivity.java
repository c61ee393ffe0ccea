/*
 * Base fragment activity that reports page navigation and forwards pause and resume to the Umeng
 * and Baidu statistics agents. onCreate reads a detail id from the launching intent and reports a
 * forward step. onRestart reports either a return to this page or an app start, based on
 * isOnForground (sampled in onStop) and isPowerClick (set by a screen-off receiver). It also
 * offers helpers to swap a fragment into a container and to find the fragment currently visible.
 */
package com.garravio.webcore.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.webcore.action.UserActions;
import com.garravio.webcore.util.BackgroundUtil;
import com.garravio.webcore.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {

	private boolean isOnForground = true;
	private boolean isPowerClick = false;
	private String activityStr = "";
	private String mPageName = "";
	protected String detailId = "";

	@Override
	protected void onCreate(Bundle arg0) {
		// Read before upload(), which sends detailId with the forward report.
		detailId = Common.getDetailsId(getIntent());
		upload();
		mPageName = this.getClass().getSimpleName().toString();
		// Example: "class com.example.HomeActivity" becomes "com.example.HomeActivity", the name
		// the receiver looks for in the top activity.
		activityStr = getClass().toString().replace("class ", "");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);
		super.onCreate(arg0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(BaseFragmentActivity.this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(BaseFragmentActivity.this);
		StatService.onResume(this);
	}

	public void upload(){
		Common.uploadGoForward(this,getClass().toString().replace("class ", ""), detailId);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the screen turned off with this page on top, the restart is a screen wake and
		// nothing is reported.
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
				Common.uploadGoBack(this,
						 getClass().toString().replace("class ", ""), detailId);
			}
		} else if (!isOnForground) {
			isOnForground = true;
			Common.buryPrintln( "AppStart");
			Common.uploadBehavior(UserActions.UserActionEnum.AppStart,
					getClass().toString().replace("class ", ""));

		}
		// Reset after each handled restart so a past screen-off does not affect the next one.
		isPowerClick = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Here the foreground test comes from BackgroundUtil instead of Common.
		isOnForground = BackgroundUtil.isMyProcessInTheForeground(this);
	}

	public void repalceFragment(int id,Fragment fragment){
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction begin = manager.beginTransaction();
		begin.replace(id, fragment);
		// commit() throws IllegalStateException if it is called after the activity has saved its
		// state.
		begin.commit();
	}
	
	public Fragment getCurrenFragment(){
		FragmentManager manager = getSupportFragmentManager();
		// The returned list may be null or contain null slots, so both are checked.
		List<Fragment> fragments = manager.getFragments();
		if(fragments!=null){
			// Returns the first visible fragment in the manager's order, or null when none is
			// visible.
			for (Fragment fragment : fragments) {
				if(fragment!=null&&fragment.isVisible()){
					return fragment;
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		Common.checkAppGoBackToWeb(this,detailId);
		Common.popUpClass(getClass().toString().replace("class ", ""));
		if (null != mBatInfoReceiver) {
			try {
				// Throws IllegalArgumentException if the receiver is not registered; it is ignored
				// so super.onDestroy() runs.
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
