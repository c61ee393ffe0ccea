/*
 * Turns connectivity-change broadcasts into a yes/no callback: onReceive looks up the active
 * network and reports true only when one exists and is available, otherwise false. The listener
 * must be set through setOnGetConnectState before a broadcast arrives, because it is called
 * without a null check.
 */
package com.garravio.webcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;

	private GetConnectState onGetConnectState;
	public void setOnGetConnectState(GetConnectState onGetConnectState) {
		this.onGetConnectState = onGetConnectState;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action admitted by the filter produces no callback.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = mConnectivityManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
				this.onGetConnectState.GetState(true);
			} else {
				this.onGetConnectState.GetState(false);
			}
		}
	}
	
	public interface GetConnectState{
		void GetState(boolean isConnect);
	}
}
