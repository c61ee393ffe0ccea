/*
 * Relays a broadcast carrying the DELETE_URL_ACTION action to a listener, handing over its
 * "tagUrl" string extra. The listener must be set, and the intent must carry extras, before a
 * matching broadcast arrives, since both are used without null checks.
 */
package com.garravio.webcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.webcore.util.Common;

public class DeleteLoadedUrlReceiver extends BroadcastReceiver {
	public static String DELETE_URL_ACTION = "brinotra_delete_loaded_url";
	private DeleteUrlListener deleteUrlListener;

	public void setOnDeleteUrlListener(DeleteUrlListener deleteUrlListener) {
		this.deleteUrlListener = deleteUrlListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(DeleteLoadedUrlReceiver.DELETE_URL_ACTION)) {
			Bundle b = intent.getExtras();
			Common.println("DeleteLoadedUrlReceiver:action:" + intent.getAction() + ":b:" + b);

			// A missing "tagUrl" key yields null, which is passed on to the listener unchanged.
			String tagUrl = b.getString("tagUrl");
			deleteUrlListener.deleteUrl(tagUrl);
		} 
	}
	public interface DeleteUrlListener{
		void deleteUrl(String tagUrl);
	}
}
