package com.garravio.webcore;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garravio.webcore.data.UmengData;
import com.garravio.webcore.data.UserData;
import com.garravio.webcore.data.WhiteUrlData;
import com.garravio.webcore.location.BaiduLocationAPI;
import com.garravio.webcore.receiver.MessageReadReceiver;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.garravio.webcore.util.CrashHandler;
import com.garravio.webcore.util.ImageLoaderConfigurationFactory;
import com.garravio.webcore.util.http.WebAPI;
import com.android.volley.cache.ImageCacheManager;
import com.android.volley.cache.RequestManager;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taobao.hotfix.HotFixManager;
import com.taobao.hotfix.PatchLoadStatusListener;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrinotraApplication extends Application {

	public boolean m_bKeyRight = true;

	public List<JSONObject> shoppingCarList;
	public JSONArray jsonItemArray;
	public JSONObject vipCardSettings = null;

	public CrashHandler crashHandler;

	public String localCity;
	public boolean isLoction = false;
	public double localLat = 0.0;
	public double localLng = 0.0;
	public static String height;
	public static String width;

	public final int START_APP = 4;
	private boolean isMyProcessInBackground = false;
	public boolean isMyProcessInTheBackground(){
		return isMyProcessInBackground;
	}

	public void setMyProcessInTheBackground(boolean mybg){
		isMyProcessInBackground = mybg;
	}

	/**
	 * "0" and "1F" are the values before any floor is chosen.
	 */
	private String mCurFloorId = "0";
	private String mCurFloorName = "1F";//默认第一层

	public String getCurFloorId(){
		return mCurFloorId;
	}

	public void setCurFloorId(String fid){
		mCurFloorId = fid;
	}

	public String getCurFloorName(){
		return mCurFloorName;
	}

	public void setCurFloorName(String floorName){
		mCurFloorName = floorName;
	}

	public static final String CALLBACK_RECEIVER_ACTION
			= "callback_receiver_action";

	/**
	 * 30 MB disk cache, 1024 * 1024 * 30 = 31,457,280 bytes.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 30;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100;  //PNG is lossless so quality is ignored but must be provided

	private static BrinotraApplication mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance() is non-null for any SDK callback triggered by the
		// initialisation that follows.
		mInstance = this;
		SDKInitializer.initialize(this);
		// 初始化
		initHotfixApp();
		initHotfix();
		getMyLocationByBaidu();
		init();
		initUmengPushConfig();
		// 分享
		PlatformConfig.setWeixin(Common.getWeiXin(), Common.getWeiXinSecret());
		PlatformConfig.setSinaWeibo(Common.getSina(), Common.getSinaSecret());

        // initOkhttp must precede initImageLoader, which passes okHttpClient to the image loader
        // config; if TLS setup threw, that client is still null at that point.
        initOkhttp();
		initImageLoader();
		// Runs last because the request goes through WebAPI, which uses the OkHttpUtils client
		// configured in initOkhttp.
		getWhiteUrl();
	}

	private void getWhiteUrl() {
		WebAPI webAPI = new WebAPI(this);
		Map<String, Object> map = new HashMap<>();
		webAPI.requestGet(Constant.GET_WHITE_LIST, map, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				Common.println("GET_WHITE_LIST error:" + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				Common.println("readMessage:" + response);
				try {
					JSONArray jsonArray = new JSONArray(response);
					// An empty array leaves the previously stored white list in place instead of
					// clearing it.
					if(jsonArray.length() > 0) {
						WhiteUrlData.setWhiteConfigs(BrinotraApplication.this, response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static String hitfixAppId;
	public static String hotfixAppVersion;

	private void initHotfixApp() {
		hitfixAppId = this.getResources().getString(R.string.hotfix_app_id);
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			hotfixAppVersion = packageInfo.versionName;
		} catch (Exception e) {
			// Falls back to a fixed version when package info cannot be read, so the hotfix SDK
			// always receives a non-null version.
			hotfixAppVersion = "1.0.0";
		}
	}

	private void initHotfix() {
		HotFixManager.getInstance().initialize(this, hotfixAppVersion, hitfixAppId, true, new PatchLoadStatusListener() {
			@Override
			public void onload(int mode, int code, String info, int handlePatchVersion) {
				Common.println("mode == " + mode + ",code == " + code + ",info == " + info + ",handlePatchVersion = " + handlePatchVersion);
				// Codes 1 and 12 are only logged; other codes produce just the generic log line.
				if (code == 1) {
					Common.println("补丁加载成功");
				} else if (code == 12) {
					Common.println("补丁生效需要重启");
				}
			}
		});
		HotFixManager.getInstance().queryNewHotPatch();
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = ImageLoaderConfigurationFactory.getConfig(this, okHttpClient);
		ImageLoader.getInstance().init(config);
	}

	private OkHttpClient okHttpClient;

	/**
	 * 设置证书校验方式
	 */
    private void initOkhttp() {
		try {

			//1、获取SSLContext
			SSLContext sc = SSLContext.getInstance("SSL");
			//2、获取信任管理器
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted CAs.
			tmf.init((KeyStore) null);
			// The first manager is taken as the X509 one; OkHttp needs the same manager it was
			// given in sslSocketFactory.
			X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
			//3、初始化SSLContext
			sc.init(null, new TrustManager[]{tm}, new SecureRandom());

			//4、构建OKHttp客户端
			okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(30L, TimeUnit.SECONDS)
					.readTimeout(30L, TimeUnit.SECONDS)
					.sslSocketFactory(sc.getSocketFactory(), tm)
					.build();

			// Only reached when every TLS step succeeds; otherwise OkHttpUtils keeps whatever
			// client it had before.
			OkHttpUtils.initClient(okHttpClient);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the extra dex files before onCreate, so classes outside the primary dex can be
		// loaded during initialisation.
		MultiDex.install(base);
	}

	public static BrinotraApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private void init() {

		RequestManager.init(this);
		createImageCache();
	}

	private void createImageCache() {
		ImageCacheManager.getInstance().init(this,
				this.getPackageCodePath(), DISK_IMAGECACHE_SIZE,
				DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY,
				ImageCacheManager.CacheType.DISK);
	}


	public static IUmengRegisterCallback mRegisterCallback;
	private PushBroadcastReceiver pushReceiver;
	private PushAgent mPushAgent;

	/**
	 * 阅读信息
	 */
	private void readMessage(String msgId) {
		String token = UserData.getUserToken(this);
		// Without a stored user token no request is sent, so logged-out users never report reads.
		if(!TextUtils.isEmpty(token)) {
			WebAPI webAPI = new WebAPI(this);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mallid", Common.getMid(this));
				jsonObject.put("messageid", msgId);

				JSONObject header = new JSONObject();
				header.put("Token", token);
				jsonObject.put("Header", header);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			webAPI.requestPostJson(Constant.ADD_READ_MESSAGE, jsonObject, new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					Common.println("ADD_GET_UNREADER_COUNT error:" + e.getMessage());
				}

				@Override
				public void onResponse(String response, int id) {
					Common.println("readMessage:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only a response with "m" equal to 1 counts as success; then the unread
						// count is refreshed so the badge reflects the message just read.
						if(jsonObject.has("m") && jsonObject.optInt("m") == 1) {
							getUnReaderCount();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 获取未阅读数
	 */
	private void getUnReaderCount() {
		String token = UserData.getUserToken(this);
		if(!TextUtils.isEmpty(token)) {
			WebAPI webAPI = new WebAPI(this);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("MallID", Common.getMid(this));
				JSONObject header = new JSONObject();
				header.put("Token", token);
				jsonObject.put("Header", header);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			webAPI.requestPostJson(Constant.ADD_GET_UNREADER_COUNT, jsonObject, new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					Common.println("ADD_GET_UNREADER_COUNT error:" + e.getMessage());
				}

				@Override
				public void onResponse(String response, int id) {
					Common.println("getUnReaderCount:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// On success the count in "d" is passed on as a string, and it is an empty
						// string if "d" is absent.
						if(jsonObject.has("m") && jsonObject.optInt("m") == 1) {
							String count = jsonObject.optString("d");

							Intent intent1 = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("count", count);
							intent1.putExtras(bundle);
							intent1.setAction(MessageReadReceiver.MESSAGE_READ);
							Common.println("message count = " + count);
							// Listeners registered for MessageReadReceiver.MESSAGE_READ receive
							// the new count under the key "count".
							sendBroadcast(intent1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void initUmengPushConfig() {
		// 初始化推送SDK，获取PushAgent的示例。
		mPushAgent = PushAgent.getInstance(this);
		if(null == pushReceiver){
			pushReceiver = new PushBroadcastReceiver();
		}
		mPushAgent.setDebugMode(true);
		mPushAgent.setNotificationPlaySound(1);

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context,
											  final UMessage msg) {

				Common.println("msg11111:" + msg.getRaw());
				// Posted to the main looper because Toast must be shown from a thread with a
				// Looper, and this callback is not assumed to run on one.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
			}

			/**
			 * 自定义通知栏样式的回调方法
			 * */
			@Override
			public Notification getNotification(Context context,
												UMessage msg) {
				Common.println("msg22222:" + msg.getRaw() + "msg.builder_id" + msg.builder_id);
				Notification mNotification;
				// builder_id 1 selects the custom RemoteViews layout; every other value falls back
				// to the SDK default style. Both paths refresh the unread count as a side effect
				// of building the notification.
				switch (msg.builder_id) {
					case 1:
						NotificationCompat.Builder builder =
								new NotificationCompat.Builder(context);
						Common.println("33333333333:");
						RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
								R.layout.notification_view);
						myNotificationView.setTextViewText(R.id.notification_title, msg.title);
						myNotificationView.setTextViewText(R.id.notification_text, msg.text);
						myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
								getLargeIcon(context, msg));
						myNotificationView.setImageViewResource(R.id.notification_small_icon,
								getSmallIconId(context, msg));
						builder.setContent(myNotificationView);
						builder.setAutoCancel(true);
						mNotification = builder.build();

						getUnReaderCount();
						//确保通知使用自定义视图
						mNotification.contentView = myNotificationView;
						break;
					default:
						//其他builder_id使用默认样式
						getUnReaderCount();
						mNotification = super.getNotification(context, msg);
						break;

				}
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		UmengNotificationClickHandler  notificationClickHandler = new UmengNotificationClickHandler() {

			@Override
			public void openUrl(Context context, UMessage uMessage) {
				Common.println("openUrl");
				startMsgAction(context, uMessage);
			}

			@Override
			public void openActivity(Context context, UMessage uMessage) {
				Common.println("openActivity");
				startMsgAction(context, uMessage);
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage uMessage) {
				Common.println("dealWithCustomAction");
				startMsgAction(context, uMessage);
			}

			@Override
			public void launchApp(Context context, UMessage uMessage) {
				Common.println("launchApp");
				startMsgAction(context, uMessage);
			}

			@Override
			public void handleMessage(Context context, UMessage uMessage) {
				super.handleMessage(context, uMessage);
			}

		};

		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回device token
				Common.println("device token: " + deviceToken);
				UmengData.setDeviceToken(BrinotraApplication.this, deviceToken);
				// The same broadcast is sent on success and on failure, so listeners are told
				// registration finished either way and must check UmengData for a token.
				sendBroadcast(new Intent(CALLBACK_RECEIVER_ACTION));
			}

			@Override
			public void onFailure(String s, String s1) {
				Common.println("register failed: " + s + " " + s1);
				sendBroadcast(new Intent(CALLBACK_RECEIVER_ACTION));
			}
		});
	}

	private void startMsgAction(Context context, UMessage uMessage) {
		// Each call appends R.string.count_key again to the field, so the action string grows on
		// every notification click; the receiver compares against the current value, so the
		// register, send and compare here must all read the same field value.
		PUSH_STATUS_BAR_COVER_CLICK_ACTION = PUSH_STATUS_BAR_COVER_CLICK_ACTION
				+ getResources().getString(R.string.count_key);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PUSH_STATUS_BAR_COVER_CLICK_ACTION);
		// Registers the shared pushReceiver on the application context just before sending, so the
		// broadcast below has a listener for this exact action string.
		getInstance().getApplicationContext().registerReceiver(pushReceiver, intentFilter);
		Intent intent1 = new Intent();
		intent1.putExtras(getBundle(uMessage));
		intent1.setAction(PUSH_STATUS_BAR_COVER_CLICK_ACTION);
		getInstance().getApplicationContext().sendBroadcast(intent1);
	}

	private String PUSH_STATUS_BAR_COVER_CLICK_ACTION = "PUSH_STATUS_BAR_COVER_CLICK_ACTION_";

	class PushBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself on first delivery, pairing with the register in
			// startMsgAction; a second broadcast before re-registration is not received.
			getInstance().getApplicationContext().unregisterReceiver(pushReceiver);
			Common.println("click:" + intent.getAction());
			Common.println("click:" + PUSH_STATUS_BAR_COVER_CLICK_ACTION);
			// Only the action built by the latest startMsgAction call is handled; any other action
			// reaching this receiver is ignored after it has already been unregistered.
			if(intent.getAction().equals(PUSH_STATUS_BAR_COVER_CLICK_ACTION)) {
				Bundle bundle = intent.getExtras();
				Common.println("push message =================== bundle: " + bundle);
				if(null != bundle) {
					// Marks the bundle so the started main activity can tell it was opened from a
					// push; a bundle of null (no extras) skips both the read report and the
					// activity start.
					bundle.putBoolean("isPush", true);
					String msgId = bundle.getString("msgId");
					// The read report is sent only when the push carried a non-empty msgid in its
					// extra block.
					if(!TextUtils.isEmpty(msgId)) {
						readMessage(msgId);
					}

					Common.startMainActivity(context, bundle);
				}
			}
		}
	}

	public void getMyLocationByBaidu() {
		// 根据百度的定位
		if (Common.isConnect(getApplicationContext())) {
			final BaiduLocationAPI api = BaiduLocationAPI
					.getInstance(getApplicationContext());
			api.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Stops updates on the first callback, so only one location reading is taken
					// per call.
					api.stop();
					// A location without a city counts as a failed fix; the last latitude and
					// longitude are kept and not reset.
					if (null != location && null != location.getCity()) {
						isLoction = true;
						// Strips the localised suffix from R.string.brinotra_application_city out
						// of the city name.
						localCity = location
								.getCity()
								.replace(
										getResources()
												.getString(
														R.string.brinotra_application_city),
										"");
						localLat = location.getLatitude();
						localLng = location.getLongitude();

					} else {
						isLoction = false;
					}
				}
			});
		}
	}

	/**
	 * Copies only the non-empty fields of the push "extra" object into the bundle, renaming
	 * "redirect" to "url" and "msgid" to "msgId"; with no extra object the bundle is empty but not
	 * null.
	 */
	private Bundle getBundle(UMessage msg) {
		JSONObject bodyObj = msg.getRaw().optJSONObject("extra");
		Common.println("getBundle: " + msg.getRaw());
		Common.println("body: " + msg.getRaw().optJSONObject("body"));
		Common.println("extra: " + bodyObj);
		Bundle bundle = new Bundle();
		if(null != bodyObj) {
			String MallID = bodyObj.optString("mid");
			String DetailID = bodyObj.optString("DetailID");
			String ActivityUrl = bodyObj.optString("redirect");
			String ActivityID = bodyObj.optString("ActivityID");
			String DetailParamID = bodyObj.optString("DetailParamID");
			String msgId = bodyObj.optString("msgid");
			if (!TextUtils.isEmpty(MallID)) {
				bundle.putString("mid", MallID);
			}
			if (!TextUtils.isEmpty(DetailID)) {
				bundle.putString("DetailID", DetailID);
			}
			if (!TextUtils.isEmpty(ActivityUrl)) {
				bundle.putString("url", ActivityUrl);
			}
			if (!TextUtils.isEmpty(ActivityID)) {
				bundle.putString("ActivityID", ActivityID);
			}
			if (!TextUtils.isEmpty(DetailParamID)) {
				bundle.putString("DetailParamID", DetailParamID);
			}
			if (!TextUtils.isEmpty(msgId)) {
				bundle.putString("msgId", msgId);
			}
		}
		return bundle;
	}
}
