/*
 * Asks the server whether a letter page should be shown, and opens each of two letters at most
 * once. startLetter does nothing unless Common.checkMall returns 97 and a user token is stored. It
 * then posts to the LETTER endpoint and, on a reply with m equal to 1, reads v to choose between
 * two letters, each guarded by its own stored flag in LetterData. When the reply has a non-empty u
 * and that flag is still set, the flag is turned off and LetterWebViewActivity is started with the
 * url and the caller's activity name.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garravio.brinotra.data.LetterData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.webview.LetterWebViewActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LetterUtil {
	private Context context;

	public LetterUtil(Context context) {
		this.context = context;
	}

	public void startLetter() {
		// Only a checkMall result of 97 continues; any other value returns without a request.
		if (Common.checkMall(context) == 97) {
			String userToken = UserData.getUserToken(context);
			// Without a stored user token no request is sent.
			if (!TextUtils.isEmpty(userToken)) {

				WebAPI.getInstance(context).requestPost(Constant.LETTER,
						new HashMap<String, String>(),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									// optInt yields 0 for a missing or non-numeric m, so such
									// replies are ignored like any m other than 1.
									int m = jsonObject.optInt("m");
									if (m == 1) {
										if (jsonObject.optInt("v") == 1) {
											// 只显示一次第一个信件页面
											if (!TextUtils.isEmpty(jsonObject
													.optString("u"))
													&& LetterData
															.getIsShowFristData(context)) {
												// The flag is turned off before the page is started,
												// so later calls will not open this letter again
												// even if the reply repeats it.
												LetterData
														.setIsShowFristData(
																context,
																"false");
												Intent intent = new Intent(
														context,
														LetterWebViewActivity.class);
												intent.putExtra("url",
														jsonObject.optString("u"));
												// The cast requires the context passed to the
												// constructor to be an Activity; any other Context
												// throws ClassCastException here.
												intent.putExtra(
														"preActivity",
														((Activity) context)
																.getLocalClassName());
												context.startActivity(intent);
											}
										}

										else if (jsonObject.optInt("v") == 2) {
											// 只显示一次第二个信件页面
											if (!TextUtils.isEmpty(jsonObject
													.optString("u"))
													&& LetterData
															.getIsShowSecondData(context)) {
												LetterData
														.setIsShowSecondData(
																context,
																"false");
												Intent intent = new Intent(
														context,
														LetterWebViewActivity.class);
												intent.putExtra("url",
														jsonObject.optString("u"));
												intent.putExtra(
														"preActivity",
														((Activity) context)
																.getLocalClassName());
												context.startActivity(intent);
											}
										}
									}
								} catch (JSONException e) {
									// A reply that is not valid JSON is only printed, and no page
									// opens.
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
			}
		}
	}

}
