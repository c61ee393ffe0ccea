/*
 * Holds the app's broadcast action names and helpers that send those broadcasts or register and
 * unregister receivers for them on a given Context. Senders build an Intent with only the action,
 * except the beacons sender, which adds a bundle of extras. Each register call builds a fresh
 * IntentFilter. All unregister helpers do the same thing, so any of them undoes any register call,
 * as long as the same Context and receiver are used.
 */
package com.garravio.webcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.garravio.webcore.util.Common;

public class Receiver {

	public static final String BRINOTRA_LOGIN = "com.brinotra.login";// 登录广播
	public static final String BRINOTRA_SIGN_OUT = "com.brinotra.login.out";// 登出广播
	public static final String BEACONS = "com.brinotra.beacons";// beacons广播
	public static final String WEB_WEI_XIN_PAY = "com.brinotra.pay.web.weixinpay";
	public static final String BRINOTRA_CHANGE_MALL = "com.brinotra.change.mall";// 切换商城
	public static final String WEIXIN_PAYMENT = "com.brinotra.weixin.payment";

	// 登录成功后
	public void sendLoginBroadcastReceiver(Context mContext) {
		Intent intent = new Intent(BRINOTRA_LOGIN);
		mContext.sendBroadcast(intent);
	}
	// 注册登录广播监听
	public void registerLoginBoradcastReceiver(Context mContext,BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BRINOTRA_LOGIN);// 登录的广播
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
	}

	// 销毁
	public void unRegisterBoradcastReceiver(Context mContext,BroadcastReceiver mBroadcastReceiver) {
		// The null check only lets callers pass a receiver that was never created; unregistering
		// one that was never registered still throws IllegalArgumentException.
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}

	// 发送退出成功广播
	public void sendSignOutBroadcastReceiver(Context mContext) {
		Intent intent = new Intent(BRINOTRA_SIGN_OUT);
		mContext.sendBroadcast(intent);
	}

	// 监听退出成功广播
	public void registerSignOutBoradcastReceiver(Context mContext,
			BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Receiver.BRINOTRA_SIGN_OUT);// 登出的广播
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
	}

	// 注册wifi
	public void wifiRegisterBoradcastReceiver(Context mContext,
			BroadcastReceiver mBroadcastReceiver) {
		IntentFilter filter = new IntentFilter();
		// A receiver registered here gets three different actions, so it must check the action
		// itself; ConnectionChangeReceiver, for example, acts only on CONNECTIVITY_ACTION.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mContext.registerReceiver(mBroadcastReceiver, filter);
	}

	// 销毁wifi监听
	public void unWifiRegisterBoradcastReceiver(Context mContext,BroadcastReceiver mBroadcastReceiver) {
		Common.println("unWifiRegisterBoradcastReceiver:" + mBroadcastReceiver);
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}

	// 发送beacons广播
	public void sendBeaconsBroadcastReceiver(Context mContext, String data) {
		Intent intent = new Intent(BEACONS);
		// Only the "data" value varies per call; "isBeacons" and "startMainActivity" are always
		// true.
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		bundle.putBoolean("isBeacons", true);
		bundle.putBoolean("startMainActivity", true);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	// 注册切换商城广播监听
	public void registerChangeMallBroadcastReceiver(Context mContext,
			BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Receiver.BRINOTRA_CHANGE_MALL);// 切换商城的广播
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
	}

	// 发送切换商城广播
	public void sendChangeMallBroadcastReceiver(Context mContext) {
		Intent intent = new Intent(BRINOTRA_CHANGE_MALL);
		mContext.sendBroadcast(intent);
	}

	// 销毁登出成功广播
	public void unRegisterSignOutBoradcastReceiver(Context mContext,BroadcastReceiver mBroadcastReceiver) {
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	/**
	 * Pairs with sendBeaconsBroadcastReceiver, which puts its extras in a bundle under the keys
	 * "data", "isBeacons" and "startMainActivity".
	 */
	public void registerBeaconsBoradcastReceiver(Context mContext,
			BroadcastReceiver mBroadcastReceiver) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BEACONS);
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
	}
	
	// 销毁beacons广播
	public void unRegisterBeaconsBoradcastReceiver(Context mContext,BroadcastReceiver mBroadcastReceiver) {
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}
}
