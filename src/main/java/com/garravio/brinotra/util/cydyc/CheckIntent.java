/*
 * Binds a device to a network portal by phone number, chaining POST requests through WebAPI
 * callbacks. location asks the server whether this device is online, and the returned msg code
 * decides the next step: probe a portal check address, ask for a phone number, or report an
 * existing binding. The phone number leads to a code request, and the entered code leads to the
 * bind request; a failed bind reopens the code dialog. The marketId, endUserMac, userurl and
 * userip from responses are saved in CydycData and read back by later steps. Each step appends its
 * request address, response or error to the optional TextView.
 */
package com.garravio.brinotra.util.cydyc;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.CydycData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIntent {
	/**
	 * Holds the dialog on screen so that its own callback can dismiss it; each dialog method
	 * replaces it with a new LoadingDialog.
	 */
	LoadingDialog dialog;
	private Context context;
	/**
	 * As initialised to false, interceptionUrl runs the regex extraction and an unbound device
	 * goes through getCheckIsInternetUrl; when true, the portal address is probed directly and
	 * interceptionUrl returns an empty string.
	 */
	private boolean isTest = false;
	/**
	 * Optional log output; every write checks it for null, so passing null runs the whole flow
	 * without on-screen text.
	 */
	TextView textView;

	public CheckIntent(Context context, TextView textView) {
		this.textView = textView;
		this.context = context;
	}

	/**
	 * Starts the flow; all later steps run asynchronously from request callbacks, so nothing about
	 * the outcome is known when this returns.
	 */
	public void location() {
		userIfOnLine();
	}

	/**
	 * 截取url字符串
	 * @param reslutUrl
	 * @return
	 */
	private String interceptionUrl(String reslutUrl) {
		// An empty result makes getCheckIsInternetUrl skip the follow-up request.
		String url = "";
		if (!isTest) {
			url = getUrl(reslutUrl);
			Common.println(url);
		} else {
			url = "";
		}

		return url;
	}

	/**
	 * 利用正则表达式截取url字符串
	 * @param reslutUrl
	 * @return
	 */
	public String getUrl(String reslutUrl) {
		String url = "";
		// 截取url字符串
		String patternUrl = "http://[\\w\\.\\-/:?=&]+";
		Pattern p = Pattern.compile(patternUrl);
		Matcher matcher = p.matcher(reslutUrl);
		if (matcher.find()) {
			url = matcher.group();
		}
		return url;

	}

	/**
	 * 请求判断手机是否在线
	 */
	private void userIfOnLine() {
		// A fixed market id and the device's Wi-Fi IP address identify this client to the online
		// query.
		Map<String, String> params = new HashMap<String, String>();
		params.put("marketId", "539020d8b97dee0e6c48b6ff");
		String IP = SystemInfoUtil.getLocalIpAddressByWifi(context);
		params.put("userip", IP);
		// The same host serves all four requests: online query, code request, bind and offline.
		String urls = "http://10.5.4.11:8888/ifOnline.html";
		
		if (textView != null)
		{
			// setText replaces the view's text, so this first write starts a fresh log; every
			// later write re-reads getText and appends to it.
			textView.setText(context.getResources().getString(R.string.check_intent_ip_address) + IP + "\n");
			textView.setText(textView.getText().toString() +context.getResources().getString(R.string.check_intent_response_interface) + urls + "\n");
		}
		
		WebAPI.getInstance(context).requestPost(urls, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (textView != null)
							textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_back_data)
								+ response + "\n");
						Common.println(":返回数据:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int msg = jsonObject.optInt("msg");
							// From here jsonObject is the nested result object, which the
							// optString calls and the errorInfo lookup read.
							jsonObject = jsonObject.optJSONObject("result");
							// Codes 1 and 3 carry the device details, which are saved before
							// branching so that the code and bind requests can send them later.
							if (msg == 1 || msg == 3) {
								String marketId = jsonObject.optString("marketId");
								String endUserMac = jsonObject.optString("endUserMac");
								String userurl = jsonObject.optString("userurl");
								String userip = jsonObject.optString("userip");
								CydycData.setMarketId(context, marketId);
								CydycData.setendUserMac(context, endUserMac);
								CydycData.setUserUrl(context, userurl);
								CydycData.setUserip(context, userip);
							}
							// 0未绑定，继续请求上网状态
							if (msg == 0) {
								// Code 0 means not yet bound: with isTest false the portal address
								// is fetched and the URL cut out of its body is probed; otherwise
								// the portal address itself is probed.
								if (isTest) {
									checkIsInternet(com.garravio.brinotra.internet.WifiAuthUtil.getPortalUrl("http://www.baidu.com?isAppClient=1"));
								} else {
									getCheckIsInternetUrl();
								}
							} else if (msg == 1) {
								// 弹手机号AlertDialog
								alertPhoneDialog();
							} else if (msg == 2) {
								// 查询失败
								if (textView != null)
									textView.setText(textView.getText().toString() + jsonObject.optString("errorInfo") + "\n");
							} else if (msg == 3) {
								// 已经绑定
								if (textView != null)
									textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_have_bind) + "\n");
							}
						} catch (JSONException e) {
							// A body that is not JSON ends the flow with only a stack trace;
							// nothing is appended to the log.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only appended to the log; the flow stops there with
						// no retry.
						if (textView != null)
							textView.setText(textView.getText().toString() +context.getResources().getString(R.string.check_intent_exception)+ error.getMessage() + "\n");

					}
				});
	}

	/**
	 * 获取校验上网用的URL
	 */
	private void getCheckIsInternetUrl() {
		Map<String, String> params = new HashMap<String, String>();
		String urls = com.garravio.brinotra.internet.WifiAuthUtil.getPortalUrl("http://www.baidu.com?isAppClient=1");
		if (textView != null)
			textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_response_address) + urls + "\n");

		WebAPI.getInstance(context).requestPost(urls, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String reslutUrl = interceptionUrl(response);
				if (textView != null) {
					textView.setText(textView.getText().toString() + context.getString(R.string.check_intent_back_data) + response + "\n");
					textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_intercept_address)+ reslutUrl + "\n");
				}
				Common.println("截取地址:" + reslutUrl);
				// With no URL found the chain ends here, leaving only the logged response and the
				// cut address.
				if (!TextUtils.isEmpty(reslutUrl)) {
					checkIsInternet(reslutUrl);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView != null) {
					textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_exception) + error.getMessage() + "\n");
				}
			}
		});
	}

	/**
	 * 用获取的url请求校验是否为上网APP
	 * @param urls
	 */
	private void checkIsInternet(String urls) {
		// This check sends an empty parameter map.
		Map<String, String> params = new HashMap<String, String>();
		if (textView != null)
			textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_response_address)+ urls + "\n");
		WebAPI.getInstance(context).requestPost(urls, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (textView != null)
					textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_back_data_mark)+ response + "\n");
				Common.println(":返回数据:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int msg = jsonObject.optInt("msg");
					jsonObject = jsonObject.optJSONObject("result");
					// The codes differ from the online query: 0 asks for the phone number, 1
					// reports an existing binding and 2 shows errorInfo. For all three the device
					// details in result are saved first, so a later bind can use them.
					if (msg == 0 || msg == 1 || msg == 2) {
						String marketId = jsonObject.optString("marketId");
						String endUserMac = jsonObject.optString("endUserMac");
						String userurl = jsonObject.optString("userurl");
						String userip = jsonObject.optString("userip");
						CydycData.setMarketId(context, marketId);
						CydycData.setendUserMac(context, endUserMac);
						CydycData.setUserUrl(context, userurl);
						CydycData.setUserip(context, userip);
					}
					if (msg == 0) {
						// 成功，弹手机号AlertDialog
						alertPhoneDialog();
					} else if (msg == 1) {
						// 绑定过了，不必再弹手机号AlertDialog
						if (textView != null)
							textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_have_bind) + "\n");
					} else if (msg == 2) {
						// 查询失败
						if (textView != null)
							textView.setText(textView.getText().toString() + jsonObject.optString("errorInfo") + "\n");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView != null)
					textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_exception) + error.getMessage() + "\n");

			}
		});
	}

	/**
	 * 填写手机号码的AlertDialog
	 */
	private void alertPhoneDialog() {
		Common.println("ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss");
		// Replacing the field means editDialogDismiss in the callback always closes the dialog
		// this method created.
		dialog = new LoadingDialog();
		// The edit field starts with the phone number that SystemInfoUtil reads from the device.
		dialog.alertEditDialogCallback(context, context.getResources().getString(R.string.check_intent_free_internet), context.getResources().getString(R.string.check_intent_tel_number), SystemInfoUtil.getPhoneNumber(context), context.getResources().getString(R.string.check_intent_immediate_authentication),
				context.getResources().getString(R.string.check_intent_no_authentication), false, new LoadingDialog.EditCallbackListener() {
					@Override
					public void EditCallback(int code, MyEditText edit) {
						// Only code 1 is handled; when CheckParams.isPhone rejects the text, which
						// also receives the field, nothing is saved and the dialog stays open.
						if (code == 1) {
							if (new CheckParams(context).isPhone(edit.getText().toString(), edit)) {
								// Stored before auth runs, because auth reads the phone number
								// back from CydycData instead of taking a parameter.
								CydycData.setCydycPhone(context, edit.getText().toString());
								auth();
								dialog.editDialogDismiss();
								SystemInfoUtil.closeBoard(context);
							}
						}
					}
				});
	}

	/**
	 * 请求发送验证码
	 */
	private void auth() {
		Map<String, String> params = new HashMap<String, String>();
		// These values are whatever CydycData holds from the last online or portal response and
		// the phone dialog.
		params.put("marketId", CydycData.getMarketId(context));
		params.put("endUserMac", CydycData.getEndUserMac(context));
		params.put("phone", CydycData.getCydycPhone(context));
		String urls = "http://10.5.4.11:8888/code.html";
		if (textView != null)
			textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_response_address) + urls + "\n");
		WebAPI.getInstance(context).requestPost(urls, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (textView != null)
					textView.setText(textView.getText().toString() + urls + context.getResources().getString(R.string.check_intent_back_data_mark) + response + "\n");
				Common.println(":返回数据:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int msg = jsonObject.optInt("msg");
					// Only msg 1 opens the code dialog; any other code leaves the flow stopped
					// after logging.
					if (msg == 1) {
						alertKeyDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView != null)
					textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_exception) + error.getMessage() + "\n");
			}
		});
	}

	/**
	 * 输入验证码AlertDialog
	 */
	private void alertKeyDialog() {
		dialog = new LoadingDialog();
		// This dialog gets no prefilled value, and the entered code is saved without any format
		// check.
		dialog.alertEditDialogCallback(context, context.getResources().getString(R.string.check_intent_input_code), context.getResources().getString(R.string.check_intent_code), context.getResources().getString(R.string.check_intent_immediate_authentication),
				context.getResources().getString(R.string.check_intent_no_authentication), false, new LoadingDialog.EditCallbackListener() {
					@Override
					public void EditCallback(int code, MyEditText edit) {
						if (code == 1) {
							// Saved first because bind reads the code from CydycData, together
							// with the phone, market id, MAC, user URL and IP.
							CydycData.setCydycKey(context, edit.getText().toString());
							bind();
							dialog.editDialogDismiss();
							SystemInfoUtil.closeBoard(context);
						}
					}
				});
	}

	/**
	 * 请求绑定手机号
	 */
	private void bind() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("marketId", CydycData.getMarketId(context));
		params.put("endUserMac", CydycData.getEndUserMac(context));
		params.put("phone", CydycData.getCydycPhone(context));
		params.put("code", CydycData.getCydycKey(context));
		params.put("userurl", CydycData.getUserUrl(context));
		params.put("userip", CydycData.getUserip(context));
		String urls = "http://10.5.4.11:8888/bindOnline.html";
		if (textView != null)
			textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_response_address) + urls + "\n");
		WebAPI.getInstance(context).requestPost(urls, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (textView != null)
					textView.setText(textView.getText().toString() + urls + context.getResources().getString(R.string.check_intent_back_data_mark) + response + "\n");
				Common.println(":返回数据:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int msg = jsonObject.optInt("msg");
					// msg 1 ends the flow. Any other code shows errorInfo from result in a long
					// toast and reopens the code dialog, so the user can enter a new code while
					// the stored phone number is reused.
					if (msg == 1) {
					} else {
						jsonObject = jsonObject.optJSONObject("result");
						Toast.makeText(context, jsonObject.optString("errorInfo"), Toast.LENGTH_LONG).show();
						alertKeyDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView != null)
					textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_exception) + error.getMessage() + "\n");
			}
		});
	}

	/**
	 * 请求下线
	 */
	public void cancels() {
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with an empty string turns a null stored value into the text null instead
		// of putting null in the map.
		params.put("marketId", "" + CydycData.getMarketId(context));
		params.put("endUserMac", "" + CydycData.getEndUserMac(context));
		String urls = "http://10.5.4.11:8888/appOffLine.html";
		if (textView != null)
			textView.setText(textView.getText().toString() + context.getResources().getString(R.string.check_intent_response_address) + urls + "\n");
		WebAPI.getInstance(context).requestPost(urls, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (textView != null)
					textView.setText(textView.getText().toString() + urls + context.getResources().getString(R.string.check_intent_back_data_mark)+ response + "\n");
				try {
					new JSONObject(response).optInt("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView != null)
					textView.setText(textView.getText().toString() + context.getString(R.string.check_intent_exception) + error.getMessage() + "\n");
			}
		});
	}
}
