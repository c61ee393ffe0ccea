/*
 * Runs a Wi-Fi sign-in screen for the network named by the "ssid" extra. After layout, an
 * indicator image slides under one of the step titles, then either layoutWifiAuthSetting or
 * layoutWifiAuth is revealed, based on the launch flags. The header is styled from the tab JSON.
 * Requesting a code posts the phone number with the stored market and device ids, and on success a
 * worker thread counts down through the shared field i into the main-thread handler. Submitting
 * posts the phone, code and stored user data, then sets a result and finishes. A receiver
 * registered on the first settings tap re-checks on reconnect whether auth is required.
 */
package com.garravio.webcore.WifiAuth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.webcore.R;
import com.garravio.webcore.data.CydycData;
import com.garravio.webcore.dialog.LoadingDialog;
import com.garravio.webcore.receiver.Receiver;
import com.garravio.webcore.util.CheckParams;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.DownImage;
import com.garravio.webcore.util.SystemInfoUtil;
import com.garravio.webcore.util.http.WebAPI;
import com.garravio.webcore.widget.header.TabHeader;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WIFI认证界面版本2
 */
public class WifiAuthActivityV2 extends Activity implements View.OnClickListener {

	private TabHeader header;

	/**
	 * Network name from the launch intent; it appears in the header title, the SSID label and the
	 * list hint. The receiver's local ssid shadows it.
	 */
	private String ssid;

	private EditText phone, key;

	private TextView auth, getKey, ssidText, wifiListText, wifiAuthWaitText;

	/**
	 * Launch extra "isAuth". It chooses which title the indicator slides to and, together with
	 * isJrj, which panel appears when the first animation ends.
	 */
	private boolean isAuth = false;

	/**
	 * Launch extra "isJrj". When true, the settings panel is shown even where isAuth or a required
	 * auth would otherwise show layoutWifiAuth.
	 */
	private boolean isJrj = false;

	private LinearLayout wifiSetting;

	private View layoutWifiAuthSetting, layoutWifiAuth, tabLine;

	private ImageView wifiTranslationTitle, wifiAuthSettingTitle, wifiAuthTitle, tab_header_bootom;

	private ImageLoader mImageLoader;

	/**
	 * Stays null until the settings panel is first tapped; it is then created and registered once,
	 * and handed back to Receiver in onDestroy.
	 */
	private WifiBroadcastReceiver mBroadcastReceiver;

	/**
	 * 获取key对话框
	 */
	private LoadingDialog keyDialog;

	/**
	 * 认证对话框
	 */
	private LoadingDialog authDialog;

	// 倒计时60秒
	int i = 60;

	/**
	 * Handler message codes. START redraws the button from the shared counter i and disables it;
	 * STOP restores the retry label and re-enables it.
	 */
	private static final int COUNTDOWN_START = 3;

