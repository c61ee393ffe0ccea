/*
 * Relays a broadcast carrying the MESSAGE_READ action to a listener, handing over its "count"
 * extra as a string. The listener must be set, and the intent must carry extras, before a matching
 * broadcast arrives, since neither is null-checked.
 */
package com.garravio.webcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.webcore.util.Common;

public class MessageReadReceiver extends BroadcastReceiver {
	public static String MESSAGE_READ = "brinotra_message_read";
	
	private MessageReadListener meassageReadListener;

	public void setOnMessageReadListener(MessageReadListener meassageReadListener) {
		this.meassageReadListener = meassageReadListener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(MessageReadReceiver.MESSAGE_READ)) {
			Bundle b = intent.getExtras();
			Common.println("MessageReadReceiver:action:" + intent.getAction() + ":b:" + b);

			// Read with getString, so a count stored as an int extra comes back as null.
			String count = b.getString("count");
			meassageReadListener.meassageCount(count);
		} 
	}
	
	public interface MessageReadListener{
		void meassageCount(String count);
	}

}
