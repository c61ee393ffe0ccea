/*
 * Receives push messages as an intent service: each message body is read from the intent's "body"
 * extra, parsed as JSON into a UMessage, and its raw text and custom field are logged. The inner
 * broadcast receiver handles one click action. When that click intent carries extras, the receiver
 * adds isPush=true to them and passes them to Common.startMainActivity.
 */
package com.garravio.brinotra.umengpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.util.Common;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private String PUSH_STATUS_BAR_COVER_CLICK_ACTION = "PUSH_STATUS_BAR_COVER_CLICK_ACTION_";

	@Override
	public void onCreate() {
		super.onCreate();
		Common.println("服务启动成功 服务启动成功 服务启动成功 服务启动成功");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		Common.println("message=");
		try {
			// If the body fails to parse as JSON, the failure is caught below and only its stack
			// trace is printed.
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			Common.println("message="+message);
			Common.println("custom="+msg.custom);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class PushBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.println("click:" + intent.getAction());
			Common.println("click:" + PUSH_STATUS_BAR_COVER_CLICK_ACTION);
			
			// The match is exact, trailing underscore included, so any other action is ignored.
			if (intent.getAction().equals(PUSH_STATUS_BAR_COVER_CLICK_ACTION)) {
				Bundle bundle = intent.getExtras();
				Common.println("bundle:" + bundle);
				// A click intent with no extras launches nothing.
				if (bundle != null) {
					bundle.putBoolean("isPush", true);

					Common.startMainActivity(context, bundle);
				}
			}
		}
	}


}
