/*
 * Posts a status-bar notification for a pushed message and, when it is tapped, opens the screen
 * the message points to. creatNotification registers a receiver tied to the payload and then posts
 * a notification whose broadcast PendingIntent carries that same payload; releaseReceiver keeps at
 * most one receiver registered. On a matching click the receiver unregisters itself, marks the
 * message read by its "nid", maps the message type "t" to a target activity through getIntent,
 * starts it in a new task and clears the notifications.
 */
package com.garravio.brinotra.beacons;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconsUtil {

	public void creatNotification(Context context, JSONObject jsonObject) {
		String payload = jsonObject.toString();
		BeaconsBroadcastReceiver beacons = new BeaconsBroadcastReceiver(payload);
		IntentFilter filter = new IntentFilter();
		filter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
		// The old receiver is released before the new one is registered; receiverContext is kept
		// because unregistering has to go through the context that registered it.
		releaseReceiver();
		context.registerReceiver(beacons, filter);
		receiver = beacons;
		receiverContext = context;

		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建通知对象 图标，滚动字幕，时间
		Notification notification = new Notification(R.drawable.icon,
				jsonObject.optString("title"), System.currentTimeMillis());
		// 指定通知
		Intent intent = new Intent();
		intent.setAction(STATUS_BAR_COVER_CLICK_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("data", payload);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, and its extra is overwritten by the latest payload.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context.getApplicationContext(),
				jsonObject.optString("title"), jsonObject.optString("content"),
				pendingIntent);

		// 点击通知后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 添加声音提示
		notification.defaults |= Notification.DEFAULT_SOUND;
		// All notifications are cleared before posting with id 0, so a new message replaces the
		// previous one.
		manager.cancelAll();
		manager.notify(0, notification);
	}

	private NotificationManager manager;

	private BeaconsBroadcastReceiver receiver;

	private Context receiverContext;

	/**
	 * Does nothing when no receiver is registered; otherwise it clears both fields so the next
	 * call starts empty.
	 */
	private void releaseReceiver() {
		if (receiver != null) {
			receiverContext.unregisterReceiver(receiver);
			receiver = null;
			receiverContext = null;
		}
	}

	private String STATUS_BAR_COVER_CLICK_ACTION = "STATUS_BAR_COVER_CLICK_ACTION";

	class BeaconsBroadcastReceiver extends BroadcastReceiver {

		private final String notificationData;

		BeaconsBroadcastReceiver(String notificationData) {
			this.notificationData = notificationData;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)) {
				String data = intent.getStringExtra("data");
				if (!TextUtils.isEmpty(data) && data.equals(notificationData)) {
					// The receiver unregisters itself before navigating, so a single notification
					// is acted on at most once.
					releaseReceiver();
					try {
						JSONObject jsonObject = new JSONObject(data);
						Common.println("click:::::::::::::::::::::::::::::::::::::::::::"
								+ data
								+ ":getIntent(context,jsonObject):"
								+ getIntent(context, jsonObject));
						// For an unknown or missing "t" getIntent returns null, so nothing is
						// started and the message is not marked read.
						if (getIntent(context, jsonObject) != null) {
							redMessage(context, jsonObject);
							Intent targetIntent = getIntent(context, jsonObject);
							// NEW_TASK is needed because the activity is started from the
							// application context rather than from an activity.
							targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							BrinotraApplication.getInstance().getApplicationContext().startActivity(targetIntent);
							manager.cancelAll();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 改变消息状态
	 * 
	 * @param context
	 * @param jsonObject
	 */
	private void redMessage(Context context, JSONObject jsonObject) {
		// The completion callback ignores its result, so a failed read-mark does not stop the
		// navigation.
		MessageUtil messageUtil = new MessageUtil(context);
		messageUtil.redMessage(jsonObject.optString("nid"),
				new MessageUtil.IRedMessage() {

					@Override
					public void redMessageComplete(boolean isRedOk) {
					}
				});
	}

	/**
	 * Maps "t" to a target screen and "aid" to its id extra; e.g. {"t":3,"aid":42} gives a groupon
	 * details intent with gid 42. Any other "t", including an absent one read as 0, returns null,
	 * and a missing "aid" is sent as 0.
	 */
	public Intent getIntent(Context context, JSONObject jsonObject) {
		Intent intent = null;
		// t表示消息的类型 1表示活动,2表示优惠，3表示团购,90表示网页,8表示游戏,5表示商品促销
		int t = jsonObject.optInt("t");
		int aid = jsonObject.optInt("aid");
		String url = jsonObject.optString("url");
		switch (t) {
		case 1:
			// ReleaseConfig picks between the older and newer details screens; the same choice is
			// made for preferential and groupon types.
			if (ReleaseConfig.isOldActivity(context)) {
				intent = new Intent(context, ActivitiesDetailsActivityV3.class);
			} else {
				intent = new Intent(context, ActivitiesDetailsActivityV4.class);
			}
			intent.putExtra("pid", aid);
			break;
		case 2:
			if (ReleaseConfig.isOldPreferential(context)) {
				intent = new Intent(context, PreferentialDetailsActivityV2.class);
			} else {
				intent = new Intent(context, PreferentialDetailsActivityV3.class);
			}
			intent.putExtra("pid", aid);
			break;
		case 3:
			if (ReleaseConfig.isOldGroupon(context)) {
				intent = new Intent(context, DetailsActivity_v2.class);
			} else {
				intent = new Intent(context, GrouponDetailsActivity.class);
			}
			intent.putExtra("gid", aid);
			break;
		case 5:
			intent = new Intent(context, SaleDetailsActivityV2.class);
			intent.putExtra("pid", aid);
			break;
		case 8:
			// The game screen gets no extras; "aid" and "url" are not used.
			intent = new Intent(context, MallGameActivity.class);
			break;
		case 90:
			intent = new Intent(context, NewWebViewActivity.class);
			// For type 90 the context is cast to Activity to pass its class name, so the caller's
			// context must be an Activity in this case.
			intent.putExtra("preActivity", ((Activity)context).getLocalClassName());
			intent.putExtra("url", url);
			break;
		}
		return intent;
	}
}
