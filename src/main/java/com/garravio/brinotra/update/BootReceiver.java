/*
 * Responds to any broadcast it is registered for by starting UpdateAppService; the received intent
 * is ignored, so every delivered action has the same effect.
 */
package com.garravio.brinotra.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.util.Common;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startUpdateService(context);
    }

    private void startUpdateService(Context context) {
        Common.println("BootReceiver startUpdateService");
        Intent intent = new Intent(context, UpdateAppService.class);
        context.startService(intent);
    }
}
