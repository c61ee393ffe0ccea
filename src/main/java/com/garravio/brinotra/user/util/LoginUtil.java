/*
 * Runs a login request for a host Activity. The three public entry points all call one private
 * method. It shows a cancelable progress dialog, builds POST parameters for either password or
 * verification-code login, and sends them through WebAPI. On success it stores the returned uid
 * and token and may open a password-reset screen and a reward web page. It then refreshes user
 * info and broadcasts, and finally either calls the optional listener or finishes the Activity
 * with LOGIN_OK. The dialog field is replaced on every login call and read by the callbacks.
 */
package com.garravio.brinotra.user.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.umengpush.UmengPushUtil;
import com.garravio.brinotra.user.LoginResetPasswordActivity;
import com.garravio.brinotra.user.wfj.LoginPhoneActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

	private Activity mActivity;
	private LoadingDialog dialog;
	private onLoginSuccessListener listener;
	/**
	 * Used both as the result code in setResult and as the request code when starting
	 * LoginPhoneActivity.
	 */
	public static final int LOGIN_OK = 1000;

	public LoginUtil(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * 登录 密码登录
	 * 
	 * @param user
	 *            账号
	 * @param pwd
	 *            密码
	 */
	public void loginByPwd(final String user, final String pwd) {
		login(user, pwd, "", null);
	}

	/**
	 * 登录 验证码登录
	 * 
	 * @param user
	 * @param code
	 */
	public void loginByCode(final String user, final String code) {
		login(user, "", code, null);
	}

	/**
	 * 软团购登录
	 * 
	 * @param user
	 * @param code
	 * @param listener
	 */
	public void loginForSoftGroupon(final String user, final String code,
			onLoginSuccessListener listener) {
		// This is the only entry point that passes a listener, so only this path sends "lp" and
		// skips finishing the Activity.
		login(user, "", code, listener);
	}

	private void login(final String user, final String pwd,
			final String verificationCode, final onLoginSuccessListener listener) {
		dialog = new LoadingDialog();
		// Cancelling the dialog dismisses it and finishes the host Activity, but the pending
		// request is not cancelled here.
		dialog.progressDialogShowIsCancelable(mActivity, mActivity
				.getResources().getString(R.string.login_util_logining),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						mActivity.finish();
					}
				});
		Map<String, String> map = new HashMap<String, String>();
		map.put("b", user);
		// If both a code and a password were non-empty, "lt" would end as "1" because the password
		// block runs second; the public entry points pass only one of them.
		if (!TextUtils.isEmpty(verificationCode)) {
			map.put("v", verificationCode);
			map.put("lt", "2");
		}
		if (!TextUtils.isEmpty(pwd)) {
			// The password is DES-encrypted through Common before it is sent as "dp".
			map.put("dp", Common.encryptDES(pwd));
			map.put("lt", "1");
		}
		if (listener != null) {
			map.put("lp", "1");
		}
		WebAPI.getInstance(mActivity).requestPost(Constant.USER_LOGIN_V3, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						dialog.progressDialogDismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							// Only results 1 and -99 are handled here; any other value leaves the
							// Activity open with the dialog already dismissed.
							if (m == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								// 登陆成功时返回，标识用户是否需要设置密码 1:需要 其它:不需要
								if (jsonObject.optInt("rp") == 1) {
									Intent intent = new Intent(mActivity,
											LoginResetPasswordActivity.class);
									intent.putExtra("phone", user);
									mActivity.startActivity(intent);
								}
								// This may start the reward web page before the Activity finishes
								// below.
								startBonusOrTicketsList(jsonObject);
								new UmengPushUtil(mActivity).addConfig();
								UserData.setUserUID(mActivity,
										jsonObject.optString("u"));
								UserData.setUserToken(mActivity,
										jsonObject.optString("t2"));
								// The uid and token are stored on every success, but the phone is
								// stored only when the account string passes the phone-number
								// check.
								if (new CheckParams(mActivity)
										.isPhoneNumber(user)) {
									UserData.setUserPhone(mActivity, user);
								}
								WebAPI.getInstance(mActivity).getUserInfo();
								new Receiver().sendBroadcastReceiver(mActivity);
								if(listener != null){
									listener.onLoginSuccess();
								}else{
									Intent intent = new Intent();
									// The caller gets LOGIN_OK as the result code, with
									// preActivity set to this Activity's local class name.
									intent.putExtra("preActivity", mActivity.getLocalClassName());
									mActivity.setResult(LOGIN_OK, intent);
									mActivity.finish();
								}
								
							} else if (m == -99) {
								Intent intent = new Intent(mActivity,
										LoginPhoneActivity.class);
								mActivity.startActivityForResult(intent, LOGIN_OK);
							}
						} catch (JSONException e) {
							// A parse failure is only logged, and the dialog was already dismissed
							// before parsing.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network errors only close the dialog; no message is shown and the
						// Activity stays open.
						dialog.progressDialogDismiss();
					}
				});
	}

	/**
	 * This opens the reward page only when gifts, coupons or a positive bonus are present. For
	 * example, sendbonus 5 with no gifts or coupons gives "...points=5.0&giftIds=&couponIds=".
	 */
	public void startBonusOrTicketsList(JSONObject jsonObject) {

		if (jsonObject == null) {
			return;
		}

		if (TextUtils.isEmpty(jsonObject.optString("sendgifts"))
				&& TextUtils.isEmpty(jsonObject.optString("sendcoupons"))
				&& !isSendbonus(jsonObject.optDouble("sendbonus"))) {
			return;
		}

		Intent intent = new Intent(mActivity, NewWebViewActivity.class);
		intent.putExtra("preActivity", mActivity.getClass().getName());
		intent.putExtra("isHome", true);
		String url = Constant.APP_LAPP_URL + "Standard/User/RewardView?"
				+ "points=" + jsonObject.optDouble("sendbonus") + "&"
				+ "giftIds=" + jsonObject.optString("sendgifts") + "&"
				+ "couponIds=" + jsonObject.optString("sendcoupons");
		Common.println("url == " + url);
		intent.putExtra("url", url);
		mActivity.startActivity(intent);
	}

	private boolean isSendbonus(Double bonus) {
		// optDouble returns NaN when "sendbonus" is missing, and NaN > 0 is false, so a missing
		// bonus counts as none.
		if (bonus > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 登录成功回调接口
	 */
	public interface onLoginSuccessListener {
		void onLoginSuccess();
	}
}
