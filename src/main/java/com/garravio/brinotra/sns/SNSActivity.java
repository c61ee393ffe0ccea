/*
 * Base class for activities that offer sharing. onCreate creates an SNSUtil bound to this
 * activity, and every share overload forwards to snsUtil.shareDialog. Overloads that omit
 * arguments fill in an empty title and image, a null dismiss listener, and shareType -1 with id
 * "-1" and an empty name. onActivityResult passes each result on to snsUtil so it can finish share
 * callbacks.
 */
package com.garravio.brinotra.sns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.SystemInfoUtil;

/**
 * 各个SNSActivity，必须继承本类
 * 
 * 
 */
public  abstract class SNSActivity extends BaseActivity {
  
 
  /**
   * Null until onCreate runs, so calling share earlier throws NullPointerException.
   */
  private SNSUtil snsUtil=null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    snsUtil=new SNSUtil();
    snsUtil.init(this);
 
  }
  
  
 
 
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  
  @Override
  protected void onResume() {
    // The soft keyboard is closed before super.onResume runs.
    SystemInfoUtil.closeBoard(this);
    super.onResume();
  }
  
  
  
  
  /**
   * 分享
   * @param shareStr
   * @param weixinStr
   * @param weixinUrl
   * @param QQUrl
   * @param shareType 分享传播的类型 0、商铺 1、优惠
   * @param id 当前传入分享相关的ID
   */
  public void share(String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,int shareType, String id,String name,UserActions.UserActionEnum action){
    // Fills in an empty title and image and no dismiss listener.
    snsUtil.shareDialog("",shareStr, weixinStr,weixinUrl,QQUrl, "",null,shareType,id,name);
  }
  
  /**
   * 
   * @param title
   * @param shareStr
   * @param weixinStr
   * @param weixinUrl
   * @param QQUrl
   * @param imgStr
   * @param shareType 分享传播的类型 0、商铺 1、优惠
   * @param id 当前传入分享相关的ID
   */
  public void share(String title,String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,String imgStr,int shareType, String id,String name,UserActions.UserActionEnum action){
    snsUtil.shareDialog(title,shareStr, weixinStr,weixinUrl,QQUrl, imgStr,null,shareType,id,name);
  }
  
  public void share(String shareStr,String weixinStr,String weixinUrl,
      String QQUrl){
    // With no type or id given, the call passes -1, "-1" and an empty name.
    snsUtil.shareDialog("",shareStr, weixinStr,weixinUrl,QQUrl, "",null,-1,"-1","");
  }
  
  public void share(String title,String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,String imgStr){
    snsUtil.shareDialog(title,shareStr, weixinStr,weixinUrl,QQUrl, imgStr,null,-1,"-1","");
  }
  
  
  public void share(String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,DialogInterface.OnDismissListener onDismissListener,int shareType, String id,String name){
    snsUtil.shareDialog("",shareStr, weixinStr,weixinUrl,QQUrl, "",onDismissListener,shareType,id,name);
  }
  
  public void share(String title,String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,String imgStr,DialogInterface.OnDismissListener onDismissListener,int shareType, String id,String name){
    snsUtil.shareDialog(title,shareStr, weixinStr,weixinUrl,QQUrl, imgStr,onDismissListener,shareType,id,name);
  }
  

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super runs first; the result is then always forwarded to snsUtil, whatever the request code.
    super.onActivityResult(requestCode, resultCode, data);
    //回调
    snsUtil.activityResult(requestCode, resultCode, data);
  }
  
}
