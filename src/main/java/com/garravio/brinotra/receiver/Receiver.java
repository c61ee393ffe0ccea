/*
 * Stateless helper for the app's own broadcasts. Send methods build an Intent for one of the
 * action constants and limit it to this package. Register methods attach a caller-owned receiver
 * to a filter for the matching action. Since nothing is stored, any instance works, but the caller
 * must keep its receiver and pass the same object and Context to the matching unregister method.
 * Unregister methods ignore null, and unregistering a receiver that is not registered makes the
 * platform throw IllegalArgumentException.
 */
package com.garravio.brinotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.garravio.brinotra.util.Common;

/**
 * 广播接收器
 */
public class Receiver {

	/**
	 * Action strings; a sender and a registered receiver only meet if both use the same constant.
	 */
	public final static String BRINOTRA_LOGIN = "com.brinotra.login";
	public final static String BRINOTRA_SIGN_OUT = "com.brinotra.login.out";
	
	public final static String WEIXIN_PAYMENT="com.brinotra.weixin.payment";
	public final static String BEACONS="com.brinotra.beacons";
	public final static String WEB_WEI_XIN_PAY = "com.brinotra.pay.web.weixinpay";
	/**切换广场**/
	public final static String BRINOTRA_CHANGE_MALL="com.brinotra.change.mall";

	/**
	 * 发送登录广播
	 * 
	 * @param context
	 */
	public void sendBroadcastReceiver(Context context) {
		Intent intent = new Intent(BRINOTRA_LOGIN);
		// Limiting the intent to this package keeps it from reaching receivers in other apps.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 注册广播
	 * 
	 * @param context
	 * @param mBroadcastReceiver
	 */
	public void registerBoradcastReceiver(Context context,
			BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BRINOTRA_LOGIN);
		// Listens only for BRINOTRA_LOGIN. Sign-out has its own filter, so a receiver that must
		// hear both needs both register calls.
		context.registerReceiver(mBroadcastReceiver, mFilter);
	}

	/**
	 * 解注册广播
	 * 
	 * @param context
	 */
	public void unRegisterBoradcastReceiver(Context context,
			BroadcastReceiver mBroadcastReceiver) {
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);			
		}
	}
	
	
	/** 发送退出广播
	 * @param context
	 */
    public void sendSignOutBroadcastReceiver(Context context) {
		Intent intent = new Intent(BRINOTRA_SIGN_OUT);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
    /**
	 * 注册广播
	 * 
	 * @param context
	 * @param mBroadcastReceiver 要注册的BroadcastReceiver
	 */
	public void registerSignOutBoradcastReceiver(Context context,
			BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BRINOTRA_SIGN_OUT);
		context.registerReceiver(mBroadcastReceiver, mFilter);
	}

	/**wifi注册
	 * @param context
	 * @param mBroadcastReceiver
	 */
	public void wifiRegisterBoradcastReceiver(Context context,
			BroadcastReceiver mBroadcastReceiver) {
		// One receiver gets connectivity changes, Wi-Fi on/off changes and Wi-Fi network state
		// changes, and must tell them apart by action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(mBroadcastReceiver, filter);
	}

	/**wifi解注册
	 * @param context
	 * @param mBroadcastReceiver
	 */
	public void unWifiRegisterBoradcastReceiver(Context context,
			BroadcastReceiver mBroadcastReceiver) {
		Common.println("unWifiRegisterBoradcastReceiver:"+mBroadcastReceiver);
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	/**
	 * 发送请求蓝牙广播
	 * 
	 * @param context
	 */
	public void sendBeaconsBroadcastReceiver(Context context,String data) {
		Intent intent = new Intent(BEACONS);
		// The extras carry the payload under data and set both isBeacons and startMainActivity to
		// true for the listening receiver to read.
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		bundle.putBoolean("isBeacons", true);
		bundle.putBoolean("startMainActivity", true);
		intent.putExtras(bundle);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	/**注册切换广场广播**/
	public void registerChangeMallBroadcastReceiver(Context context, BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BRINOTRA_CHANGE_MALL);
		context.registerReceiver(mBroadcastReceiver, mFilter);
	}
	/**发送切换广场广播**/
	public void sendChangeMallBroadcastReceiver(Context context) {
		Intent intent = new Intent(BRINOTRA_CHANGE_MALL);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**解注册退出的广播
	 * @param context
	 * @param mBroadcastReceiver
	 */
	public void unRegisterSignOutBoradcastReceiver(Context context,
												   BroadcastReceiver mBroadcastReceiver) {
		if(mBroadcastReceiver != null){
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	/**
	 * 注册广播
	 * 
	 * @param context
	 * @param mBroadcastReceiver 监听蓝牙反向Receiver
	 */
	public void registerBeaconsBoradcastReceiver(Context context,
                                                 BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BEACONS);
		context.registerReceiver(mBroadcastReceiver, mFilter);
	}
	/**
	 * 解注册广播
	 * 
	 * @param context 监听蓝牙反向Receiver
	 */
	public void unRegisterBeaconsBoradcastReceiver(Context context,
			BroadcastReceiver mBroadcastReceiver) {
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);			
		}
	}
}
