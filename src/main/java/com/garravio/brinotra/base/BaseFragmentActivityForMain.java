/*
 * Base for the main fragment host. It forwards pause and resume to the statistics agents, and on
 * restart it reports either a go-back event named by fragmentName or an AppStart event. onCreate
 * registers a screen-off receiver whose flag, together with the foreground state stored in onStop,
 * decides what onRestart uploads. Unlike the other bases, onCreate never calls upload, and
 * super.onRestart runs after the tracking logic. onDestroy removes the class name through Common
 * and unregisters the receiver.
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

public class BaseFragmentActivityForMain extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The fully qualified name, "a.b.MainActivity" from "class a.b.MainActivity", used only by
		// the receiver's top-activity match.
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
	    	// Debug trace through Common; the numbers in the trace strings tell the steps apart in
	    	// the log.
	    	Common.buryPrintln("onResume(1)");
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
	  /**
	   * The go-back event in onRestart uses this name instead of the class name. It stays ""
	   * unless subclass code assigns it.
	   */
	  protected String fragmentName = "";

	 @Override
	 protected void onRestart() {
		
		Common.buryPrintln("onRestart(1)"); 
		 
		// When the screen went off with this activity on top and the app stayed in the foreground,
		// neither branch uploads anything.
		if (isOnForground && !isPowerClick) {
			Common.buryPrintln("onRestart(2)"); 
			int length = Common.getPreActivityList().size();
			
			// This return happens before isPowerClick is reset.
			if(length < 1)
			{
				// Called on this path because the shared call at the end is skipped by the return.
				super.onRestart();
				return;
			}
			
			String src = Common.getPreActivityList().get(length-1);
			
			Common.buryPrintln("onRestart(3)"); 
			
			// The last entry is compared as in the other bases, but with the test inverted:
			// web-like entries only log, and bare names upload go-back.
			if(src.contains("http://") || src.contains("/") || src.contains(".com"))
			{
				Common.buryPrintln("onRestart(4)"); 
			}
			else
			{
				Common.buryPrintln("onRestart()");			    
				Common.uploadGoBack(this, fragmentName);
			}

		}
		else if (!isOnForground) {
		    isOnForground = true; 
		    Common.buryPrintln("AppStart");
			Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getClass().toString().replace("class ", ""));
		}
		 isPowerClick = false;
		 
		// Every path through the method calls super.onRestart exactly once.
		super.onRestart();
		
	}

	 @Override
     protected void onStop() {
         super.onStop();
         // Read after super.onStop; false marks a trip to the background for onRestart.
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
	            	// Only the instance on top sets the flag, because each live activity receives
	            	// the broadcast.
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
					// An exception from unregistering is ignored so that super.onDestroy runs.
					unregisterReceiver(mBatInfoReceiver);
				} catch (Exception e) {
				}
	        }
		    super.onDestroy();
		}
		
	    
	    
}
