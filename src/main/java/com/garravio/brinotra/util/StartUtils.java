/*
 * Decides the first screen after launch. It posts a request for the advertisement list and,
 * independently, schedules the jump after time milliseconds; time is 0 unless the three-argument
 * start is used. The response stores the first ad in AdvertisementDB and in the imgUrl and url
 * fields, or deletes the stored ad when the list is empty. The delayed task picks the first-login,
 * advertisement, mall list or main screen, starts it and finishes the caller, so context must be
 * an Activity.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.garravio.brinotra.AdvertisementActivity;
import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.db.AdvertisementDB;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartUtils {

	private Context context;
	private String imgUrl = "";
	private String url = "";
	/**
	 * When false, the first-login screen is skipped even on a first launch.
	 */
	private boolean isHaveFristLogin = true;
	private int time = 0;

	public void start(Context context) {
		this.context = context;
		startActivity();
	}

	public void start(Context context, boolean isHaveFristLogin) {
		this.context = context;
		this.isHaveFristLogin = isHaveFristLogin;
		startActivity();
	}

	public void start(Context context, boolean isHaveFristLogin, int time) {
		this.context = context;
		this.isHaveFristLogin = isHaveFristLogin;
		this.time = time;
		startActivity();
	}

	private void startActivity() {

		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.GET_ADLIST, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int m = json.optInt("m");
							if (m == 1) {
								JSONArray array = json.optJSONArray("d");
								if (array != null && array.length() > 0) {
									AdvertisementDB db = new AdvertisementDB(
											context);
									// The first ad is tagged with the current Constant.getApi()
									// value under istest, so a cached ad stored under a different
									// API setting is ignored later.
									db.insertAdvertisementInfo(array
											.optJSONObject(0).put("istest",Constant.getApi()).toString());
									imgUrl = array.optJSONObject(0).optString(
											"adp");
									url = array.optJSONObject(0).optString("url");

								} else {
									// 删除广告数据
									AdvertisementDB db = new AdvertisementDB(
											context);
									db.delete(Common.getMid(context));
									Common.println("delete DB");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		// 处理跳转
		Handler handler = new Handler();
		// Runs whatever the network result. The fields hold the fresh ad only if the response
		// arrived before the delay ran out; otherwise the cached copy is consulted.
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent;
				if (isHaveFristLogin
						&& TextUtils.isEmpty(MallData.getFrist(context))) {
					// This branch runs only while the stored first-launch value is empty; storing
					// false here makes later launches skip it.
					MallData.setFrist(context, "false");
					intent = new Intent(context, FristLoginActivity.class);
				} else {
					if (TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(url)) {
						JSONObject advertiseJson = new AdvertisementDB(context)
								.getAdvertisement();
						Common.println("advertiseJson == " + advertiseJson);

                        // A null cache, or one stored under a different API value, leaves both
                        // fields empty, so the flow falls through to the non-ad screens.
                        if (advertiseJson != null
                                && advertiseJson.optString("istest").equals(
                                Constant.getApi()))
                            {
							imgUrl = advertiseJson.optString("adp");
							url = advertiseJson.optString("url");
						}

					}

					if (TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(url)) {
						// When checkMall returns 37, the isFirstIn preference chooses the main
						// screen or the mall list; the mall list opens with isWS true and an empty
						// city. Any other value goes straight to the main screen.
						if(Common.checkMall(context) == 37){
							String arrayAllCity = "";
							Boolean isAllWS = false;
							SharedPreferences preferences = context
									.getSharedPreferences("myActivityName",Context.MODE_PRIVATE);
							Boolean user_frist = preferences.getBoolean("isFirstIn", true);
							if (!user_frist) {     //非第一次登陆
								intent = new Intent(context, MainActivity.class);

							} else {
								intent = new Intent(context,
										MallListActivityV2.class);
								intent.putExtra("isWS", true);
								intent.putExtra("city", arrayAllCity);
							}
						}else{
							intent = new Intent(context, MainActivity.class);
						}

					} else {
						intent = new Intent(context,
								AdvertisementActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("imgUrl", imgUrl);
					}
				}

				context.startActivity(intent);
				((Activity) context).finish();
			}
		}, time);
	}

}
