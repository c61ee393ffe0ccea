/*
 * Base for web-view screens: it tracks app-start and return-to-app events and provides share
 * dialogs through SNSUtil. onCreate registers a screen-off receiver and creates and initialises
 * the SNSUtil that every share overload and onActivityResult use. onStop and onRestart work as a
 * pair: onStop stores whether the app is still in the foreground, and onRestart uploads AppStart
 * when it was not. onDestroy takes the last visited URL from mUrlList, hands the list to
 * Common.deleteUrl and uploads a web-go-back-to-app event unless the previous activity is a web
 * view.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivityForWebView extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mBatInfoReceiver, filter);

		snsUtil = new SNSUtil();
		// Must run before any share call or onActivityResult, both of which use snsUtil.
		snsUtil.init(this);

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
	    
	    
	  /**
	   * Only read here: onDestroy takes its last element as the URL reported on exit and then
	   * hands the whole list to Common.deleteUrl.
	   */
	  protected ArrayList<String> mUrlList = new ArrayList<String>();
	  private boolean isOnForground = true;
	  private boolean isPowerClick = false;
	  
	  @Override
     protected void onStop() {
         super.onStop();
         // Read after super.onStop; false tells onRestart that the app went to the background.
         isOnForground = Common.isAppOnForeground(this); 
     }
	  
	 
	  /**
	   * Keeps its previous value, "" by default, when mUrlList is empty at destroy time.
	   */
	  protected String pmrkUrl = "";
	  
	  @Override
	protected void onRestart() {
		
		super.onRestart();
		// Unlike the other base classes, this restart only reports a return from background and
		// never uploads a go-back event.
		if (!isOnForground) {
			 isOnForground = true; 
		     Common.buryPrintln("AppStart");
			 Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getClass().toString().replace("class ", ""));
		}
	}
	  
	  
	  /**
	   * When empty, the return-to-app event is always uploaded. Otherwise it is uploaded only if
	   * the name does not contain "WebViewActivity".
	   */
	  protected String preActivityName = "";
	    
	    //监听锁屏广播
	 	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() 
	 	{ 
	        @Override 
	        public void onReceive(Context context, Intent intent) { 
	            String action = intent.getAction(); 
	            
	            if (Intent.ACTION_SCREEN_OFF.equals(action))// 锁屏 
	            {  
	            	// Set on every screen-off, with no top-activity check, and never cleared in
	            	// this class.
	            	isPowerClick = true;
	            }       
	        } 
	    };    
	    
	    
		@Override
		protected void onDestroy() {
			
			if(mBatInfoReceiver!=null) {
				try {
					// Exceptions from unregistering are swallowed so that cleanup and
					// super.onDestroy still run.
					unregisterReceiver(mBatInfoReceiver);
				} catch (Exception e) {
				}
	        }
			
			if(mUrlList.size() > 0)
		    {
		    	// With entries ["u1", "u2"], pmrkUrl becomes "u2". It is read before deleteUrl
		    	// receives the list.
		    	pmrkUrl = mUrlList.get(mUrlList.size() -1);
				Common.deleteUrl(mUrlList);	
		    }
			
			
			if(!TextUtils.isEmpty(preActivityName))
			{
				// Going back from one web view to another is not reported as a return to the app.
				if(!preActivityName.contains("WebViewActivity"))
				{
					Common.uploadWebGoBackToApp(this, pmrkUrl);	
				}
				
			}
			else
			{
			  Common.uploadWebGoBackToApp(this, pmrkUrl);				
			}

		    super.onDestroy();
		}
		
		
		
		/**
		 * Created in onCreate; the share methods and onActivityResult fail with a null pointer if
		 * they are called earlier.
		 */
		private SNSUtil snsUtil = null;
		
		/**
		 * 
		 * 
		 * @param title
		 *            微信、QQ空间、朋友圈 分享标题
		 * @param sr
		 *            微信、QQ空间、朋友圈 分享的内容
		 * @param wr
		 *            微信、朋友圈 分享的内容
		 * @param wu
		 *            微信、朋友圈 点击进入的地址
		 * @param au
		 *            QQ空间 点击进入的地址
		 * @param imgurl
		 *            分享图片的地址
		 * @param shareType
		 *            进入微信和朋友圈的途径
		 * @param resourceId
		 *            会员id
		 * @param resourceName
		 *            会员名称
		 * @param actionS
		 *            进入微信和朋友圈的途径
		 */
		public void share(String title, String sr, String wr, String wu,
				String au, String imgurl, int shareType, String resourceId,
				String resourceName, UserActions.UserActionEnum actionS) {
			// Passes a null dismiss listener; the SNSUtil overload without a listener is used.
			snsUtil.shareDialog(title, sr, wr, wu, au, imgurl, null, shareType,resourceId, resourceName);
		}

		/**
		 * 
		 * 
		 * @param title
		 *            微信、QQ空间、朋友圈 分享标题
		 * @param sr
		 *            微信、QQ空间、朋友圈 分享的内容
		 * @param wr
		 *            微信、朋友圈 分享的内容
		 * @param wu
		 *            微信、朋友圈 点击进入的地址
		 * @param au
		 *            QQ空间 点击进入的地址
		 * @param imgurl
		 *            分享图片的地址
		 * @param shareType
		 *            进入微信和朋友圈的途径
		 * @param resourceId
		 *            会员id
		 * @param resourceName
		 *            会员名称
		 * @param actionS
		 *            进入微信和朋友圈的途径
		 */
		public void share(String title, String sr, String wr, String wu,
				String au, String imgurl, int shareType, String resourceId,
				String resourceName, UserActions.UserActionEnum actionS,SNSUtil.IShareCompleteListener shareCompletelistener) {
			// The same as the overload above, but it uses the SNSUtil overload that takes a
			// share-complete listener.
			snsUtil.shareDialog(title, sr, wr, wu, au, imgurl, null, shareType,resourceId, resourceName, shareCompletelistener);
		}

		
		public void share(String shareStr, String weixinStr, String weixinUrl,String QQUrl, DialogInterface.OnDismissListener dismissListener, int shareType, String resourceId, String resourceName, UserActions.UserActionEnum actionS) {	
			// Fills the title and image address with "" and moves the remaining arguments one
			// place to the right.
			snsUtil.shareDialog("", shareStr, weixinStr, weixinUrl, QQUrl, "", dismissListener, shareType, resourceId,resourceName);
		}
		
		public void share(String title, String shareStr, String weixinStr, String weixinUrl,String QQUrl, String imgUrl, DialogInterface.OnDismissListener dismissListener,int shareType, String resourceId, String resourceName,
				UserActions.UserActionEnum actionS) {
			// The full form: every content argument and the dismiss listener go to shareDialog in
			// order.
			snsUtil.shareDialog(title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl, dismissListener, shareType, resourceId,resourceName);
		}
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Forwarded so that SNSUtil receives results from the sharing screens it started.
			snsUtil.activityResult(requestCode, resultCode, data);
		}
	    
}
