/*
 * Registers a user with the server in three ways: plain registration, registration that also opens
 * a member card, and registration followed by binding a card from custom fields. Each public
 * method shows its own cancelable loading dialog, posts a form through WebAPI, and dismisses that
 * dialog on either response or error. When the result check returns 1, the credentials from the
 * "d" payload are stored in UserData and userLoginSuccess finishes the host activity. Stored mall
 * settings then decide whether the card info screen is opened.
 */
package com.garravio.brinotra.user.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.umengpush.UmengPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV3;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUtil {
	
	/**
	 * Host activity used for the requests, dialogs, resources and UserData storage, and the
	 * activity that userLoginSuccess finishes with result 1000.
	 */
	private Activity mActivity;
	/**
	 * Each request type keeps its own dialog, so each callback dismisses the dialog it showed;
	 * calling the same method again replaces that field.
	 */
	private LoadingDialog registerDialog,registerOpenCardDialog,bindDialog;
	
	public RegisterUtil(Activity mActivity){
		this.mActivity=mActivity;
	}
	
	
	/**
	 * 注册账号
	 */
	public void userRegister(final String phone,final String pass,String code) {
		// Tapping cancel only hides the dialog. The request keeps running and its callbacks still
		// store data and finish the activity.
		registerDialog=new LoadingDialog();
		registerDialog.progressDialogShowIsCancelable(mActivity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				registerDialog.progressDialogDismiss();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		// Empty inputs are left out of the form rather than sent as empty values. The password
		// goes out DES-encrypted under "dp".
		if (!TextUtils.isEmpty(pass)) {
			map.put("dp", Common.encryptDES(pass));
		}
		if (!TextUtils.isEmpty(phone)) {
			map.put("b", phone);
		}
		if(!TextUtils.isEmpty(code)){
			map.put("vcode", code);
		}
		WebAPI.getInstance(mActivity).requestPost(Constant.USER_REGISTER_V3, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("userRegister:" + response);
				registerDialog.progressDialogDismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only the result 1 counts as success; any other value stores nothing.
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						// getString throws if "u" or "t2" is missing, and the catch below then
						// skips all storage and the rest of the success path.
						jsonObject = jsonObject.optJSONObject("d");
						String u = jsonObject.getString("u");
						String t2 = jsonObject.getString("t2");
						UserData.setUserUID(mActivity, u);
						UserData.setUserToken(mActivity, t2);
						// The password is stored as typed, not in the encrypted form that was
						// sent.
						UserData.setUserPwd(mActivity, pass);
						UserData.setUserAccount(mActivity, phone);
						CheckParams mCheckParams=new CheckParams(mActivity);
						// The account is always the phone argument, but the phone field is set
						// only when the value passes isPhoneNumber.
						if(mCheckParams.isPhoneNumber(phone)){
							UserData.setUserPhone(mActivity, phone);
						}
						// The activity is finished here, before the mall setting check, so the
						// card info screen is started from an activity that is already finishing.
						userLoginSuccess();
						
						JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
						if (jo == null) {
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.register_util_configure_info_null), Toast.LENGTH_LONG).show();
						} else {
							// optInt returns 0 for absent keys, so the screen opens only when both
							// flags are present and equal 1.
							int iuc = jo.optInt("iuc");
							int roc = jo.optInt("roc");
							if (roc == 1 && iuc == 1) {
								Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
								mActivity.startActivity(intent);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				registerDialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * 注册并开卡
	 */
	public void userRegisterAndOpenCard(final String phone,final String pass,String data,String code) {
		registerOpenCardDialog=new LoadingDialog();
		registerOpenCardDialog.progressDialogShowIsCancelable(mActivity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				registerOpenCardDialog.progressDialogDismiss();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(pass)) {
			map.put("dp", Common.encryptDES(pass));
		}
		// Without custom card data, a minimal card setting is built from the phone, e.g. phone
		// "13800000000" gives mcSetting {"Mobile":"13800000000"}; explicit data always takes
		// precedence.
		if (!TextUtils.isEmpty(phone)&&TextUtils.isEmpty(data)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Mobile", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data = jsonObject.toString();
		}
	  if (!TextUtils.isEmpty(data)) {
		map.put("mcSetting", data);
	  }
	  if(!TextUtils.isEmpty(code)){
		   map.put("vcode", code);
	  }
		WebAPI.getInstance(mActivity).requestPost(Constant.USER_REGISTER_OPENCARD_V3, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("userRegister:" + response);
				registerOpenCardDialog.progressDialogDismiss();
				try {
					final JSONObject json = new JSONObject(response);
					// This is the listener form of the result check; handleData runs only when the
					// reported code is 1.
					CheckCallback.checkHttpResult(mActivity, json, new CheckCallback.IHttpResultListener() {
						@Override
						public void onHttpResultListener(int m) {

							if (m == 1) {
								JSONObject jsonObject = json.optJSONObject("d");
								handleData(phone, pass, jsonObject);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				registerOpenCardDialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * Same success path as userRegister, plus the bonus or ticket list from the nested "d" object.
	 * Unlike userRegister, the alert and mall setting check sit outside the try, so they run even
	 * if reading "u" or "t2" fails.
	 */
	private void handleData(String phone,String pass,JSONObject jsonObject) {
		try {
			String u = jsonObject.getString("u");
			String t2 = jsonObject.getString("t2");
			UserData.setUserUID(mActivity, u);
			UserData.setUserToken(mActivity, t2);
			UserData.setUserPwd(mActivity, pass);
			UserData.setUserAccount(mActivity, phone);
			LoginUtil mLoginUtil=new LoginUtil(mActivity);
			// Passes "d" inside the payload's "d"; optJSONObject yields null when it is absent.
			mLoginUtil.startBonusOrTicketsList(jsonObject.optJSONObject("d"));
			CheckParams mCheckParams=new CheckParams(mActivity);
			if(mCheckParams.isPhoneNumber(phone)){
				UserData.setUserPhone(mActivity, phone);
			}
			userLoginSuccess();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For this app type, an informational success alert is shown whose callback does nothing.
		if(XtjUtil.isXtjByAppType(mActivity)){
			new LoadingDialog().alertDialogCallback(mActivity,mActivity.getResources().getString(R.string.register_util_register_success),
					mActivity.getResources().getString(R.string.register_util_become_member), mActivity.getResources().getString(R.string.register_util_confirm), new LoadingDialog.CallbackListener() {
						
						@Override
						public void callback(int type) {
						}
					});
		}
		
		JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
		if (jo == null) {
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.register_util_configure_info_null), Toast.LENGTH_LONG).show();
		} else {
			int iuc = jo.optInt("iuc");
			int roc = jo.optInt("roc");
			if (roc == 1 && iuc == 1) {
				Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
				mActivity.startActivity(intent);
			}
		}
	}

	/**
	 * 手机号注册之后使用自定义字段绑定会员卡
	 */
	public void userRegisterBindVipCard(final String phone,final String pass,String data) {
		// Unlike the other two methods, nothing is checked for emptiness: "dp" and "mcSetting" are
		// always sent. The mcSetting value is the flat object that getData builds from the field
		// array.
		bindDialog=new LoadingDialog();
		bindDialog.progressDialogShowIsCancelable(mActivity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindDialog.progressDialogDismiss();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonObject = getData(data);
		map.put("dp",  Common.encryptDES(pass));
		map.put("mcSetting", jsonObject.toString());
		WebAPI.getInstance(mActivity).requestPost(Constant.USER_REGISTER_BIND_VIP_CARD_V3, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				bindDialog.progressDialogDismiss();
				try {
					final JSONObject json = new JSONObject(response);
					CheckCallback.checkHttpResult(mActivity, json, new CheckCallback.IHttpResultListener() {
						@Override
						public void onHttpResultListener(int m) {

							if (m == 1) {
								JSONObject jsonObject = json.optJSONObject("d");
								handleDataBind(phone, pass, jsonObject);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				bindDialog.progressDialogDismiss();
			}
		});
	}
	
	/**
	 * Mirrors handleData without the bonus list or the phone-number check, so the phone field is
	 * not written on this path.
	 */
	private void handleDataBind(String phone,String pass,JSONObject jsonObject) {
		try {
			String u = jsonObject.getString("u");
			String t2 = jsonObject.getString("t2");
			UserData.setUserUID(mActivity, u);
			UserData.setUserToken(mActivity, t2);
			UserData.setUserPwd(mActivity, pass);
			UserData.setUserAccount(mActivity, phone);
			userLoginSuccess();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(XtjUtil.isXtjByAppType(mActivity)){
			new LoadingDialog().alertDialogCallback(mActivity,mActivity.getResources().getString(R.string.register_util_register_success),
					mActivity.getResources().getString(R.string.register_util_become_member), mActivity.getResources().getString(R.string.register_util_confirm), new LoadingDialog.CallbackListener() {
						
						@Override
						public void callback(int type) {
						}
					});
		}
		
		JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
		if (jo == null) {
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.register_util_configure_info_null), Toast.LENGTH_LONG).show();
		} else {
			int iuc = jo.optInt("iuc");
			int roc = jo.optInt("roc");
			if (roc == 1 && iuc == 1) {
				Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
				mActivity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Flattens a JSON array of {"n":name,"v":value} entries into one object mapping each name to
	 * its value. For example, [{"n":"Name","v":"A"},{"n":"Sex","v":"1"}] becomes
	 * {"Name":"A","Sex":"1"}. A repeated name keeps the last value. If the text is not a JSON
	 * array, the exception is caught and an empty object is returned.
	 */
	private JSONObject getData(String data) {
		JSONArray itemJsonArray = new JSONArray();
		JSONObject itemJsonObject = new JSONObject();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				itemJsonObject.put(jsonObject.optString("n"), jsonObject.optString("v"));
				itemJsonArray.put(itemJsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemJsonObject;
	}
	
	/**
	 * Shared by all three success paths and called only after the UID, token, password and account
	 * are stored. It requests user info, sets up push configuration, sends the login broadcast,
	 * then returns result code 1000 to the caller and finishes the activity.
	 */
	private void userLoginSuccess(){
		WebAPI.getInstance(mActivity).getUserInfo();
		UmengPushUtil mUmengPushUtil=new UmengPushUtil(mActivity);
		mUmengPushUtil.addConfig();
		Receiver mLoginReceiver=new Receiver();
		mLoginReceiver.sendBroadcastReceiver(mActivity);
		mActivity.setResult(1000);
		mActivity.finish();
	}
}
