/*
 * Base for support-library FragmentActivity screens, with the same tracking as the plain base
 * activity. onCreate uploads a go-forward event with the fully qualified class name and registers
 * a screen-off receiver. onStop stores whether the app is still in the foreground. onRestart uses
 * that flag and the power-key flag set by the receiver to choose between a go-back upload, an
 * AppStart upload and nothing. onDestroy removes the class name through Common and unregisters the
 * receiver.
 */
package com.garravio.brinotra.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		upload();
		
		// Turns "class a.b.TabsActivity" into "a.b.TabsActivity" for the receiver's top-activity
		// match.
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
		
		// Skipped when the screen went off while this activity was on top, so turning the screen
		// back on is not counted as navigation back.
		if (isOnForground && !isPowerClick) {
			
			int length = Common.getPreActivityList().size();
			
			if(length < 1)
			{
				// This only happens when isPowerClick is already false, so the early return leaves
				// nothing to reset.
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
		 isPowerClick = false;
		
	}

	 @Override
     protected void onStop() {
         super.onStop();
         // Evaluated after super.onStop; false makes the next onRestart report AppStart instead of
         // navigation.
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
	            	// Each live instance has its own receiver; this keeps the flag to the instance
	            	// that is currently on top.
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
				try {
					// Swallowed exceptions keep super.onDestroy reachable.
					unregisterReceiver(mBatInfoReceiver);
				} catch (Exception e) {
				}
	        }
		    super.onDestroy();
		}
		
	    
	    
}
