// Stand-in for the Umeng push SDK (not served by any registry): handles an arriving message.
// handleMessage is where a message arrives (a test hands it one through
// PushAgent.getMessageHandler()): a "custom" message goes to dealWithCustomMessage, any other is
// shown as the notification that getNotification makes; a tap on it is the click handler's
// handleMessage (PushAgent.getNotificationClickHandler()).
// The default notification shows the message title and text with the app icon.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void handleMessage(Context context, UMessage msg) {
		if ("custom".equals(msg.display_type)) {
			dealWithCustomMessage(context, msg);
		} else {
			Notification notification = getNotification(context, msg);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(msg.msg_id.hashCode(), notification);
		}
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
				.setSmallIcon(getSmallIconId(context, msg)).setAutoCancel(true).build();
	}

	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}

	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
	}
}
