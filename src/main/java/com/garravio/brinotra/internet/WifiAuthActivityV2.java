/*
 * Runs a two-step Wi-Fi portal sign-in screen for the network named by the "ssid" extra: one panel
 * sends the user to the system settings to join the network, the other takes a phone number and an
 * SMS code. Shortly after onCreate, a title indicator slides under one of two tabs and the
 * matching panel is shown when the slide ends. Tapping the settings row registers a broadcast
 * receiver; when it sees a connection to a network whose SSID contains WifiAuthUtil.SSID, it asks
 * WifiAuthUtil whether sign-in is needed. If sign-in is needed it switches to the auth panel;
 * otherwise it finishes with WIFI_AUTH_SUCDESS. The code request starts a one-second countdown on
 * a worker thread that posts to the UI handler, and a successful auth request also finishes with
 * WIFI_AUTH_SUCDESS.
 */
package com.garravio.brinotra.internet;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.CydycData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiAuthActivityV2 extends BaseActivity implements View.OnClickListener {

	private EditText phone;
	private EditText key;
	private TextView getKey;
	private TextView auth;
	private TextView ssidText;
	private TextView wifiListText;
	private String ssid;
	private Header header;
	private LinearLayout wifiSetting;
	private View layoutWifiAuth;
	private View layoutWifiAuthSetting;

	private ImageView wifiAuthTitle;
	private ImageView wifiAuthSettingTitle;
	private ImageView wifiTranslationTitle;
	private TextView wifiAuthWaitText;

	/**
	 * Read once in onCreate and again by the delayed animation in getData, where it picks the auth
	 * tab when true and the settings tab when false.
	 */
	private boolean isAuth = false; // 是否直接进入认证页

	/**
	 * Stays null until the settings row is first tapped, so the network receiver is only
	 * registered once the user goes off to join a network.
	 */
	private WifiBroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_auth_v2);
		// Both extras come from the launching intent; a missing "isAuth" defaults to false, which
		// opens on the settings panel.
		ssid = getIntent().getStringExtra("ssid");
		isAuth = getIntent().getBooleanExtra("isAuth", false);

		getView();
		setOnClickListener();
		getData();

	}

	@Override
	protected void onDestroy() {
		new Receiver().unWifiRegisterBoradcastReceiver(this, mBroadcastReceiver);
		super.onDestroy();
	}

	private void getView() {

		header = (Header) findViewById(R.id.header);
		header.setHeaderText(getResources().getString(R.string.wifi_auth_activity_v2_connect) + ssid);

		layoutWifiAuthSetting = findViewById(R.id.layout_wifi_auth_setting);
		layoutWifiAuth = findViewById(R.id.layout_wifi_auth);

		wifiAuthWaitText = (TextView) findViewById(R.id.wifi_auth_wait_text);
		wifiTranslationTitle = (ImageView) findViewById(R.id.wifi_translation_title);
		wifiAuthSettingTitle = (ImageView) findViewById(R.id.wifi_auth_setting_title);
		wifiAuthTitle = (ImageView) findViewById(R.id.wifi_auth_title);

		wifiSetting = (LinearLayout) findViewById(R.id.wifi_setting);
		wifiListText = (TextView) findViewById(R.id.wifi_list);

		ssidText = (TextView) findViewById(R.id.ssid);
		ssidText.setText(ssid);
		wifiListText.setText(getResources().getString(R.string.wifi_auth_activity_v2_choose) + ssid + "】");

		phone = (EditText) findViewById(R.id.phone);
		key = (EditText) findViewById(R.id.key);

		auth = (TextView) findViewById(R.id.auth);

		getKey = (TextView) findViewById(R.id.get_key);

	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		wifiSetting.setOnClickListener(this);
		auth.setOnClickListener(this);
		getKey.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.wifi_setting) {
			// The null check keeps repeated taps from registering a second receiver on top of the
			// first.
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new WifiBroadcastReceiver();
				new Receiver().wifiRegisterBoradcastReceiver(WifiAuthActivityV2.this, mBroadcastReceiver);
			}
			new WifiAuthUtil(WifiAuthActivityV2.this).saveLog(WifiAuthUtil.TAG + "打开了系统设置页面");
			// 打开系统设置页面
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			// Opens the general settings screen, not the Wi-Fi picker, so the user must navigate
			// to Wi-Fi themselves; the receiver reacts when they connect.
			startActivity(intent);

		} else if (v.getId() == R.id.get_key) {
			// 获取验证码
			getKey();
		} else if (v.getId() == R.id.auth) {
			// 认证
			auth();
		}
	}

	private void getData() {
		// Deferred so the view positions and widths are read after onCreate returns, since getX
		// and getWidth report zero before the first layout pass.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				float toXDelta = 0;
				// The target centres the indicator under the chosen tab: tab x plus half the tab
				// width minus half the indicator width, using integer halves; a tab at x=200, 100
				// wide, with a 40-wide indicator gives 200 + (50 - 20) = 230.
				if(isAuth) {
					// 到认证页
					toXDelta = wifiAuthTitle.getX() + (wifiAuthTitle.getWidth() / 2 - wifiTranslationTitle.getWidth() / 2);
				}else {
					// 到设置页
					toXDelta = wifiAuthSettingTitle.getX() + (wifiAuthSettingTitle.getWidth() / 2 - wifiTranslationTitle.getWidth() / 2);
				}
				// 执行动画
				startTranslateAnimation(toXDelta, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Both branches hide the waiting text; the auth branch also hides the
						// settings panel, while the settings branch only reveals its own panel.
						if(isAuth) {
							wifiAuthWaitText.setVisibility(View.GONE);
							layoutWifiAuthSetting.setVisibility(View.GONE);
							layoutWifiAuth.setVisibility(View.VISIBLE);
						}else {
							wifiAuthWaitText.setVisibility(View.GONE);
							layoutWifiAuthSetting.setVisibility(View.VISIBLE);
						}

					}
				});

			}
		}, 10);
	}

	private void startTranslateAnimation(float toXDelta, Animation.AnimationListener animationListener) {
		Common.println("wifiAuthSettingTitle:" + toXDelta);
		TranslateAnimation moveAnimation;// 移动动画
		// The start delta is 0, so the indicator moves from its laid-out position by toXDelta
		// pixels horizontally, with no vertical movement.
		moveAnimation = new TranslateAnimation(0, toXDelta, 0, 0);
		moveAnimation.setDuration(1500);
		moveAnimation.setRepeatCount(0);
		wifiTranslationTitle.setAnimation(moveAnimation);
		// Fill-after keeps the indicator at the end position once the 1500 ms run completes
		// instead of snapping back.
		moveAnimation.setFillAfter(true);
		moveAnimation.startNow();
		moveAnimation.setAnimationListener(animationListener);
	}

	LoadingDialog keyDialog;
	LoadingDialog authDialog;

	private void getKey() {
		// The checks run in order and stop at the first failure: an empty number, then a number
		// that CheckParams rejects; each puts the error on the phone field and focuses it.
		if (TextUtils.isEmpty(phone.getText().toString())) {
			phone.setError(getResources()
					.getString(R.string.wifi_auth_activity_v2_phone_number_not_null));
			phone.requestFocus();
		} else if (!new CheckParams(WifiAuthActivityV2.this).isPhoneNumber(phone.getText().toString())) {
			phone.setError(getResources().getString(R.string.wifi_auth_activity_v2_input_right_phone_number));
			phone.requestFocus();
		} else {

			// The loading dialog is cancelable; tapping its cancel control only dismisses the
			// dialog and leaves the request in flight.
			keyDialog = new LoadingDialog();
			keyDialog.progressDialogShowIsCancelable(WifiAuthActivityV2.this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							keyDialog.progressDialogDismiss();
						}
					});

			// The request carries the market id, the device MAC and the typed phone number as form
			// fields.
			Map<String, String> map = new HashMap<String, String>();
			map.put("marketId", CydycData.getMarketId(WifiAuthActivityV2.this));
			map.put("endUserMac", CydycData.getEndUserMac(WifiAuthActivityV2.this));
			map.put("phone", phone.getText().toString());
			new WifiAuthUtil(WifiAuthActivityV2.this).saveLog(WifiAuthUtil.TAG
					+ "获取验证码参数：marketId="
					+ CydycData.getMarketId(WifiAuthActivityV2.this)
					+ "&endUserMac="
					+ CydycData.getEndUserMac(WifiAuthActivityV2.this)
					+ "&phone=" + phone.getText().toString());
			// The endpoint goes through WifiAuthUtil.getPortalUrl, which receives this address as
			// its argument.
			WebAPI.getInstance(WifiAuthActivityV2.this).requestPost(
					WifiAuthUtil.getPortalUrl("http://10.5.4.11:8888/code.html"),
					map, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							keyDialog.progressDialogClose();
							new WifiAuthUtil(WifiAuthActivityV2.this).saveLog(
									WifiAuthUtil.TAG + "获取验证码返回数据：" + response);
							Common.println(":返回数据:" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// optInt returns 0 when "msg" is missing, so anything other than
								// exactly 1 is handled as a failure and shows the server's
								// "errorInfo" text.
								int msg = jsonObject.optInt("msg");
								if (msg == 1) {
									// 成功
									countdown();
								} else {
									JSONObject result = jsonObject
											.optJSONObject("result");
									Toast.makeText(WifiAuthActivityV2.this,
											result.optString("errorInfo"),
											Toast.LENGTH_LONG).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error the dialog is closed and a short toast is shown;
							// the countdown does not start, so the code button stays usable.
							keyDialog.progressDialogClose();
							Toast.makeText(WifiAuthActivityV2.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	private void auth() {
		if (TextUtils.isEmpty(phone.getText().toString())) {
			phone.setError(getResources()
					.getString(R.string.wifi_auth_activity_v2_phone_number_not_null));
			phone.requestFocus();
		} else if (!new CheckParams(WifiAuthActivityV2.this).isPhoneNumber(phone
				.getText().toString())) {
			phone.setError(getResources().getString(R.string.wifi_auth_activity_v2_input_right_phone_number));
			phone.requestFocus();
		} else if (TextUtils.isEmpty(key.getText().toString())) {
			key.setError(getResources().getString(R.string.wifi_auth_activity_v2_validate_code_not_null));
			key.requestFocus();
		} else {
			// auth repeats the phone checks from getKey and additionally requires a non-empty code
			// before it sends anything.
			authDialog = new LoadingDialog();
			authDialog.progressDialogShowIsCancelable(WifiAuthActivityV2.this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							authDialog.progressDialogDismiss();
						}
					});

			Map<String, String> map = new HashMap<String, String>();
			map.put("marketId", CydycData.getMarketId(WifiAuthActivityV2.this));
			map.put("endUserMac", CydycData.getEndUserMac(WifiAuthActivityV2.this));
			map.put("phone", phone.getText().toString());
			map.put("code", key.getText().toString());
			map.put("userurl", CydycData.getUserUrl(WifiAuthActivityV2.this));
			map.put("userip", CydycData.getUserip(WifiAuthActivityV2.this));

			// 验证码不写入日志
			new WifiAuthUtil(WifiAuthActivityV2.this).saveLog(WifiAuthUtil.TAG
					+ "认证接口参数：marketId="
					+ CydycData.getMarketId(WifiAuthActivityV2.this)
					+ "&endUserMac="
					+ CydycData.getEndUserMac(WifiAuthActivityV2.this)
					+ "&phone=" + phone.getText().toString() + "&userurl="
					+ CydycData.getUserUrl(WifiAuthActivityV2.this)
					+ "&userip="
					+ CydycData.getUserip(WifiAuthActivityV2.this));
			// Sends the code plus the portal's user URL and user IP, read from CydycData, together
			// with the fields used by the code request.
			WebAPI.getInstance(WifiAuthActivityV2.this).requestPost(
					WifiAuthUtil.getPortalUrl("http://10.5.4.11:8888/bindOnline.html"),
					map, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							authDialog.progressDialogDismiss();
							new WifiAuthUtil(WifiAuthActivityV2.this).saveLog(
									WifiAuthUtil.TAG + "认证接口参数返回数据：" + response);
							Common.println(":返回数据:" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int msg = jsonObject.optInt("msg");
								// A "msg" of 1 hands WIFI_AUTH_SUCDESS back to the launching
								// activity and closes this screen; any other value shows a fixed
								// failure message instead of the server's text.
								if (msg == 1) {
									//认证成功
									setResult(WifiAuthUtil.WIFI_AUTH_SUCDESS);
									finish();
								} else {
									JSONObject result = jsonObject
											.optJSONObject("result");
									Toast.makeText(
											WifiAuthActivityV2.this,
											getResources().getString(R.string.wifi_auth_activity_v2_authentication_failed),
											Toast.LENGTH_LONG).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							authDialog.progressDialogDismiss();
							Toast.makeText(WifiAuthActivityV2.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	/**
	 * These are the message codes that countdown posts to the handler below: one per tick, and one
	 * when the count runs out.
	 */
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	/**
	 * Shared between the countdown thread, which decrements it, and the handler, which displays
	 * it; it resets to 60 when it reaches 0.
	 */
	int secondsRemaining = 60;
	 /**
	  * Created during activity construction on the main thread, so its messages are handled on the
	  * UI thread where the code button can be changed.
	  */
	 Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:
				// The tick message carries no number; the label shows whatever secondsRemaining
				// holds when the message is handled, and the button stays disabled during the
				// count.
				getKey.setText(secondsRemaining + getResources().getString(R.string.wifi_auth_activity_v2_second));
				getKey.setEnabled(false);
				break;
			case COUNTDOWN_STOP:
				getKey.setText(getResources().getString(R.string.wifi_auth_activity_v2_again_obtain));
				getKey.setEnabled(true);
				break;
			}
		}
	};
	SMSService msgService;

	// 绑定短信服务后，把收到的验证码填入输入框
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The bound service must hand back an SMSService.MsgBinder for this cast to succeed;
			// its result listener then writes each received code into the code field.
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {

				@Override
				public void onResult(String result) {
					key.setText(result);
					// Moves the cursor to the end of the filled-in code.
					key.setSelection(result.length());
				}
			});
		}
	};

	// 验证码倒计时
	private void countdown() {
		// Each loop waits one second, decrements the counter and posts a tick, so the button shows
		// 59 down to 1 across about 60 seconds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag = true;
				while (flag) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						secondsRemaining--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 到0停止
					if (secondsRemaining == 0) {
						// On the tick that reaches 0, the counter is reset for the next request
						// and the pending tick is replaced by a stop message, which re-enables the
						// button and ends the loop.
						secondsRemaining = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						flag = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Registered from the settings-row tap and unregistered in onDestroy, so it only reacts while
	 * this screen exists and after the user has gone to the settings.
	 */
	class WifiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.println("action:" + intent.getAction());
			// Only NETWORK_STATE_CHANGED_ACTION gets past this test, since an action equal to it
			// can never be the RSSI action; every other action is just printed.
			if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)
					&& intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				System.out.println("网络状态改变");
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// A disconnect is only printed; only a CONNECTED state goes on to check the
				// network name.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					System.out.println("wifi网络连接断开");
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					// 获取联网wifi的ssid
					String ssid = SystemInfoUtil.getSSID(context);
					System.out.println("连接到网络 " + ssid);
					new WifiAuthUtil(context).saveLog(WifiAuthUtil.TAG + "连接到的网络" + ssid);
					// The name match is a substring test, so any SSID that contains
					// WifiAuthUtil.SSID counts as the network that needs sign-in.
					if (ssid.contains(WifiAuthUtil.SSID)) {
						new WifiAuthUtil(context).saveLog(WifiAuthUtil.TAG
								+ "连接到了需要认证的wifi");
						WifiAuthUtil wifiAuthUtil = new WifiAuthUtil(context);
						wifiAuthUtil
								.getSSID(new WifiAuthUtil.IShowAuthViewListener() {
									@Override
									public void onShowAuth(
											boolean isAuthRequired,
											boolean isConnectionAuthWifi,
											String ssid) {
										Common.println("isAuthRequired:"
												+ isAuthRequired
												+ ":isConnectionAuthWifi:"
												+ isConnectionAuthWifi
												+ ":ssid:" + ssid);
										new WifiAuthUtil(context)
												.saveLog(WifiAuthUtil.TAG
														+ "是认证的wifi返回参数isAuthRequired:"
														+ isAuthRequired
														+ ":isConnectionAuthWifi:"
														+ isConnectionAuthWifi
														+ ":ssid:" + ssid);
										// When sign-in is required, the indicator slides to the
										// auth tab and the auth panel replaces the settings panel;
										// otherwise the screen returns WIFI_AUTH_SUCDESS at once,
										// as a successful sign-in does.
										if (isAuthRequired) {
											// 是需要认证的wifi
											float toXDelta = wifiAuthTitle.getX() + (wifiAuthTitle.getWidth() / 2 - wifiTranslationTitle.getWidth() / 2);
											// 执行动画
											startTranslateAnimation(toXDelta, new Animation.AnimationListener() {

												@Override
												public void onAnimationStart(Animation animation) {

												}

												@Override
												public void onAnimationRepeat(Animation animation) {

												}

												@Override
												public void onAnimationEnd(Animation animation) {
													//显示认证页面
													wifiAuthWaitText.setVisibility(View.GONE);
													layoutWifiAuthSetting.setVisibility(View.GONE);
													layoutWifiAuth.setVisibility(View.VISIBLE);
												}
											});
										} else {
											// 无需认证
											WifiAuthActivityV2.this.setResult(WifiAuthUtil.WIFI_AUTH_SUCDESS);
											finish();
										}
									}
								});
					} else {
						// Joining any other network only writes a log entry and leaves the screen
						// as it is.
						new WifiAuthUtil(context)
								.saveLog(WifiAuthUtil.TAG + "打开了设置但没有连接需要认证的wifi");
					}
				}
			}
		}
	}

}
