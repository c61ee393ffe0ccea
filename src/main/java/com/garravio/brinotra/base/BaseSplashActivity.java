/*
 * Base for the launch screen: every onCreate uploads an AppStart event and a go-forward event, and
 * the rest of the lifecycle is tracked like the other base activities. Events use
 * getLocalClassName(), which is relative to the application package, while the receiver and
 * popUpClass use the fully qualified class name. onStop stores whether the app is still in the
 * foreground, the screen-off receiver flags power-key presses, and onRestart combines the two to
 * upload go-back, AppStart or nothing. onDestroy removes the class name through Common and
 * unregisters the receiver.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseSplashActivity extends Activity{
	
	public String mark = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Common.buryPrintln("BaseSplashActivity getClass == "+getLocalClassName());
		// Runs on every creation of this activity, not only when the app comes back from the
		// background as in onRestart.
		Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getLocalClassName());
		upload();	
		
		// Fully qualified, for example "a.b.SplashActivity", unlike the local name sent in the
		// upload events.
		activityStr =  getClass().toString().replace("class ", "");
		
		//注册广播 
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF); 
	    registerReceiver(mBatInfoReceiver, filter);
		
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
	}
	
	 @Override
	    protected void onPause() {
	    	
	    	super.onPause();
	        MobclickAgent.onPause(this);
	    	StatService.onPause(this);
	    }
	    
	    @Override
	    protected void onResume() {
	    	
	    	super.onResume();
	        MobclickAgent.onResume(this);       
	    	StatService.onResume(this);
	    }
	    
	  public void upload()
	  {
			Common.uploadGoForward(this, getLocalClassName());
	  }
	  
	  private boolean isOnForground = true;
	  private boolean isPowerClick = false;
	  private String activityStr = "";

	 @Override
	 protected void onRestart() {
		super.onRestart();
		
		// A screen-off with this activity on top sets isPowerClick, so the following restart
		// uploads nothing.
		if (isOnForground && !isPowerClick) {
			
			int length = Common.getPreActivityList().size();
			
			if(length < 1)
			{
				return;
			}
			
			String src = Common.getPreActivityList().get(length-1);

			if(!src.contains("http://") && !src.contains("/") && !src.contains(".com") )
			{
				Common.buryPrintln("onRestart()");			    
				Common.uploadGoBack(this, getLocalClassName());
			}
		}
		else if (!isOnForground) {
			 
		    isOnForground = true; 
		    Common.buryPrintln("AppStart");
			Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getLocalClassName());
		}
		 // Reached on every path except the early return, which only happens while the flag is
		 // already false.
		 isPowerClick = false;
		
	}

	 @Override
     protected void onStop() {
         super.onStop();
         // Read after super.onStop; false makes onRestart report AppStart.
         isOnForground = Common.isAppOnForeground(this); 
     }
	    
	    //监听锁屏广播，判断是否按下电源键
	 	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() 
	 	{ 
	        @Override 
	        public void onReceive(Context context, Intent intent) { 
	            String action = intent.getAction(); 
	            
	            if (Intent.ACTION_SCREEN_OFF.equals(action))// 锁屏 
	            {  
	            	// This base sets the flag without logging, and only when this activity is on
	            	// top.
	            	if(Common.getTopActivity(context).contains(activityStr))
	            	{
	            	  isPowerClick = true;
	            	}
	            }       
	        } 
	    };    

		@Override
		protected void onDestroy() {
			
			Common.checkAppGoBackToWeb(this);
			 
			// Uses the fully qualified name, not the local name used in the upload events.
			Common.popUpClass(getClass().toString().replace("class ", ""));
			
			if(mBatInfoReceiver!=null) {
				try {
					// Exceptions are swallowed so that super.onDestroy is still called.
					unregisterReceiver(mBatInfoReceiver);
				} catch (Exception e) {
				}
	        }
		    super.onDestroy();
		}
}
