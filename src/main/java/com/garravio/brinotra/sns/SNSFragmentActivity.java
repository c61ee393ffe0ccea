package com.garravio.brinotra.sns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.SystemInfoUtil;

/**
 * 各个SNSFragmentActivity，必须继承本类
 * 
 * 
 */
public  abstract class SNSFragmentActivity extends FragmentActivity {
  
  //具备分享功能的分享枚举
  public static int SINA=1;//新浪
  /**
   * Tag values for shareSNS. Each value picks one target directly, without the choice dialog.
   */
  public static int TENCENT=2;//腾讯
  public static int WEIXIN=3;//微信
  public static int WEIXIN_CIRCLE=4;//微信朋友圈
  public static int QZONE=5;//空间
  public static int QQ=6; //QQ
  public static int RENREN=7;//人人网
  public static int DOUBAN=8;//豆瓣
  public static int EMAIL=9;//邮箱
  public static int SMS=10;//短信
  
 
  /**
   * Created in onCreate; every share entry point and onActivityResult depend on it being set
   * first.
   */
  private SNSUtil snsUtil=null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    snsUtil=new SNSUtil();
    snsUtil.init(this);
    // The soft keyboard starts hidden, and onResume closes it again on every return.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 默认隐藏软键盘
  }
  
  
 
 
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  
  @Override
  protected void onResume() {
    SystemInfoUtil.closeBoard(this);
    super.onResume();
  }
  
  
  
  /**
   * 分享
   * @param tag 调用以上的分享枚举
   * @param shareStr
   * @param weixinStr
   * @param weixinUrl
   * @param QQUrl
   * @param shareType 分享传播的类型 0、商铺 1、优惠
   * @param id 当前传入分享相关的ID
   * @param name 当前传入分享相关的Name
   */
  public void shareSNS(int tag,String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,int shareType, String id,String name,UserActions.UserActionEnum action){
    // Stores shareType, id, name and action first, so that share can use them for this target.
    snsUtil.setParameters(shareType, id, name, action);
    // Passes empty strings for the title and the image.
    snsUtil.share(tag, "", shareStr, weixinStr, weixinUrl, QQUrl, "");
  }
  
  /**
   * 分享
   * @param tag 调用枚举
   * @param title 分享显示title
   * @param shareStr 分享标题
   * @param weixinStr 分享内容
   * @param weixinUrl 微信跳转链接
   * @param QQUrl QQ跳转链接
   * @param imgStr 分享显示图片链接
   * @param shareType   分享传播的类型 0、商铺 1、优惠
   * @param id 当前传入分享相关的ID
   * @param name 当前传入分享相关的Name
   */
  public void shareSNS(int tag,String title,String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,String imgStr,int shareType, String id,String name,UserActions.UserActionEnum action){   
    snsUtil.setParameters(shareType, id, name, action);
    snsUtil.share(tag, title, shareStr, weixinStr, weixinUrl, QQUrl, imgStr);
  }
  
  /**
   * 
   * 建议使用shareSNS(int tag,String shareStr,String weixinStr,String weixinUrl,String QQUrl,int shareType, String id,String name,UserActionEnum action)
   * 分享
   * @param shareStr
   * @param weixinStr
   * @param weixinUrl
   * @param QQUrl
   * @param shareType 分享传播的类型 0、商铺 1、优惠
   * @param id 当前传入分享相关的ID
   * @param name 当前传入分享相关的Name
   */
  public void share(String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,int shareType, String id,String name,UserActions.UserActionEnum action){
    // Shows the target-choice dialog instead of sharing to one fixed target. The action argument
    // is not used.
    snsUtil.shareDialog("",shareStr, weixinStr,weixinUrl,QQUrl, "",null,shareType,id,name);
  }
  
  /**
   * 
   * 建议使用shareSNS(int tag,String title,String shareStr,String weixinStr,String weixinUrl,String QQUrl,String imgStr,int shareType, String id,String name,UserActionEnum action)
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
  
  
  /**
   * 建议使用shareSNS(int tag,String shareStr,String weixinStr,String weixinUrl,String QQUrl,int shareType, String id,String name,UserActionEnum action)
   * @param shareStr
   * @param weixinStr
   * @param weixinUrl
   * @param QQUrl
   * @param onDismissListener
   * @param shareType
   * @param id 
   */
  public void share(String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,DialogInterface.OnDismissListener onDismissListener,int shareType, String id,String name,UserActions.UserActionEnum action){
    // The dismiss listener is called when the share dialog closes. The action argument is not
    // used.
    snsUtil.shareDialog("",shareStr, weixinStr,weixinUrl,QQUrl, "",onDismissListener,shareType,id,name);
  }
  
  /**
   * 建议使用shareSNS(int tag,String title,String shareStr,String weixinStr,String weixinUrl,String QQUrl,String imgStr,int shareType, String id,String name,UserActionEnum action)
   * @param title
   * @param shareStr
   * @param weixinStr
   * @param weixinUrl
   * @param QQUrl
   * @param imgStr
   * @param onDismissListener
   * @param shareType
   * @param id
   */
  public void share(String title,String shareStr,String weixinStr,String weixinUrl,
      String QQUrl,String imgStr,DialogInterface.OnDismissListener onDismissListener,int shareType, String id,String name,UserActions.UserActionEnum action){
    snsUtil.shareDialog(title,shareStr, weixinStr,weixinUrl,QQUrl, imgStr,onDismissListener,shareType,id,name);
  }
  
  
  

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Subclasses overriding this must call super, or SNSUtil never receives the results of share
    // activities.
    super.onActivityResult(requestCode, resultCode, data);
    //回调
    snsUtil.activityResult(requestCode, resultCode, data);
  }
  
}
