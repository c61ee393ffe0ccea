/*
 * Application subclass that sets up process-wide services once at startup and holds state shared
 * across screens. onCreate applies the boot language, records itself as the static instance and
 * starts a one-shot Baidu location request that fills localCity, localLat and localLng. It then
 * installs the crash handler, the Volley request queue, the disk image cache, the Umeng push
 * handlers and the iFlytek speech utility. A notification click becomes a broadcast to
 * PushBroadcastReceiver, which opens the main activity with the message's extra fields.
 */
package com.garravio.brinotra;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.CrashHandler;
import com.android.volley.cache.ImageCacheManager;
import com.android.volley.cache.RequestManager;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrinotraApplication extends Application {

	/**
	 * Disk cache limit in bytes: 1024 * 1024 * 30 = 31,457,280, which is 30 MiB, passed to
	 * ImageCacheManager in createImageCache.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 30;

	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

	/**
	 * PNG is lossless, so Bitmap.compress ignores this quality value for the format chosen above.
	 */
	private static int DISK_IMAGECACHE_QUALITY = 100;

	/**
	 * Set in onCreate, so getInstance() returns null if it is called before the Application has
	 * been created.
	 */
	private static BrinotraApplication mInstance = null;

	public static String width;
	public static String height;

	public boolean m_bKeyRight = true;

	public JSONObject vipCardSettings = null;
	//附近商家
	public JSONArray jsonItemArray;

	// 位置
	public boolean isLoction = false;
	/**
	 * Starts as the default city resource read in onCreate and is replaced only when a location
	 * fix that includes a city arrives.
	 */
	public String localCity;
	public double localLat = 0, localLng = 0;

	public MallInfo mallInfos;

	public MallConfig mallConfigs;

	public List<JSONObject> shoppingCarList;

	public CrashHandler crashHandler;

	private PushAgent mPushAgent;
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;

	public final int START_APP = 4;
	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";

	private PushBroadcastReceiver pushReceiver;
	
	/**
	 * Selected floor, defaulting to id "0" named "1F", kept on the single Application so any code
	 * reaching getInstance() sees the same value.
	 */
	private String mCurFloorId = "0";//楼层id
	private String mCurFloorName = "1F";//楼层名字


	public String getCurFloorId() {
		return mCurFloorId;
	}

	public void setCurFloorId(String id) {
		this.mCurFloorId = id;
	}
	public String getCurFloorName() {
		return mCurFloorName;
	}

	public void setCurFloorName(String name) {
		this.mCurFloorName = name;
	}
	/**
	 * @Descripiton 初始化应用程序
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		localCity = (getResources().getString(R.string.brinotra_application_beijing));
		// The boot language is applied before the SDKs and push handlers are set up; localCity
		// above is read from resources before this call.
		setLanguage();
		// Must be set before initUmengPushConfig, because the click handler and
		// PushBroadcastReceiver reach the context through getInstance().
		mInstance = this;
		SDKInitializer.initialize(this);

		getMyLocationByBaidu();

		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		init();

		if ((ReleaseConfig.isOpenHXChat(getApplicationContext()))) {
		}
		initUmengPushConfig();
		SpeechUtility.createUtility(getApplicationContext(), "appid="+getString(R.string.app_id));

	}

	private void setLanguage() {
		if (ReleaseConfig.isOpenLanguageSetting(this)) {
			LanguageControl lControl = new LanguageControl(this);
			lControl.setBootLanguage();
		}
	}

	public static BrinotraApplication getInstance() {
		return mInstance;
	}
	public void setHXUserName(String userName){
	}
	public void setHXPassword(String pwd){
	}
	/**
	 * @Description 终止应用程序，应用程序退出时调用
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Requests a location fix only when Common.isConnect reports a connection; offline, isLoction
	 * stays false and localCity keeps its default. The callback stops the API on its first result,
	 * so only one fix is taken, and a fix without a city sets isLoction false and leaves the city
	 * and coordinates unchanged.
	 */
	public void getMyLocationByBaidu() {
		if (Common.isConnect(getApplicationContext())) {
			final BaiduLocationAPI api = BaiduLocationAPI
					.getInstance(getApplicationContext());
			api.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
				@Override
				public void onReceiveLocation(BDLocation BDLocation) {
					api.stop();
					if (BDLocation != null && BDLocation.getCity() != null) {
						isLoction = true;
						// The city suffix string resource is removed from the reported name before
						// it is stored.
						localCity = BDLocation
								.getCity()
								.replace(
										getResources().getString(
												R.string.brinotra_application_city),
										"");
						localLat = BDLocation.getLatitude();
						localLng = BDLocation.getLongitude();
					} else {
						isLoction = false;
					}
				}
			});
		}
	}

	private void init() {
		RequestManager.init(this);
		createImageCache();
	}

	private void createImageCache() {
		ImageCacheManager.getInstance().init(this, getPackageCodePath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.DISK);
	}
	
	/**
	 * One-shot receiver for the broadcast sent in handleMessage. It unregisters itself on
	 * delivery, then, if the action matches the current PUSH_STATUS_BAR_COVER_CLICK_ACTION and
	 * extras exist, adds isPush=true and opens the main activity with them.
	 */
	class PushBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			BrinotraApplication.getInstance().getApplicationContext()
					.unregisterReceiver(pushReceiver);
			Common.println("click:"+intent.getAction());
			Common.println("click:"+PUSH_STATUS_BAR_COVER_CLICK_ACTION);
			if(intent.getAction().equals(PUSH_STATUS_BAR_COVER_CLICK_ACTION)){
				Bundle bundle=intent.getExtras();
				Common.println("push message =================== bundle: " + bundle);
				if(bundle!=null){
					bundle.putBoolean("isPush", true);
					Common.startMainActivity(context, bundle);
				}
			}
		}
	}

	/**
	 * Base action for the click broadcast; handleMessage appends the count_key string on every
	 * click, so the value grows with each click.
	 */
	private String PUSH_STATUS_BAR_COVER_CLICK_ACTION = "PUSH_STATUS_BAR_COVER_CLICK_ACTION_";
	/**
	 * Attaches every Umeng callback to the PushAgent. The receiver is created only once, so
	 * repeated calls reuse the instance that handleMessage registers.
	 */
	public void initUmengPushConfig() {
		mPushAgent = PushAgent.getInstance(this);
		if (pushReceiver==null){
			pushReceiver=new PushBroadcastReceiver();
		}
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				Common.println("msg11111:"+msg.getRaw());
				// Posting to a main-looper Handler keeps the click tracking and the Toast on the
				// UI thread, whichever thread delivers the message.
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
			public Notification getNotification(Context context, UMessage msg) {
				Notification mNotification = null;
				Common.println("msg22222:"+msg.getRaw()+"msg.builder_id"+msg.builder_id);
				// builder_id 1 selects the custom notification_view layout, filled with the
				// message's title, text and icons.
				switch (msg.builder_id) {
				case 1:
					Common.println("33333333333:");
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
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
					mNotification = builder.getNotification();
					mNotification.contentView=myNotificationView;
					break;
				default:
					//默认为0，若填写的builder_id并不存在，也使用默认。
					mNotification =  super.getNotification(context, msg);
					break;
				}
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		/**
		 * 自定义行为的回调处理
		 * */
	
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Common.println("click");
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void handleMessage(Context context, UMessage uMessage) {
				// super runs the SDK's default click handling first; the click is then turned into
				// a broadcast to pushReceiver that carries the fields from getBundle.
				super.handleMessage(context, uMessage);
				System.out.println("handleMessage:"+uMessage.getRaw());
				// Appending before building the filter and the intent gives both the same new
				// action; for example, the second click uses the base action followed by two
				// copies of count_key.
				PUSH_STATUS_BAR_COVER_CLICK_ACTION+=getResources().getString(R.string.count_key);
				IntentFilter intentFilter=new IntentFilter();
				intentFilter.addAction(PUSH_STATUS_BAR_COVER_CLICK_ACTION);
				// Registration happens before sendBroadcast so the receiver is in place when the
				// intent is delivered.
				BrinotraApplication.getInstance().getApplicationContext()
						.registerReceiver(pushReceiver, intentFilter);
				Intent intent = new Intent();
				intent.putExtras(getBundle(uMessage));
				intent.setAction(PUSH_STATUS_BAR_COVER_CLICK_ACTION);
				BrinotraApplication.getInstance().getApplicationContext()
						.sendBroadcast(intent);

			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// Both registration callbacks broadcast CALLBACK_RECEIVER_ACTION without the token; they
		// are kept in public static fields as well as given to the PushAgent.
		mRegisterCallback = new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				//onRegistered方法的参数registrationId即是device_token
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
				sendBroadcast(intent);
			}
		};
		mPushAgent.setRegisterCallback(mRegisterCallback);

		mUnregisterCallback = new IUmengUnregisterCallback() {
			@Override
			public void onUnregistered(String registrationId) {
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
				sendBroadcast(intent);
			}
		};
		mPushAgent.setUnregisterCallback(mUnregisterCallback);
	
	}
	/**
	 * Copies up to five routing fields from the raw message's "extra" object, skipping any that
	 * are missing or empty, since optString yields "" for absent keys. Without an extra object the
	 * bundle is empty. Example: extra {"mid":"12","url":""} yields a bundle holding only mid=12.
	 */
	private Bundle getBundle(UMessage uMessage) {
		JSONObject jsStr = uMessage.getRaw();
		JSONObject extra=jsStr.optJSONObject("extra");
		Common.println("getBundle: "+uMessage.getRaw());
		Common.println("body: "+uMessage.getRaw().optJSONObject("body"));
		Common.println("extra: "+extra);
		Bundle bundle=new Bundle();
		if (extra!=null){//如果含有指定格式的业务参数，就取出来。

	    	   String mid = extra.optString("mid");
	    	   String DetailID = extra.optString("DetailID");
	    	   String url = extra.optString("url");
	    	   String ActivityID = extra.optString("ActivityID");
	    	   String DetailParamID = extra.optString("DetailParamID");

	    	   if (!TextUtils.isEmpty(mid)) {
	    		   bundle.putString("mid",mid);
	    	   }
	    	   if (!TextUtils.isEmpty(DetailID)) {
	    		   bundle.putString("DetailID",DetailID);
	    	   }
	    	   if (!TextUtils.isEmpty(url)) {
	    		   bundle.putString("url",url);
	    	   }
	    	   if (!TextUtils.isEmpty(ActivityID)) {
	    		   bundle.putString("ActivityID",ActivityID);
	    	   }
	    	   if (!TextUtils.isEmpty(DetailParamID)) {
	    		   bundle.putString("DetailParamID",DetailParamID);
	    	   }
		}
		return bundle;
	}
}
