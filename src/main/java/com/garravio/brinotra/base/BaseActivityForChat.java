/*
 * Base for chat screens, with the same event tracking as the plain base activity plus a
 * notification manager and a back handler. onCreate uploads a go-forward event, fetches the
 * notification service and registers a screen-off receiver. onStop records whether the app is
 * still in the foreground. onRestart combines that with the power-key flag set by the receiver to
 * upload a go-back event, an AppStart event or nothing. onDestroy removes the class name through
 * Common and unregisters the receiver before super.onDestroy.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseActivityForChat extends Activity{
	
	private static final int notifiId = 11;
	/**
	 * Set in onCreate, so it is null until then.
	 */
	protected NotificationManager notificationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		upload();
		
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		// getClass().toString() gives "class a.b.ChatActivity", and the replace leaves
		// "a.b.ChatActivity", the form the receiver compares against the top activity.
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
		
		// isPowerClick is true only after a screen-off while this activity was on top, so
		// restarting after unlocking skips both branches.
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
			 
		    // Reset here so that a second restart without an intervening background stop is
		    // handled as ordinary navigation.
		    isOnForground = true; 
		    Common.buryPrintln("AppStart");
			Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getClass().toString().replace("class ", ""));
		}
		 isPowerClick = false;
		
	}

	 @Override
     protected void onStop() {
         super.onStop();
         // Set after super.onStop; onRestart treats false as a return from the background.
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
	            	// Every activity on the stack gets the broadcast, and this test keeps the flag
	            	// to the one on top.
	            	if(Common.getTopActivity(context).contains(activityStr))
	            	{
	            	  isPowerClick = true;
	                  Common.buryPrintln("电源键按下");
	            	}
	            }       
	        } 
	    };    
	    
	 	
	 	
	 	/**
		 * 返回
		 * 
		 */
		public void back(View v) {
			finish();
		}


		@Override
		protected void onDestroy() {
			
			Common.checkAppGoBackToWeb(this);
			 
			Common.popUpClass(getClass().toString().replace("class ", ""));
			
			if(mBatInfoReceiver!=null) {
				try {
					// Any exception here is ignored so that super.onDestroy is still reached.
					unregisterReceiver(mBatInfoReceiver);
				} catch (Exception e) {
				}
	        }
		    super.onDestroy();
		}
		
	    
	    
}
