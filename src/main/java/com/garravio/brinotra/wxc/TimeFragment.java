/*
 * Shows how long the device has been online on a designated Wi-Fi network and lets the user
 * exchange that time through a server call. When the view is created, and then every 60 seconds, a
 * chain of requests runs. getWxcWifi fetches the expected SSID and compares it with the current
 * connection, mixcAuth checks the portal's answer, getUsedTime stores the online minutes in
 * totalMinutes, and getConfig combines those minutes with the price settings to fill the labels
 * and enable the exchange button. A mismatch or a portal answer of 0 switches to the no-Wi-Fi
 * layout, and a successful exchange restarts the chain to refresh the screen.
 */
package com.garravio.brinotra.wxc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.TimeData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.TimeUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeFragment extends Fragment implements View.OnClickListener{
	private View view;
	private FragmentActivity mActivity;
	private LoadingDialog exchangeDialog;
	private TextView immediateExchange, wifiTime, mayExchage, okExchage , okTime , ok_fill; // 立刻兑换
	private LinearLayout noWifi, hasWifi, the_time_wifi , newHasWifi; // 未连接wifi等
	private ImageView ivX, seeRule;
	private Header header;
	protected static final int GENXIN = 100;
	/**
	 * Set from the "q" field in getConfig and multiplied by the number of shares the user can
	 * afford to build the "may exchange" text.
	 */
	private int quantity;// 多少时间 分钟
	private String quantityUnit; // 单位 小时
	/**
	 * Set from the "p" field in getConfig and compared directly with the online minutes, so it is
	 * used as the number of minutes one share costs.
	 */
	private int price;// 多少积分 分
	private String priceUnit; // 单位积分
	/**
	 * When true, getConfig offers minutes / price shares; when false, it offers at most one share.
	 */
	private boolean isMultiple = false;// 是否支持兑换多份
	private int max = -1; // 可以兑换多少份
	private int onLineTime;// 已上线时间
	private int okNumber; // 已兑换份数
	private int timeOfExchange; // 上线时间达到多少分钟 可以兑换
	private boolean isExchange; // 是否可以兑换
	private int okExchangeTime; // 已经兑换的时间 分
	private String TAG = TimeFragment.class.getSimpleName();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		// Stops the self-rescheduling runnable; without this it would keep polling every minute
		// and touching views that no longer exist.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activities_time, container, false);
		mActivity = getActivity();
		initUi();
		getWxcWifi(); // 是否连接指定wifi
		// A zero delay runs the runnable on the next message loop pass, so the Wi-Fi check runs
		// twice at startup: once directly above and once here, before the 60-second cycle begins.
		mHandler.postDelayed(mRunnable , 0);
		return view;

	}

	@SuppressLint("ResourceAsColor")
	private void initUi() {
		immediateExchange = (TextView) view.findViewById(R.id.immediate_exchage);
		noWifi = (LinearLayout) view.findViewById(R.id.no_wifi);
		hasWifi = (LinearLayout) view.findViewById(R.id.has_wifi);
		wifiTime = (TextView) view.findViewById(R.id.wifi_time);
		mayExchage = (TextView) view.findViewById(R.id.may_exchage);
		okExchage = (TextView) view.findViewById(R.id.ok_exchage);
		ivX = (ImageView) view.findViewById(R.id.iv_x);
		okTime = (TextView) view.findViewById(R.id.tv_ok_time);
		ok_fill = (TextView) view.findViewById(R.id.ok_fill);
		the_time_wifi = (LinearLayout) view.findViewById(R.id.the_time_wifi);
		newHasWifi = (LinearLayout) view.findViewById(R.id.new_has_wifi);
		header = (Header) view.findViewById(R.id.header);
		header.setHeaderBackgroundColor(R.color.nature);
		header.setLeftVisibility(View.INVISIBLE);
		header.setHeaderText(R.string.wx_time);
		header.setLineGone();
		immediateExchange.setOnClickListener(this);
		// The button stays disabled and grey until getConfig finds enough online minutes to cover
		// the price.
		immediateExchange.setEnabled(false);
		immediateExchange.setBackgroundResource(R.drawable.gray_radius_2);
		seeRule = (ImageView) view.findViewById(R.id.iv_see_rule);
		seeRule.setOnClickListener(this);
	}
	//获取上次领取时间
	private void getLastExchangeTime() {
		// Only called from getUsedTime, and only when TimeData holds no stored last exchange time
		// for this activity.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", SystemInfoUtil.getUniqueID(mActivity));
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_LAST_EXCHANGE_TIME, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					jsonObject.optInt("m");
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
	//获取活动配置
	private void getConfig() {
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_CONFIG, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int mm = jsonObject.optInt("m");
					if(mm == 1){
						jsonObject = jsonObject.optJSONObject("d");
						isMultiple = jsonObject.optBoolean("IsMultiple");
						// totalMinutes was stored by getUsedTime just before it called this
						// method, so both values belong to the same refresh.
						quantity = jsonObject.optInt("q");
						quantityUnit = jsonObject.optString("qu");
						price  = jsonObject.optInt("p");
						priceUnit = jsonObject.optString("pu");	
						// Both answers are in: show the time online and what it buys; exchange opens at the price.
						int minutes = Integer.parseInt(totalMinutes);
						wifiTime.setText(minuteTotime(minutes));
						boolean enough = minutes >= price;
						// Example: 130 minutes online at a price of 60 and a quantity of 1 gives
						// 130 / 60 = 2 shares when multiple shares are allowed, or 1 share
						// otherwise. Fewer minutes than the price gives 0.
						mayExchage.setText((!enough ? 0 : isMultiple ? minutes / price : 1) * quantity + quantityUnit);
						immediateExchange.setEnabled(enough);
						immediateExchange.setBackgroundResource(enough ? R.drawable.red_radius_2 : R.drawable.gray_radius_2);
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
	
	//获取指定的wifi
	private void getWxcWifi() {
		WebAPI.getInstance(mActivity).requestPost(Constant.SSID, new HashMap<String, String>(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int mm = jsonObject.optInt("m");
							if(mm == 1){
								String ssid = jsonObject.optString("ssid");
								// Compares the current connection with the SSID the server names;
								// only a match continues to the portal check.
								WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
								WifiInfo info = wifiManager.getConnectionInfo();
								// Android reports a UTF-8 SSID wrapped in double quotes, so the
								// quotes are removed before comparing it with the plain name from
								// the server.
								String nowWifi= info.getSSID().replaceAll("\"", "");
								Common.println("nowWifi = " + nowWifi);
								Common.println("ssid = " + ssid);
								if(nowWifi.equals(ssid)){ // 判断是否为正常的wifi
									mixcAuth();
								}else{
									noWifi.setVisibility(View.VISIBLE);
									newHasWifi.setVisibility(View.GONE);
									ok_fill.setVisibility(View.GONE);
									ivX.setImageResource(R.drawable.ic_nowifi_shalou);
									immediateExchange.setEnabled(false);
									immediateExchange.setBackgroundResource(R.drawable.gray_radius_2);
								}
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
	//获取是否相等wifi
	private void mixcAuth() {// 获取是否是mixc的wifi
		WebAPI.getInstance(mActivity).requestPost(com.garravio.brinotra.internet.WifiAuthUtil.getPortalUrl("http://www.baidu.com?isAppClient=1&uuid=" + SystemInfoUtil.getUniqueID(mActivity)), new HashMap(),
				new Response.Listener<String>() {
					public void onResponse(String s) {
						// The body is trimmed so that a reply of 0 with surrounding whitespace or
						// a newline still matches the check below.
						if (!TextUtils.isEmpty(s)) {
							s = s.trim();
						}
						Common.println( "返回参数:" + s + ":::");
						// A trimmed body of exactly "0" means the portal did not accept this
						// connection, so the same no-Wi-Fi layout as an SSID mismatch is shown.
						// Any other body moves on to fetching the online time.
						if (s.equals("0")) {
							getResources().getString(R.string.wifi_auth_setting_mixc_error);
							noWifi.setVisibility(View.VISIBLE);
							newHasWifi.setVisibility(View.GONE);
							ok_fill.setVisibility(View.GONE);
							ivX.setImageResource(R.drawable.ic_nowifi_shalou);
							immediateExchange.setEnabled(false);
							immediateExchange.setBackgroundResource(R.drawable.gray_radius_2);
						} else {
							getUsedTime(); //已上线时间
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError param) {
						getResources().getString(R.string.wifi_auth_setting_mixc_error);
					}
				});
	}

	// 获取已上线时间用于计算可以兑换的水果
	private String totalMinutes = "";
	/**
	 * Reads "result.totalMinutes" into the totalMinutes field only when "status" is 200, then
	 * calls getConfig, which needs that value. Other statuses and network errors end the chain
	 * without changing the screen.
	 */
	private void getUsedTime() {
		WebAPI.getInstance(mActivity).requestGet(TimeUtil.getUrl(mActivity), new HashMap<String, String>(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.optInt("status");
							if(status == 200){
								jsonObject = jsonObject.optJSONObject("result");
								totalMinutes= jsonObject.optString("totalMinutes");
								getConfig(); // 已上线时间获取成功后获取配置
								//获取上次领取时间
								if(TextUtils.isEmpty(TimeData.getLastExchangeTime(mActivity))){
									getLastExchangeTime();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Common.println("成功:" + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("失败:" + error.getMessage());
					}
				},false);

	}

	/**
	 * 分钟转换时间 大于60分转化小时 否则返回分钟
	 * @param s 分钟数
	 * @return 转换后的时间
	 */
	private String minuteTotime(int s) {
		String result;
		String spiltSgin = ":";
		// Below an hour the bare minute count is returned with no colon. From 60 minutes up, hours
		// and minutes are each padded to two digits: 130 gives mi = 2 and sd = 10, so "02:10", and
		// 605 gives "10:05".
		if (s < 60) { // 低于60分 直接返回多少分
			result = s + "";
		} else {
			int sd = s % 60;
			int mi = s / 60;
			if (sd < 10 && mi >= 10) {
				// "".concat(spiltSgin) is just the separator, and string concatenation runs left
				// to right, so this yields hours, ":", "0", minutes.
				result = mi + "".concat(spiltSgin) + "0" + sd;
			} else if (mi < 10 && sd >= 10) {
				result = "0" + mi + "".concat(spiltSgin) + sd;
			} else if (mi < 10 && sd < 10) {
				result = "0" + mi + "".concat(spiltSgin) + "0" + sd;
			} else {
				result = mi + "".concat(spiltSgin) + sd;
			}
		}
		return result;
	}

	/**
	 * Shows a loading dialog that is closed on both the success and error paths.
	 */
	private void getTimeExchangeFruit() {
		exchangeDialog = new LoadingDialog();
		exchangeDialog.progressDialogShow(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", SystemInfoUtil.getUniqueID(mActivity));
		WebAPI.getInstance(getActivity()).requestPost(Constant.TIME_EXCHANGE_FRUIT, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						exchangeDialog.progressDialogClose();
						try {
							JSONObject object = new JSONObject(response);
							try {
								// When CheckCallback returns 1, the button is disabled at once and
								// getWxcWifi reruns the whole chain, so the labels and button
								// state are rebuilt from fresh server data.
								int result = CheckCallback.checkHttpResult(getActivity(), object);
								if (result == 1) {
									immediateExchange.setEnabled(false);
									immediateExchange.setBackgroundResource(R.drawable.gray_radius_2);
									ok_fill.setVisibility(View.GONE);
									getWxcWifi();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						exchangeDialog.progressDialogClose();
					}
				});

	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.immediate_exchage) { // 立刻兑换
			getTimeExchangeFruit();
		}else if(v.getId() == R.id.iv_see_rule){
			toWeb();
		}

	}

	private void toWeb() {
		Intent intent = new Intent(mActivity,NewWebViewActivity.class);
		intent.putExtra("url", Constant.APP_LAPP_URL+"Custom/HR/exchangerule");
		startActivity(intent);
	}

	Handler mHandler = new Handler();
	/**
	 * Runs getWxcWifi and then re-posts itself, which gives a refresh every 60000 ms until
	 * onDestroyView removes it.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			getWxcWifi();
			mHandler.postDelayed(this, 60000);
		}
	};
}
