/*
 * Posts one notification with the default sound that clears itself when tapped and opens
 * ShopDetailsActivityV5 with "sid" set to 1. Its title and texts come from string resources.
 */
package com.garravio.brinotra.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;

public class BeaconsUtil {

    private Context context;

    public BeaconsUtil(Context context) {
        this.context = context;
    }

    /**
     * 调用通知栏
     */
    @SuppressWarnings("deprecation")
    public void callNotification() {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;

        notification = new Notification(R.drawable.icon, context.getResources().getString(R.string.beaconsutil_notification), System.currentTimeMillis());

        Intent intent = new Intent(context, ShopDetailsActivityV5.class);
        // The shop id passed to the opened screen is fixed at 1.
        intent.putExtra("sid", 1);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context.getApplicationContext(), context.getResources().getString(R.string.beaconsutil_notification_title), context.getResources().getString(R.string.beaconsutil_notification_content), pendingIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The fixed id 0 means each call replaces the previous notification instead of adding
        // another.
        nm.notify(0, notification);

    }

}
