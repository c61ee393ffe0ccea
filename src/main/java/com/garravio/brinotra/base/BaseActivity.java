/*
 * Base for plain activities: it reports navigation and app-start events through Common and passes
 * pause and resume to the Umeng and Baidu statistics agents. onCreate records a go-forward event
 * and registers a screen-off receiver. onStop stores whether the app is still in the foreground.
 * onRestart reads that flag together with the receiver's power-key flag and picks a go-back event,
 * an AppStart event or nothing. onDestroy removes the class name through Common and unregisters
 * the receiver.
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

public class BaseActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		upload();
		
		
		// Fully qualified class name: "class a.b.HomeActivity" becomes "a.b.HomeActivity". The
		// receiver matches it against the top activity.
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
			
			Common.uploadGoForward(this, getClass().toString().replace("class ", ""));
		  
	  }
	  
	  private boolean isOnForground = true;
	  private boolean isPowerClick = false;
	  private String activityStr = "";

	 @Override
	 protected void onRestart() {
		super.onRestart();
		
		// Neither branch runs when the app stayed in the foreground but the screen went off while
		// this activity was on top, so waking the device is not reported as navigation.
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
				Common.uploadGoBack(this, getClass().toString().replace("class ", ""));
			}
		}
		else if (!isOnForground) {
			 
		    isOnForground = true; 
		    Common.buryPrintln("AppStart");
			Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getClass().toString().replace("class ", ""));
		}
		 // Cleared on every path past the early return; that return only happens when the flag is
		 // already false.
		 isPowerClick = false;
		
	}

	 @Override
     protected void onStop() {
         super.onStop();
         // Read after super.onStop. False means the whole app left the foreground, which makes the
         // next onRestart report AppStart.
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
	            	// Each live activity registers its own receiver, and this test lets only the
	            	// one on top mark the screen-off.
	            	if(Common.getTopActivity(context).contains(activityStr))
	            	{
	            	  isPowerClick = true;
	                  Common.buryPrintln("电源键按下");
	            	}
	            }       
	        } 
	    };    

		@Override
		protected void onDestroy() {
			
			Common.checkAppGoBackToWeb(this);
			 
			Common.popUpClass(getClass().toString().replace("class ", ""));
			
			if(mBatInfoReceiver!=null) {
				// Exceptions from unregistering are swallowed so that super.onDestroy still runs.
				try {
					unregisterReceiver(mBatInfoReceiver);
				} catch (Exception e) {
				}
	        }
		    super.onDestroy();
		}
		
	    
	    
}
