/*
 * Logs every broadcast it receives, and adds one more log line for the boot-completed action; it
 * does nothing else.
 */
package com.garravio.webcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garravio.webcore.util.Common;

public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Common.println("广播:"+intent);
		
		// 开机启动
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			Common.println("收到系统重启广播");
		}
		
		
	}
	

}
