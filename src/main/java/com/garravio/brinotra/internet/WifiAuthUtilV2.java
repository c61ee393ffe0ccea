/*
 * Decides whether the device is on the venue Wi-Fi and, if it is, posts the device IMEI and Wi-Fi
 * IP to a portal endpoint, reporting the outcome through IShowAuthViewListener. getSSID is the
 * entry point: it takes the expected network name from preferences, or the static default, and
 * authenticates at once when the current network name contains it. Otherwise it asks the server
 * for the name, stores it and re-checks through checkSSID. SSID is static, so every instance
 * shares it and both the preference read and the server reply overwrite it. All requests run
 * asynchronously through WebAPI, and listener must be set by getSSID before any callback fires.
 */
package com.garravio.brinotra.internet;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.data.SharedPreferencesData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiAuthUtilV2 {
	private Context context;
	public static final int WIFI_AUTH_SUCDESS = 1048;
	public static String SSID = "plazawifi";
	public static String TAG = "上网认证";
	private IShowAuthViewListener listener;
	/**
	 * When true, getSSID skips the stored name and the server lookup and goes straight to
	 * checkSSID with whatever SSID already holds.
	 */
	public static boolean isTest = false;

	public WifiAuthUtilV2(Context context) {
		this.context = context;

	}

	/**
	 * Caches a non-empty stored "ssid" preference in the static field; an empty or absent
	 * preference leaves the current value in place.
	 */
	public static String getLocalSSID(Context content) {

		String ssid = SharedPreferencesData.getInstance(content).getSharedPreferences("ssid");
		if (!TextUtils.isEmpty(ssid)) {
			SSID = ssid;
		}
		return SSID;
	}

	public void getSSID(IShowAuthViewListener listener) {
		this.listener = listener;

		if (isTest) {
			checkSSID();

		} else {
			SSID = getLocalSSID(context);

			// The match uses contains rather than equals, so a network name carrying quotes or
			// extra characters around the expected name still matches.
			if (SystemInfoUtil.getSSID(context).contains(SSID)) {
				JrjAuth(true);

			} else if (Common.isConnect(context)) {
				Map<String, String> map = new HashMap<String, String>();
				WebAPI.getInstance(context).requestPost(Constant.SSID, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject data = new JSONObject(response);
							int m = data.optInt("m");
							// Only m == 1 is accepted; any other value, bad JSON or a request
							// error leaves the listener uncalled.
							if (m == 1) {
								String ssid = data.optString("ssid");
								SSID = ssid;
								SharedPreferencesData.getInstance(context).setSharedPreferences("ssid", ssid);

								// Reaching authentication through checkSSID passes isAuto false,
								// so onAutoAuthSuccess is not sent on this path.
								checkSSID();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
			}
		}

	}

	private void checkSSID() {
		new WifiAuthUtilV2(context).saveLog(TAG + "服务端获取到的SSID:" + SSID + ":本地获取到的SSID:" + SystemInfoUtil.getSSID(context));
		if (SystemInfoUtil.getSSID(context).contains(SSID)) {
			JrjAuth(false);

		} else {
			new WifiAuthUtilV2(context).saveLog(TAG + "没连接星河广场的网络:");
			listener.onShowAuth(false, false, SSID);
		}
	}

	private void JrjAuth(final boolean isAuto) {
		new WifiAuthUtilV2(context).saveLog(TAG + "连接到了商场wifi:");
		Map<String, String> jrjauth = new HashMap<String, String>();
		jrjauth.put("userName", SystemInfoUtil.getIMEI(context));
		jrjauth.put("userIp", SystemInfoUtil.getLocalIpAddressByWifi(context));
		WebAPI.getInstance(context).requestPost(WifiAuthUtil.getPortalUrl("http://10.0.0.10:8081/BjjrjPort/BjjrjApp"), jrjauth, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("星河广场认证结果：" + response);
				try {
					JSONObject jrj = new JSONObject(response);
					// A reply without errorNumber is ignored and no listener method runs.
					if (jrj.has("errorNumber")) {
						int err = jrj.optInt("errorNumber");

						// errorNumber 1 means success: {"errorNumber":1} gives onShowAuth(false,
						// true, SSID), plus onAutoAuthSuccess when reached directly from getSSID;
						// {"errorNumber":3,"e_d":"msg"} gives onShowAuth(true, true, SSID) and a
						// toast of "msg".
						if (err == 1) {
							listener.onShowAuth(false, true, SSID);
							if (isAuto) {
								listener.onAutoAuthSuccess();
							}
						} else {
							listener.onShowAuth(true, true, SSID);
							if (jrj.has("e_d")) {
								String errStr = jrj.optString("e_d");
								Toast.makeText(context, errStr, Toast.LENGTH_SHORT).show();
							}

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A body that isn't JSON is handled the same way as a rejected authentication.
					listener.onShowAuth(true, true, SSID);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onShowAuth(true, true, SSID);
			}
		});

	}

	/**
	 * Sends the text as field "e" and ignores both the reply and any error.
	 */
	public void saveLog(String result) {
		Map<String, String> log = new HashMap<String, String>();
		log.put("e", result);
		WebAPI.getInstance(context).requestPost(WifiAuthUtil.getPortalUrl("http://openapi.shop-platform.example/app/LogSystemError"), log, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	public interface IShowAuthViewListener {
		void onShowAuth(boolean isShow, boolean isConnect, String ssid);

		void onAutoAuthSuccess();
	}

}
