/*
 * On any broadcast, brings MainActivity forward: CLEAR_TOP finishes activities above an existing
 * MainActivity instance, NEW_TASK is required because a receiver's context is not an activity, and
 * any extras are copied onto the launch intent.
 */
package com.garravio.brinotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.util.Common;

public class StartMainActivityReceiver extends BroadcastReceiver {

	public StartMainActivityReceiver(){
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b=intent.getExtras();
		Common.println("StartMainActivityReceiver:action:"+intent.getAction()+":b:"+b);

		Intent in=new Intent(context,MainActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(b!=null){
			in.putExtras(b);
		}
		context.startActivity(in);
	}

}
