package com.garravio.brinotra.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.SystemInfoUtil;

/**
 * Base activity that owns one SNSUtil per instance and forwards every share call and activity
 * result to it. The int constants are the tag values passed to shareSNS.
 */
public abstract class SNSFragmentActivityV2 extends FragmentActivity{
	public static int SINA=1,TENCENT=2,WEIXIN=3,WEIXIN_CIRCLE=4,QZONE=5,QQ=6,RENREN=7,DOUBAN=8,EMAIL=9,SMS=10;
	
	private SNSUtil snsUtil=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SNSUtil is created in onCreate, so calling any share method or delivering
		// onActivityResult before onCreate would hit a null snsUtil.
		snsUtil=new SNSUtil();
		snsUtil.init(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Closes the soft keyboard each time the activity comes back to the foreground, before the
		// framework's own resume work.
		SystemInfoUtil.closeBoard(this);
		super.onResume();
	}
	
	/**
	 * Shares straight to the target picked by tag, with no chooser dialog. Image URL and title are
	 * passed as empty strings.
	 */
	public void shareSNS(int tag,String shareStr,String weixinStr,String weixinUrl,String QQUrl,int shareType,String id,String name,UserActionEnum action){
		snsUtil.setParameters(shareType,id,name, action);
		snsUtil.share(tag, "",shareStr,weixinStr,weixinUrl,QQUrl,"");
	}
	/**
	 * 可自带网络图片和自定义的标题(qq有效)
	 * @param tag
	 * @param shareStr
	 * @param weixinStr
	 * @param weixinUrl
	 * @param QQUrl
	 * @param shareType
	 * @param id
	 * @param name
	 * @param action
	 * @param imgUrl
	 * @param title
	 */
	public void shareSNS(int tag,String shareStr,String weixinStr,String weixinUrl,String QQUrl,int shareType,String id,String name,UserActionEnum action,String imgUrl,String title){
		snsUtil.setParameters(shareType,id,name, action);
		snsUtil.share(tag, title,shareStr,weixinStr,weixinUrl,QQUrl,imgUrl);
	}
	
	/**
	 * Opens the share dialog with no image, no title and no dismiss listener. The action argument
	 * is accepted but never passed to shareDialog.
	 */
	public void share(String shareStr,String weixinStr,String weixinUrl,String QQUrl,int shareType,String id,String name,UserActionEnum action){
		snsUtil.shareDialog("",shareStr,weixinStr,weixinUrl,QQUrl,"", null,shareType,id,name);
	}
	
	/**
	 * 可自带网络图片和自定义的标题(qq有效)
	 * @param shareStr
	 * @param weixinStr
	 * @param weixinUrl
	 * @param QQUrl
	 * @param shareType
	 * @param id
	 * @param name
	 * @param action
	 * @param imgUrl
	 * @param title
	 */
	public void share(String shareStr,String weixinStr,String weixinUrl,String QQUrl,String imgUrl,String title,int shareType,String id,String name,UserActionEnum action){
		snsUtil.shareDialog(title,shareStr,weixinStr,weixinUrl,QQUrl,imgUrl, null,shareType,id,name);
	}
	
	public void share(String shareStr,String weixinStr,String weixinUrl,String QQUrl,DialogInterface.OnDismissListener dismissListener,int shareType,String id,String name,UserActionEnum action){
		
		snsUtil.shareDialog("",shareStr,weixinStr,weixinUrl,QQUrl,"",dismissListener,shareType,id,name);
	}
	
	/**
	 * 可自带网络图片和自定义的标题(qq有效)
	 * @param shareStr
	 * @param weixinStr
	 * @param weixinUrl
	 * @param QQUrl
	 * @param imgUrl
	 * @param title
	 * @param dismissListener
	 * @param shareType
	 * @param id
	 * @param name
	 * @param action
	 */
	public void share(String shareStr,String weixinStr,String weixinUrl,String QQUrl,String imgUrl,String title,DialogInterface.OnDismissListener dismissListener,int shareType,String id,String name,UserActionEnum action){
		
		snsUtil.shareDialog(title,shareStr,weixinStr,weixinUrl,QQUrl,imgUrl,dismissListener,shareType,id,name);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result so SNSUtil can finish callbacks from third-party share screens.
		// super runs first.
		snsUtil.activityResult(requestCode,resultCode,data);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
