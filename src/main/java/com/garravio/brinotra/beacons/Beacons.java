/*
 * Turns beacon detections into prompts or status-bar notifications about shop activities.
 * runBeacons reads the stored mall config and may start an indoor-location loop and a Bluetooth
 * scan loop, and both report to one shared listener. An indoor fix (type 1) is sent to
 * requestLocPushMsg with its coordinates and floor id. A Bluetooth hit is first resolved to a shop
 * sid by getShop, which then calls requestBTPushMsg. Either push request, on a response whose "m"
 * is 1, passes the raw JSON to createPromptMessage, which broadcasts it while the app is in the
 * foreground and posts a notification otherwise; tapping that notification reaches a receiver
 * registered on the stored context, which opens the main activity with the payload.
 */
package com.garravio.brinotra.beacons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.bledetector.IBeacon;
import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Beacons {
	/**
	 * Shared instance; getInstance builds it on the first call with the context passed then, and
	 * the contexts passed on later calls are ignored.
	 */
	private static Beacons beacons;
	public static final String BROADCAST_BEACONS_PUSH_APP_ON = "com.garravio.brinotra.beacon.push.app.on";
	public static final String BROADCAST_BEACONS_PUSH_APP_OFF = "com.garravio.brinotra.beacon.push.app.off";
	public static final String BROADCAST_APP_EXIT = "com.garravio.brinotra.beacon.push.app.exit";
	private IndoorBeacons indoorBeacons;
	private BluetoothBeacons bluetoothBeacons;

	public static Beacons getInstance(Context context) {
		if (beacons == null)
			beacons = new Beacons(context);
		return beacons;
	}

	/**
	 * The stored context is used for the config database, network requests, toasts, receiver
	 * registration and the notification service.
	 */
	public Beacons(Context context) {
		this.context = context;
		if (IndoorBeacons.isToast) {
			System.out.println("启动启动启动启动启动启动启动启动");
		}

	}

	public void runBeacons() {
		MallConfig mo = new MallConfigDB(context).getMallConfig();
		// Nothing starts when the config is missing or beacons are disabled. Indoor location and
		// Bluetooth scanning are each gated by their own flag.
		// Loops from an earlier run are stopped, so a new config does not leave them running.
		if (indoorBeacons != null)
			indoorBeacons.stopBeacons();
		if (bluetoothBeacons != null)
			bluetoothBeacons.stopBeacons();
		if (mo != null && mo.isUseBeacons()) {
			indoorBeacons = new IndoorBeacons(context);
			if (mo.getIndoorLocation())
				indoorBeacons.runBeacons(listener);
			// The Bluetooth loop object is created whenever beacons are enabled, even if its scan
			// is not started below, so the next runBeacons call has something to stop.
			bluetoothBeacons = new BluetoothBeacons(context);
			Common.whetherOrNotOpenBt();
			Common.isBtOpen();
			// Besides the config flag, the scan needs both Common checks to return true at this
			// moment; if either is false, no Bluetooth loop runs until runBeacons is called again.
			if (mo.isBluetooth() && Common.whetherOrNotOpenBt()
					&& Common.isBtOpen())
				bluetoothBeacons.runBeacons(listener);
		}
	}

	/**
	 * One callback serves both loops and picks the request by beaconsType. For type 1 only pt and
	 * fid are used; for any other type only beacon is used, and the Bluetooth loop always sends
	 * type 2 with a null point and floor -1.
	 */
	OnBeaconsListener listener = new OnBeaconsListener() {
		@Override
		public void onDataDetected(int beaconsType, PointF pt, int fid,
				IBeacon beacon) {
			// 1 为室内定位，其余为蓝牙信标
			if (beaconsType == 1) {
				// An empty sid is passed here; requestLocPushMsg sends it only when pt is null.
				requestLocPushMsg(pt, fid, "");
			} else {
				getShop(beacon);
			}
		}
	};

	/**
	 * 请求商家sid
	 * 
	 * @param beacon
	 */
	private void getShop(IBeacon beacon) {
		String mac = beacon.getBluetoothAddress();
		String uuid = beacon.getProximityUuid();
		Map<String, String> params = new HashMap<String, String>();
		// Both values are sent in upper case, so a detected address "aa:bb:cc:dd:ee:ff" goes out
		// as "AA:BB:CC:DD:EE:FF".
		uuid = uuid.toUpperCase();
		mac = mac.toUpperCase();
		params.put("mac", mac);
		params.put("uuid", uuid);
		WebAPI.getInstance(context).requestPost(
				Constant.GET_SHOP_ACTIVITY_ID, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Common.println("tracer-getShopActivityId-result: "
								+ result);
						try {
							JSONObject json = new JSONObject(result);
							// The default of -1 makes a missing "m" count as failure; only m == 1
							// leads to the push request, and any other value or a parse error ends
							// here with only a log line.
							if (json.optInt("m", -1) == 1) {
								String sid = json.optString("sid");
								requestBTPushMsg(sid);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						Common.println("tracer-getShopActivityId-error");
						err.printStackTrace();
					}
				});
	}

	/**
	 * 请求蓝牙信标推送消息
	 * 
	 * @param sid
	 */
	private void requestBTPushMsg(String sid) {
		Map<String, String> map = new HashMap<String, String>();
		// The single sid is sent under the key "sids".
		map.put("sids", sid);
		WebAPI.getInstance(context).requestPost(Constant.GET_SHOP_ACTIVITY,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("arg0:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optInt gives 0 when "m" is absent, so such a response is handled
							// like a failure.
							int m = jsonObject.optInt("m");
							// The isToast branches only show diagnostic toasts and do not change
							// which path is taken.
							if (IndoorBeacons.isToast) {
								Toast.makeText(context, "返回参数:"
										+ jsonObject.toString(),
										Toast.LENGTH_LONG).show();
							}
							if (m == 1) {
								if (IndoorBeacons.isToast) {
									if (!jsonObject.isNull("msg")
											&& !TextUtils.isEmpty(jsonObject
													.optString("msg"))) {
										Toast.makeText(context,
												jsonObject.optString("msg"),
												Toast.LENGTH_LONG).show();
									}
								}
								if (IndoorBeacons.isToast) {
									Toast.makeText(
											context,
											jsonObject
													.optJSONObject("shopDistanceDict")
													+ "",
											Toast.LENGTH_LONG).show();
								}
								// The whole response string is passed on, not the parsed object;
								// createBeaconNotification parses it again.
								createPromptMessage(response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Common.println(error.getMessage() + "");
							if (error.networkResponse != null)
								Common.println(error.networkResponse.statusCode
										+ "");
						}
					}
				});
	}

	/**
	 * 单次请求获取活动方法
	 * 
	 * @param pt
	 * @param fid
	 * @param sid
	 */
	private void requestLocPushMsg(PointF pt, int fid, String sid) {
		Map<String, String> map = new HashMap<String, String>();
		// With a point, the request is keyed by position and floor, e.g. pt (12.5, 3.0) with fid 2
		// sends x="12.5", y="3.0", fid="2"; without one, only sid is sent.
		if (pt != null) {
			map.put("x", pt.x + "");
			map.put("y", pt.y + "");
			map.put("fid", fid + "");
		} else {
			map.put("sid", sid);
		}
		WebAPI.getInstance(context).requestPost(
				Constant.GET_ACTIVITY_BY_INNER_LOC, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println("arg0:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = jsonObject.optInt("m");
							if (m == 1) {
								if (IndoorBeacons.isToast) {
									Toast.makeText(context,
											"返回参数M:" + jsonObject.optInt("m"),
											Toast.LENGTH_LONG).show();
								}
								if (IndoorBeacons.isToast) {
									if (!jsonObject.isNull("msg")
											&& !TextUtils.isEmpty(jsonObject
													.optString("msg"))) {
										Toast.makeText(context,
												jsonObject.optString("msg"),
												Toast.LENGTH_LONG).show();
									}
								}
								if (IndoorBeacons.isToast) {
									Toast.makeText(
											context,
											jsonObject
													.optJSONObject("shopDistanceDict")
													+ "",
											Toast.LENGTH_LONG).show();
								}
								createPromptMessage(response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Common.println(error.getMessage() + "");
							if (error.networkResponse != null)
								Common.println(error.networkResponse.statusCode
										+ "");
						}
					}
				});
	}

	private Context context = null;

	/**
	 * 弹出提示消息
	 * 
	 * @param data
	 */
	private void createPromptMessage(String data) {
		// 是否在前台
		boolean isAppOnForeground = Common.isAppOnForeground(context);
		// 如果在前台自动弹出对话框形式，如果在后台，创建通知
		Common.println("是否在前台：" + isAppOnForeground);
		// The foreground check is made when each response arrives, so the same data can become a
		// dialog broadcast or a notification depending on app state at that moment.
		if (isAppOnForeground) {// 在前台
			createDilog(data);
		} else {
			createBeaconNotification(data);
		}
	}

	/**
	 * No dialog is built here; the data is handed to Receiver.sendBeaconsBroadcastReceiver, which
	 * takes over from there.
	 */
	private void createDilog(String data) {
		Receiver receiver = new Receiver();
		receiver.sendBeaconsBroadcastReceiver(context, data);
	}

	/**
	 * This action string must match in both the receiver's filter and the notification's broadcast
	 * intent, or the click is never delivered.
	 */
	private String STATUS_BAR_COVER_CLICK_ACTION = "STATUS_BAR_COVER_CLICK_ACTION";

	/**
	 * Each receiver holds the payload of the notification it was registered for and reacts only to
	 * a click broadcast whose "data" extra is exactly that string.
	 */
	class BeaconsBroadcastReceiver extends BroadcastReceiver {

		private final String notificationData;

		BeaconsBroadcastReceiver(String notificationData) {
			this.notificationData = notificationData;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)) {
				String data = intent.getStringExtra("data");
				Common.println("data:" + data);
				// The bundle marks the start as beacon-driven and carries the payload, so the main
				// activity can tell this launch apart from a normal one.
				if (!TextUtils.isEmpty(data) && data.equals(notificationData)) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isBeacons", true);
					bundle.putString("data", data);
					bundle.putBoolean("startMainActivity", true);
					Common.startMainActivity(context, bundle);
				}
			}
		}

	}

	public void createBeaconNotification(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// The payload is taken from JSONObject.toString, and the same string is given to the
			// receiver and put in the intent extra, so the equality check in onReceive compares
			// like with like.
			String payload = jsonObject.toString();
			BeaconsBroadcastReceiver beacons = new BeaconsBroadcastReceiver(payload);
			IntentFilter filter = new IntentFilter();
			filter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
			// The receiver for the previous notification is unregistered before a new one is
			// registered, so at most one stays on the stored context.
			if (notificationReceiver != null) {
				context.unregisterReceiver(notificationReceiver);
				notificationReceiver = null;
			}
			// The new receiver stays registered on the stored context until the next notification
			// replaces it; a click does not unregister it here.
			context.registerReceiver(beacons, filter);
			notificationReceiver = beacons;

			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 创建通知对象 图标，滚动字幕，时间
			Notification notification = new Notification(R.drawable.icon, jsonObject.optString("title"),System.currentTimeMillis());
			// 指定通知
			Intent intent = new Intent();
			intent.setAction(STATUS_BAR_COVER_CLICK_ACTION);
			// Limiting the broadcast to this package keeps the click from reaching receivers of
			// other apps.
			intent.setPackage(context.getPackageName());
			intent.putExtra("data", payload);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
			// PendingIntent whose "data" extra is replaced by the newest payload.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(
					context.getApplicationContext(),
					jsonObject.optString("title"),
					jsonObject.optString("content"), pendingIntent);

			// 点击通知后自动清除
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 添加声音提示
			notification.defaults |= Notification.DEFAULT_SOUND;
			// Clearing all notifications and then posting with id 0 leaves at most one beacon
			// notification from this code on screen.
			manager.cancelAll();
			manager.notify(0, notification);
		} catch (Exception e) {
			// Any failure, including data that is not valid JSON, is only logged, and then no
			// notification is posted.
			e.printStackTrace();
		}
	}

	private NotificationManager manager;

	private BeaconsBroadcastReceiver notificationReceiver;

}
