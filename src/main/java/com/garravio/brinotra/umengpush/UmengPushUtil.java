/*
 * Starts the push agent and keeps the server informed of this device's push token. init() starts
 * and enables the agent. registerUmentPushReceiver() listens for "callback_receiver_action"; when
 * that arrives, the handler reads the agent's registration ID, stores it through UmengData and
 * calls addConfig(), which posts the token. addConfig() falls back to the registrar's ID when no
 * token is stored, and sends nothing if neither source yields one. init() must run before that
 * broadcast arrives, because the callback reads mPushAgent.
 */
package com.garravio.brinotra.umengpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.data.UmengData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengPushUtil {

	private Context mContext;
	private CallbackReceiver callbackReceiver;
	/**
	 * Bound to the looper of the thread that constructs this object, so receiver work runs there.
	 */
	public Handler handler = new Handler();
	/**
	 * Assigned only by init() and null until then.
	 */
	private PushAgent mPushAgent;
	
	public UmengPushUtil(Context context) {
		mContext = context;
	}
	
	// 友盟推送信息
	public void init() {
		mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.onAppStart();
		mPushAgent.enable(BrinotraApplication.mRegisterCallback);
		
	}
	
	private void startActivity(JSONObject jsonObject) {
		JSONObject extra = jsonObject.optJSONObject("body").optJSONObject("extra");
		Bundle bundle = new Bundle();
		if (extra != null) {
			String mid = extra.optString("mid");
			String DetailID = extra.optString("DetailID");
			String url = extra.optString("url");
			String ActivityID = extra.optString("ActivityID");
			String DetailParamID = extra.optString("DetailParamID");
			
			if (!TextUtils.isEmpty(mid)) {
				bundle.putString("mid", mid);
			}
			
			if (!TextUtils.isEmpty(DetailID)) {
				bundle.putString("DetailID", DetailID);
			}
			if (!TextUtils.isEmpty(url)) {
				bundle.putString("url", url);
			}
			if (!TextUtils.isEmpty(ActivityID)) {
				bundle.putString("ActivityID", ActivityID);
			}
			if (!TextUtils.isEmpty(DetailParamID)) {
				bundle.putString("DetailParamID", DetailParamID);
			}
		}
		
	}
	
	//注册广播
	public void registerUmentPushReceiver(){
		
		Common.println("注册广播:");
		callbackReceiver = new CallbackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("callback_receiver_action");
		// Each call creates a new receiver and overwrites the field, so only the most recent one
		// can be unregistered.
		mContext.registerReceiver(callbackReceiver, filter);
		
	}
	
	//取消广播
	public void UnregisterUmengPushReceiver(){
		
		Common.println("取消广播:");
		// Must follow registerUmentPushReceiver(). Unregistering a receiver that is not registered
		// makes the platform throw IllegalArgumentException.
		mContext.unregisterReceiver(callbackReceiver);
		
	}
		
		
	public void addConfig() {
		String deviceToken = UmengData.getDeviceToken(mContext);
		Map<String, String> map = new HashMap<String, String>();
		// The string "null" counts as missing, just like an empty token, and triggers the
		// registrar fallback.
		if (TextUtils.isEmpty(deviceToken) || "null".equals(deviceToken)) {
			deviceToken = UmengRegistrar.getRegistrationId(mContext);
		}
		
		Common.println("上传推送配置deviceToken："+deviceToken);
		// If the fallback is also empty or "null", no request is made.
		if (TextUtils.isEmpty(deviceToken) || "null".equals(deviceToken)) {
			return ;
		}
		// The token is sent under the key "d". The reply and any error are only logged, and there
		// is no retry.
		map.put("d", deviceToken);
		WebAPI webAPI = new WebAPI(mContext);
		webAPI.requestPost(Constant.ADD_UMENG_PUSH_CONFIG, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("youmeng_str:"+response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:"+error.getMessage());
					}
				});
		
	}
	
	class CallbackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.println("收到广播:" + intent.getAction());
			if (intent.getAction().equals("callback_receiver_action")) {
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The token is stored before addConfig() runs, and addConfig() reads it
						// back from UmengData. The stored value therefore wins, and the registrar
						// fallback is not used.
						String deviceToken = mPushAgent.getRegistrationId();
						UmengData.setDeviceToken(mContext,deviceToken);
						addConfig();
					}
				});
			}
		}
	}

	
	
}
