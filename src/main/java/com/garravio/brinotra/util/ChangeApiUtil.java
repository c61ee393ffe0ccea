/*
 * Lets a user switch the backend environment from a dialog. show titles a list with the current
 * environment read from Constant.getApi. Picking an entry records its code and opens a password
 * prompt. A non-empty password is posted to Constant.CHANGE_API. When the response has m == 1, the
 * user is logged out, the new code is stored through ChangeApiData, and a toast asks for a
 * restart.
 */
package com.garravio.brinotra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.data.ChangeApiData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeApiUtil {

	private Context context;

	/**
	 * The index here is the stored code: 0 is 正式 (production), 1 is 测试 (test), 2 is 预发布
	 * (pre-release), matching the codes show compares.
	 */
	private String[] apiNames = { "正式", "测试", "预发布" };

	/**
	 * Written by the list click and read when the password callback fires, so it carries the
	 * chosen entry across the two dialogs.
	 */
	String apiStr = "";

	LoadingDialog dialog;

	public ChangeApiUtil(Context context) {
		this.context = context;
	}

	public void show() {
		// Any code other than "0", "1" or "2" keeps this test-environment title.
		String str = "当前测试库环境";
		if (Constant.getApi().equals("1")) {
			str = "当前测试库环境";
		} else if (Constant.getApi().equals("0")) {
			str = "当前正式库环境";
		} else if (Constant.getApi().equals("2")) {
			str = "当前预发布环境";
		}
		showListDialog(str);
	};

	private void showListDialog(final String str) {
			AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
			listDialog.setTitle(str);
			listDialog.setItems(apiNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					apiStr = "0";
					switch (which) {
						case 0:
							apiStr = "0";
							break;
						case 1:
							apiStr = "1";
							break;
						case 2:
							apiStr = "2";
							break;
						default:
							apiStr = "0";
							break;
					}
					LoadingDialog loadingDialog=new LoadingDialog();
					loadingDialog.alertEditDialogDoNotShowTitleCallback(context,
							str, "请输入密码", "确定", "取消",
							new LoadingDialog.EditCallbackListener() {
								@Override
								public void EditCallback(int position,
														 MyEditText edit) {
									// Only position 1 with non-empty text goes on to the request.
									// Any other position, or empty input, does nothing.
									if (position == 1) {
										if (!TextUtils.isEmpty(edit
												.getText().toString())) {
											SystemInfoUtil
													.closeBoard(context);
											getCheckPwd(apiStr, edit
													.getText().toString()) ;
										}
									}
								}
							});

				}
			});
			listDialog.create().show();
	}

	private void getCheckPwd(final String apiStr, String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		// The trimmed password is sent as the single form field "p".
		map.put("p", pwd.trim());
		// Both response listeners dismiss whichever progress dialog this field holds, so it is set
		// before the request starts.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(context,
				"切换中");
		WebAPI.getInstance(context).requestPost(Constant.CHANGE_API, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Common.println(s);
						dialog.progressDialogDismiss();
						try {
							JSONObject json = new JSONObject(s);
							// optInt gives 0 when "m" is missing or not a number. Only an explicit
							// 1 switches the environment; any other value changes nothing and
							// shows no message.
							int m = json.optInt("m");
							if (m == 1) {
								// The login is cleared before the new environment is stored, so no
								// session carries over to the other backend.
								UserData.exitLogin(context);
								ChangeApiData.setChangeApi(context, apiStr);
								Toast.makeText(context, "切换成功请重启app", Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network errors only close the progress dialog; the stored environment is
						// unchanged and no message appears.
						dialog.progressDialogDismiss();
					}
				});
	}
}
