/*
 * Connects the app to Umeng push and reports the device's push token to the server. init must run
 * before the rest, because it creates the PushAgent that the receiver and addConfig read.
 * registerUmentPushReceiver listens for "callback_receiver_action", and each such broadcast posts
 * work to handler that reads the registration id, stores it through UmengData and calls addConfig.
 * addConfig picks the stored or live token and posts it as JSON, with app, device and user
 * details, to Constant.ADD_UMENG_PUSH_CONFIG, only logging the reply. UnregisterUmengPushReceiver
 * removes the registration.
 */
package com.garravio.webcore.umengpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.garravio.webcore.data.UmengData;
import com.garravio.webcore.data.UserData;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.garravio.webcore.util.SystemInfoUtil;
import com.garravio.webcore.util.http.WebAPI;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushUtil {

    private CallbackReceiver callbackReceiver;  // 友盟的广播接收者
    private Context mContext;
    private PushAgent mPushAgent;
    /**
     * Created on the constructing thread, so work posted by the receiver runs on that thread's
     * looper.
     */
    public Handler handler = new Handler();

    public UmengPushUtil(Context context) {
        this.mContext = context;
    }

    public void init() {
        mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.onAppStart();
    }

    /**
     * Copies each of the five extra keys from body.extra into a Bundle, keeping only non-empty
     * values; when there is no extra object the bundle stays empty.
     */
    private void startActivity(JSONObject jsonObject) {
        JSONObject extra = jsonObject.optJSONObject("body").optJSONObject("extra");
        String mid;
        String DetailID;
        String url;
        String ActivityID;
        String DetailParamID;

        Bundle bundle = new Bundle();
        if (extra != null) {
            mid = extra.optString("mid");
            DetailID = extra.optString("DetailID");
            url = extra.optString("url");
            ActivityID = extra.optString("ActivityID");
            DetailParamID = extra.optString("DetailParamID");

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

    /**
     * 注册广播
     */
    public void registerUmentPushReceiver() {
        Common.println("注册广播:");
        // Registering ties the receiver to mContext, so UnregisterUmengPushReceiver must later be
        // called on this same instance to remove it.
        callbackReceiver = new CallbackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("callback_receiver_action");
        mContext.registerReceiver(callbackReceiver, filter);
    }

    /**
     * 取消广播
     */
    public void UnregisterUmengPushReceiver() {
        Common.println("取消广播:");
        mContext.unregisterReceiver(callbackReceiver);
    }

    /**
     * 上传友盟推送配置
     */
    public void addConfig() {
        String deviceToken = UmengData.getDeviceToken(mContext);
        String mDeviceToken;
        JSONObject jsonObject = new JSONObject();
        // The stored token wins unless it is empty or the literal string "null"; in that case the
        // live registration id from mPushAgent is used, so init must already have run.
        if (TextUtils.isEmpty(deviceToken) || "null".equals(deviceToken)) {
            mDeviceToken = mPushAgent.getRegistrationId();
        } else {
            mDeviceToken = deviceToken;
        }
        Common.println("上传推送配置deviceToken：" + mDeviceToken);

        try {
            // When no usable token exists nothing is sent; the same empty and "null" checks apply
            // to the chosen value.
            if (!TextUtils.isEmpty(mDeviceToken) && !"null".equals(mDeviceToken)) {
                jsonObject.put("DeviceToken", mDeviceToken);
                jsonObject.put("ProjectConfigId", String.valueOf(Common.getProjectConfigId(mContext)));
                jsonObject.put("UUId", SystemInfoUtil.getUniqueID(mContext));
                jsonObject.put("AppInfoId", Common.getAppInfoId(mContext));
                jsonObject.put("IMEI", SystemInfoUtil.getIMEI(mContext));
                // OSType is sent as the fixed string "1", and ProjectConfigId is converted to a
                // string as well.
                jsonObject.put("OSType", "1");
                jsonObject.put("MallID", Common.getMid(mContext));
                // The user token goes in a nested Header object, not at the top level.
                JSONObject jsonObject_header = new JSONObject();
                jsonObject_header.put("Token", UserData.getUserToken(mContext));
                jsonObject.put("Header", jsonObject_header);
            } else {
                return;
            }
        } catch (JSONException e) {
            // A JSON failure is only printed; the request below still goes out with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }

        Common.println("推送json == " + jsonObject);
        WebAPI webAPI = new WebAPI(mContext);
        // The server reply and any error are only logged; nothing is retried or stored.
        webAPI.requestPostJson(Constant.ADD_UMENG_PUSH_CONFIG, jsonObject, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Common.println("error:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Common.println("youmeng_str:" + response);
            }
        });
    }

    /**
     * 收到回调广播后保存设备标识并上传推送配置
     */
    class CallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Common.println("收到广播:" + intent.getAction());
            if (intent.getAction().equals("callback_receiver_action")) {
                // The work is posted to handler instead of running inline in onReceive, so it runs
                // later on handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String deviceToken = mPushAgent.getRegistrationId();
                        // Storing the fresh id first means addConfig reads it back from UmengData
                        // instead of falling back to mPushAgent.
                        UmengData.setDeviceToken(mContext, deviceToken); // 存入本地
                        addConfig();
                    }
                });
            }

        }
    }
}
