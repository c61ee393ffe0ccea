package com.garravio.brinotra.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.SystemInfoUtil;

/**
 * Adds sharing to BaseActivity. snsUtil is created in onCreate, so sharing before that fails.
 */
public abstract class SNSActivityV2 extends BaseActivity {
	private SNSUtil snsUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		snsUtil = new SNSUtil();
		// Must come after super.onCreate so the base class registration and reporting happen
		// first.
		snsUtil.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Closes the keyboard, which may still be open after returning from a share target, before
		// resuming.
		SystemInfoUtil.closeBoard(this);
		super.onResume();
	}

	/**
	 * 
	 * 
	 * @param shareStr
	 *            QQ空间分享详情和微信分享详情
	 * @param weixinStr
	 *            朋友圈分享内容
	 * @param weixinUrl
	 *            朋友圈分享Url
	 * @param QQUrl
	 *            QQ空间分享Url
	 * 
	 * @param resourceId
	 *            会员id
	 * @param resourceName
	 *            会员名
	 * @param actionS
	 *            进入微信和朋友圈的途径
	 */
	public void share(String shareStr, String weixinStr, String weixinUrl,String QQUrl, int shareType, String resourceId, String resourceName,UserActions.UserActionEnum actionS) {			
		// The arguments are passed in shareDialog's own positional order, with "" in the fifth and
		// sixth places where no image or title is given.
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl, "", "", null, shareType, resourceId,resourceName);
	}

	/**
	 * 
	 * 
	 * @param shareStr QQ空间分享详情和微信分享详情
	 * @param weixinStr 朋友圈分享内容
	 * @param weixinUrl 朋友圈分享Url
	 * @param QQUrl QQ空间分享Url
	 * @param imgUrl 分享图片的地址
	 * @param title  微信、QQ空间、朋友圈 分享标题
	 * @param resourceId 会员id
	 * @param resourceName 会员名
	 * @param actionS 进入微信和朋友圈的途径
	 */
	public void share(String shareStr, String weixinStr, String weixinUrl,String QQUrl, int shareType, String resourceId, String resourceName,UserActions.UserActionEnum actionS, String imgUrl,String title) {			
		// imgUrl and title go in the fifth and sixth positions, the same slots that hold "" in the
		// shorter overload.
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl, imgUrl, title, null, shareType, resourceId,resourceName);
	}
	
	public void share(String shareStr, String weixinStr, String weixinUrl,String QQUrl, DialogInterface.OnDismissListener dismissListener, int shareType, String resourceId, String resourceName, UserActions.UserActionEnum actionS) {	
		// Like the first overload, but forwards the dismiss listener.
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl, "", "", dismissListener, shareType, resourceId,resourceName);
	}
	
	/**
	 * 
	 * 
	 * @param shareStr QQ空间分享详情和微信分享详情
	 * @param weixinStr 朋友圈分享内容
	 * @param weixinUrl 朋友圈分享Url
	 * @param QQUrl QQ空间分享Url
	 * @param imgUrl 分享图片的地址
	 * @param title  微信、QQ空间、朋友圈 分享标题
	 * @param resourceId 会员id
	 * @param resourceName 会员名
	 * @param actionS 进入微信和朋友圈的途径
	 */
	public void share(String shareStr, String weixinStr, String weixinUrl,String QQUrl, DialogInterface.OnDismissListener dismissListener, int shareType, String resourceId, String resourceName, UserActions.UserActionEnum actionS, String imgUrl,String title) {	
		// Forwards the image URL, title and dismiss listener all together.
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl, imgUrl, title, dismissListener, shareType, resourceId,resourceName);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK callbacks arrive here, so snsUtil must already exist from onCreate.
		snsUtil.activityResult(requestCode, resultCode, data);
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
