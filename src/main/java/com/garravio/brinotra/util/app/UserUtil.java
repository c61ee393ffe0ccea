/*
 * Checks for a saved user token and, when none exists, opens a login screen for result with
 * request code 1000 and returns false so the caller stops. The context must be an Activity,
 * because both starters cast it to call startActivityForResult.
 */
package com.garravio.brinotra.util.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.CodeLoginActivity;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.user.LoginActivityV2;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @包名:com.garravio.brinotra.util.app
 * @类名:UserUtil
 */
public class UserUtil {

	// 账号密码登录
	private static void startPassLogin(Context context) {
		Intent intent = null;
		if (ReleaseConfig.isOldLogin(context)) {
			intent = new Intent(context, LoginActivity.class);
		} else {
			intent = new Intent(context, LoginActivityV2.class);
		}
		((Activity) context).startActivityForResult(intent, 1000);
	}

	// 验证码登录
	private static void startCodeLogin(Context context) {
		Intent intent = new Intent(context, CodeLoginActivity.class);
		((Activity) context).startActivityForResult(intent, 1000);
	}

	public static boolean isLogin(Context context) {
		String token = UserData.getUserToken(context);
		Common.println("userToken:" + token);
		if (token == null || "".equals(token)) {
			MallSettingDB msdb = new MallSettingDB(context);
			JSONObject result = msdb.getMallSetting();
			// With no stored mall setting, password login is the default.
			if (result == null) {
				startPassLogin(context);
			} else {
				JSONArray lt = result.optJSONArray("lt");
				// Only a one-element lt array picks the mode: 1 opens password login and 2 opens
				// code login; anything else, including a missing array or several entries, falls
				// back to password login.
				if (lt != null && lt.length() == 1) {
					if (lt.optInt(0) == 1) {
						UserUtil.startPassLogin(context);
					} else if (lt.optInt(0) == 2) {
						UserUtil.startCodeLogin(context);
					} else {
						// 默认 账号密码登录
						startPassLogin(context);
					}
				} else {
					// 默认 账号密码登录
					startPassLogin(context);
				}
			}
			return false;
		}
		return true;
	}
}
