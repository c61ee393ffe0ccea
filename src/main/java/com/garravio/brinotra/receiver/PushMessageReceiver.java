/*
 * Logs every broadcast it receives, and logs one more line when the action is the system
 * boot-completed broadcast.
 */
package com.garravio.brinotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.util.Common;

public class PushMessageReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Common.println("广播:"+intent);
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			Common.println("收到系统重启广播");
		}
	}

}
