/*
 * Launches MainActivity, or brings it forward, for any broadcast it receives, copying the
 * broadcast's extras into the launch intent. It does not check the action, so every action its
 * filter admits leads to the same launch.
 */
package com.garravio.webcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.webcore.MainActivity;
import com.garravio.webcore.util.Common;

public class StartMainActivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		Common.println("StartMainActivityReceiver:action:" + intent.getAction() + ":b:" + b);
		Intent in = new Intent(context, MainActivity.class); // 要启动的Activity
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Activity 清除顶部
		// NEW_TASK is needed because a receiver's Context is not an Activity; addFlags ORs it onto
		// CLEAR_TOP, so both flags stay set.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtras(b);
		context.startActivity(in);
	}

}
