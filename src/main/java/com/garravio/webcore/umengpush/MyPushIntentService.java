/*
 * Umeng push intent service that adds only logging around UmengBaseIntentService: it logs on
 * creation and on each incoming message and leaves the handling to the base class. The nested
 * receiver turns a matching click broadcast into a launch of the main activity, passing the
 * broadcast's extras plus an isPush flag.
 */
package com.garravio.webcore.umengpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.webcore.util.Common;
import com.umeng.message.UmengBaseIntentService;

public class MyPushIntentService extends UmengBaseIntentService {
    /**
     * Compared with the broadcast action by exact equals, including the trailing underscore.
     */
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
    }

    class PushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Common.println("click:" + intent.getAction());
            Common.println("click:" + PUSH_STATUS_BAR_COVER_CLICK_ACTION);
            if (intent.getAction().equals(PUSH_STATUS_BAR_COVER_CLICK_ACTION)) {
                Bundle bundle = intent.getExtras();
                Common.println("bundle:" + bundle);
                // Without extras nothing is launched; otherwise isPush=true is added to the
                // received bundle before Common.startMainActivity.
                if (bundle != null) {
                    bundle.putBoolean("isPush", true);
                    Common.startMainActivity(context, bundle);
                }
            }
        }
    }
}