	private static final int COUNTDOWN_STOP = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_auth_v2);
		mImageLoader = new DownImage(this).getImageLoader();
		ssid = getIntent().getStringExtra("ssid");
		// 是否认证过
		isAuth = getIntent().getBooleanExtra("isAuth", false);
		isJrj = getIntent().getBooleanExtra("isJrj", false);
		getView();
		setOnClickListener();
		getData();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration done in onClick so the receiver does not outlive the
		// activity.
		new Receiver().unWifiRegisterBoradcastReceiver(this, mBroadcastReceiver);
		super.onDestroy();
	}

	private void getView() {
		header = (TabHeader) findViewById(R.id.header);
		// Title is the resource prefix followed by the SSID from the intent.
		header.initText(getResources().getString(R.string.wifi_auth_activity_v2_connect) + ssid);
		header.setLineVisibility(View.GONE);
		header.getLeftImg().setVisibility(View.VISIBLE);
		layoutWifiAuthSetting = findViewById(R.id.layout_wifi_auth_setting);
		layoutWifiAuth = findViewById(R.id.layout_wifi_auth);
		tabLine = findViewById(R.id.tab_line);
		tab_header_bootom = (ImageView) findViewById(R.id.tab_header_bootom);
		tab_header_bootom.setVisibility(View.GONE);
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
		initHeader();
	}

	private void initHeader() {
		// Each key is read with optString, so an absent key gives an empty string and its styling
		// step is skipped.
		JSONObject json = Common.getTabJsonObject(this);
		String headerLine = json.optString("headerLine");
		String headerBg = json.optString("headerbg");
		String headerTextColor = json.optString("headerTextColor");
		String headerBackBt = json.optString("headerBackBt");
		Common.println("initHeader");
		if (!TextUtils.isEmpty(headerLine)) {
			Common.println("initHeaderLine");
			// The bitmap line only becomes visible once a non-null bitmap arrives. Download errors
			// are ignored, so on failure neither it nor tabLine is shown.
			DownImage.getInstance(this).singleDownloadImgFull(headerLine, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						tab_header_bootom.setVisibility(View.VISIBLE);
						tab_header_bootom.setImageBitmap(response.getBitmap());
					}
				}
			});
		} else {
			// Without a configured line image, the plain tabLine view is shown instead.
			tabLine.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(headerBg)) {
			// Tries the value as given first, then retries with a leading '#'. For example,
			// "FF0000" fails and "#FF0000" parses. If the prefixed form also fails, that exception
			// is not caught here.
			try {
				header.setHeaderBgColor(Color.parseColor(headerBg));
			} catch (Exception e) {
				String colorStr = "#" + headerBg;
				header.setHeaderBgColor(Color.parseColor(colorStr));
			}
		}
		if (!TextUtils.isEmpty(headerTextColor)) {
			try {
				header.setHeaderTextColor(Color.parseColor(headerTextColor));
			} catch (Exception e) {
				String colorStr = "#" + headerTextColor;
				header.setHeaderTextColor(Color.parseColor(colorStr));
			}
		}
		if (!TextUtils.isEmpty(headerBackBt)) {
			// When a custom back icon is configured, the left image is forced to a centred 30dp
			// square with small padding before the icon is loaded into it.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Common.dip2px(this, 30), Common.dip2px(this, 30));
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			header.getLeftImg().setLayoutParams(rl);
			header.getLeftImg().setPadding(Common.dip2px(this, 3), Common.dip2px(this, 5), Common.dip2px(this, 5), Common.dip2px(this, 5));
			DownImage.getInstance(this).batchDownloadImg(mImageLoader, header.getLeftImg(), headerBackBt, Common.dip2px(this, 30), Common.dip2px(this, 30), 3);
		}
	}

	private void setOnClickListener() {
		header.setLeftTextClickListener(this);
		header.setLeftImageClickListener(this);
		wifiSetting.setOnClickListener(this);
		auth.setOnClickListener(this);
		getKey.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the header's left image id finishes the screen; other ids fall through the
		// remaining checks.
		if (v.getId() == R.id.tab_header_left_img) {
			finish();
		} else if (v.getId() == R.id.wifi_setting) {
			// The null check keeps repeated taps from registering a second receiver.
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new WifiBroadcastReceiver();
				new Receiver().wifiRegisterBoradcastReceiver(this, mBroadcastReceiver);
			}
			// Opens the general system settings so the user can join the network; the receiver
			// then drives the next step when a connection is reported.
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			startActivity(intent);
		} else if (v.getId() == R.id.get_key) {
			getKey();
		} else if (v.getId() == R.id.auth) {
			auth();
		}

	}

	private void getData() {
		// 延迟10毫秒后读取控件位置并开始动画
		new Handler().postDelayed(new Runnable() {
			public void run() {
				float toXDelta;
				if (isAuth) {
					// 认证过，靠右
					toXDelta = wifiAuthTitle.getX() + (wifiAuthTitle.getWidth() / 2 - wifiAuthTitle.getWidth() / 2);
				} else {
					// 没认证过，居中
					toXDelta = wifiAuthSettingTitle.getX() + (wifiAuthSettingTitle.getWidth() / 2 - wifiTranslationTitle.getWidth() / 2);
				}
				startTranslateAnimation(toXDelta, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Only an already-authenticated launch without isJrj goes straight to
						// layoutWifiAuth; every other case shows the settings panel.
						if (isAuth && !isJrj) {
							// 认证过
							wifiAuthWaitText.setVisibility(View.GONE);
							layoutWifiAuthSetting.setVisibility(View.GONE);
							layoutWifiAuth.setVisibility(View.VISIBLE);
						} else {
							// 未认证过
							wifiAuthWaitText.setVisibility(View.GONE);
							layoutWifiAuthSetting.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}, 10);
	}

	/**
	 * 开始平移动画
	 */
	private void startTranslateAnimation(float toXDelta, Animation.AnimationListener listener) {
		Common.println("wifiAuthSettingTitle:" + toXDelta);
		// Moves horizontally from the view's laid-out position by toXDelta over 1.5 s. Because
		// fillAfter is set, the indicator stays at the end point instead of snapping back.
		TranslateAnimation animation = new TranslateAnimation(0, toXDelta, 0, 0);
		animation.setDuration(1500); // 设置动画持续时间
		animation.setRepeatCount(0);// 设置重复次数
		wifiTranslationTitle.setAnimation(animation);
		animation.setFillAfter(true);
		animation.startNow();
		animation.setAnimationListener(listener);
	}

	/**
	 * 获取key
	 */
	private void getKey() {
		// Validation order is empty first, then phone format. The first failure puts the error and
		// focus on the phone field and stops.
		if (TextUtils.isEmpty(phone.getText().toString())) {
			phone.setError(getResources().getString(R.string.wifi_auth_activity_v2_phone_number_not_null));
			phone.requestFocus();
		} else if (!new CheckParams().isPhoneNumber(phone.getText().toString())) {
			phone.setError(getResources().getString(R.string.wifi_auth_activity_v2_input_right_phone_number));
			phone.requestFocus();
		} else {
			// The cancel listener only dismisses the dialog; the request, if sent, still completes
			// and its callbacks run.
			keyDialog = new LoadingDialog();
			keyDialog.progressDialogShowIsCancelable(this, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					keyDialog.progressDialogDismiss();
				}
			});
			Map<String, String> map = new HashMap<String, String>();
			map.put("marketId", CydycData.getMarketId(this));
			map.put("endUserMac", CydycData.getEndUserMac(this));
			map.put("phone", phone.getText().toString());
			Common.Toast(this, "marketId:" + CydycData.getMarketId(this) + ":endUserMac:" + CydycData.getEndUserMac(this));
			// Without a stored market id or device MAC, the dialog is closed and no request is
			// made.
			if (TextUtils.isEmpty(CydycData.getMarketId(this)) || TextUtils.isEmpty(CydycData.getEndUserMac(this))) {
				keyDialog.progressDialogClose();
			} else {
				WebAPI.getInstance(this).requestPost("http://10.5.4.11:8888/code.html", map, new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						keyDialog.progressDialogClose();
						Common.Toast(WifiAuthActivityV2.this, e.getMessage());
					}
					@Override
					public void onResponse(String response, int id) {
						keyDialog.progressDialogClose();
						Common.println(":返回数据:" + response);
						Common.Toast(WifiAuthActivityV2.this, response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optInt returns 0 for a missing or non-numeric "msg", so such replies
							// take the error branch.
							int msg = jsonObject.optInt("msg");// 1代表成功
							if (msg == 1) {
								// Only a successful send starts the countdown, which disables the
								// button until it ends.
								countdown();
							} else {
								// On failure, the server's message is read from result.errorInfo
								// and shown for the long toast duration.
								jsonObject = jsonObject.optJSONObject("result");
								Toast.makeText(WifiAuthActivityV2.this, jsonObject.optString("errorInfo"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON is only logged; the dialog has already been
							// closed above.
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * 认证
	 */
	private void auth() {
		if (TextUtils.isEmpty(phone.getText().toString())) {
			phone.setError(getResources().getString(R.string.wifi_auth_activity_v2_phone_number_not_null));
			phone.requestFocus();
		} else if (!new CheckParams().isPhoneNumber(phone.getText().toString())) {
			phone.setError(getResources().getString(R.string.wifi_auth_activity_v2_input_right_phone_number));
			phone.requestFocus();
		} else if (TextUtils.isEmpty(key.getText().toString())) {
			key.setError(getResources().getString(R.string.wifi_auth_activity_v2_validate_code_not_null));
			key.requestFocus();
		} else {
			authDialog = new LoadingDialog();
			authDialog.progressDialogShowIsCancelable(this, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					authDialog.progressDialogDismiss();
				}
			});
			// Sends the phone and code with the stored market id, device MAC, user URL and user
			// IP.
			Map<String, String> map = new HashMap<String, String>();
			map.put("marketId", CydycData.getMarketId(this));
			map.put("endUserMac", CydycData.getEndUserMac(this));
			map.put("phone", phone.getText().toString());
			map.put("code", key.getText().toString());
			map.put("userurl", CydycData.getUserUrl(this));
			map.put("userip", CydycData.getUserip(this));
			WebAPI.getInstance(this).requestPost("http://10.5.4.11:8888/bindOnline.html", map, new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					authDialog.progressDialogDismiss();
					Common.Toast(WifiAuthActivityV2.this, e.getMessage());
				}
				@Override
				public void onResponse(String response, int id) {
					authDialog.progressDialogDismiss();
					Common.println(":返回数据:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int msg = jsonObject.optInt("msg");// 1代表成功
						if (msg == 1) {
							// A successful bind reports the result code to the caller and closes
							// the screen.
							setResult(1048);
							finish();
						} else {
							jsonObject = jsonObject.optJSONObject("result");
							// A failed bind shows a generic failure text rather than the server's
							// error details.
							Toast.makeText(WifiAuthActivityV2.this, getResources().getString(R.string.wifi_auth_activity_v2_authentication_failed), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 倒计时
	 */
	private void countdown() {
		// Each loop sleeps one second, decrements i and posts START. Starting from 60, that gives
		// 59 START messages (59 down to 1); then i hits 0, is reset to 60 for the next run, and
		// one STOP ends the loop.
		new Thread(new Runnable() {
			public void run() {
				boolean bool = true;
				while (bool) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						i--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == 0) {
						i = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						bool = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created with the activity, so it is bound to the main thread's looper and can touch views
	 * for the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COUNTDOWN_START :
					// The label reads i when the message is handled, not when it was sent.
					getKey.setText(i + getResources().getString(R.string.wifi_auth_activity_v2_second));
					getKey.setEnabled(false);
					break;
				case COUNTDOWN_STOP :
					getKey.setText(getResources().getString(R.string.wifi_auth_activity_v2_again_obtain));
					getKey.setEnabled(true);
					break;
			}
		};
	};

	/**
	 * wifi广播
	 */
	class WifiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.println("action:" + intent.getAction());
			// Signal-strength broadcasts are received but produce no action.
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				System.out.println("网络状态改变");
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					System.out.println("wifi网络连接断开");
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					// The shared SSID is re-read from the system because the user may have joined
					// a different network in settings.
					String ssid = SystemInfoUtil.getSSID(context);
					System.out.println("连接到网络 " + ssid);
					// Only networks whose name contains WifiAuthUtil.SSID trigger the
					// configuration check.
					if (ssid.contains(WifiAuthUtil.SSID)) {
						new WifiAuthUtil(context).getConfig(new WifiAuthUtil.IShowAuthViewListener() {
							/**
							 * 是否展示认证界面
							 * 
							 * @param isAuthRequired
							 *            是否需要认证
							 * @param isConnectionAuthWifi
							 *            是否有和网络SSID
							 * @param ssid
							 *            网络的SSID
							 */
							@Override
							public void onShowAuth(boolean isAuthRequired, boolean isConnectionAuthWifi, String ssid) {
								Common.println("isAuthRequired:" + isAuthRequired + ":isConnectionAuthWifi:" + isConnectionAuthWifi + ":ssid:" + ssid);
								if (isAuthRequired) {// 是否需要认证
									// Here the indicator is centred under the auth title, using
									// the same formula as the first-time slide.
									float toXDelta = wifiAuthTitle.getX()
											+ (wifiAuthTitle.getWidth() / 2 - wifiTranslationTitle
													.getWidth() / 2);
									startTranslateAnimation(toXDelta, new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation arg0) {
										}
										@Override
										public void onAnimationRepeat(Animation arg0) {
										}
										@Override
										public void onAnimationEnd(Animation arg0) {
											// 认证过，进行 判读此界面
											// 是进行绑定认证还是进行触发认证
											if (isJrj) {// 进行触发认证
												wifiAuthWaitText.setVisibility(View.GONE);
												layoutWifiAuthSetting.setVisibility(View.VISIBLE);
											} else {// 进行绑定认证
												wifiAuthWaitText.setVisibility(View.GONE);
												layoutWifiAuthSetting.setVisibility(View.GONE);
												layoutWifiAuth.setVisibility(View.VISIBLE);
											}
										}
									});
								} else {
									// When no auth is required, the same result code as a
									// successful bind is returned and the screen closes.
									setResult(1048);
									finish();
								}
							}
						}, new WifiAuthUtil.IAppConfigCompleteListener() {

							@Override
							public void onAppConfigComplete(String appConfig) {
							}
						});
					}
				}
			}
		}
	}
}
