/*
 * Coordinates indoor positioning: it binds a beacon ranging manager and a sensor service, feeds
 * beacon readings into per-region lists, and merges those lists into a signal-ranked scan result
 * whenever the sensor service asks for position data. Callers obtain the single instance, call
 * initSDK, and then use startScanDevice or pauseGetBeaconLocation to start or stop ranging and
 * sensor refreshes, ending with destroySDKManager. A background loop wakes every 15 seconds: it
 * asks a server to authorise the key until that succeeds, then uploads cached readings every five
 * minutes. Callbacks reach the listener on fresh threads, and locks guard the lists shared between
 * them.
 */
package com.wellevia.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.wellevia.beaconlib.utils.WelleviaLocation;
import com.wellevia.cybertool.tool.BeaconFARequest;
import com.wellevia.cybertool.tool.BeaconRequestCallback;
import com.wellevia.jni.WelleviaJniHelper;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.RangeNotifier;
import com.radiusnetworks.ibeacon.Region;
import com.radiusnetworks.ibeacon.service.WelleviaSensorService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class WelleviaSDKManager {

	/**
	 * Status code passed to onSDKWorkStatus.
	 */
	public static final int STATUS_SDK_WORK_GPS_NOT_OPEN = 1;
	
	public static final int STATUS_SDK_WORK_SERVER_CONN_TIMEOUT = 2;

	/**
	 * Message codes shared with the sensor service: the service is sent the test, refresh and
	 * pause codes, and the two ON_GET codes are the replies handled by messageHandler.
	 */
	public static final int MSG_SDK_SENSOR_TEST = 3;
	//开始刷新检测
	public static final int MSG_SDK_SENSOR_START_REFRESH_SENSOR = 4;
	
	public static final int MSG_SDK_SENSOR_PAUSE_REFRESH_SENSOR = 5;
	
	public static final int MSG_SDK_SENSOR_ON_GET_POS_ATTR = 6;
	
	public static final int MSG_SDK_SENSOR_ON_GET_ANGLE = 7;
	
	/**
	 * SDK回调接口
	 *
	 */
	public interface WelleviaSDKListener {
		/**
		 * 获取扫描到的Beacon
		 * @param beaconInfo 搜索到的Beacon设备
		 * @return 要保留的Beacon；返回null则丢弃该Beacon
		 */
		public BeaconInfo onBLEDeviceScaned(BeaconInfo beaconInfo);

		/**
		 * SDK的工作状态
		 * @param status
		 */
		public void onSDKWorkStatus(int status);
		
		/**
		 * 计算当前的位置
		 * @param floor 楼层编号
		 * @param x
		 * @param y
		 * @param accuracy
		 */
		public void onCalculatePosition(int floor, float x, float y, float accuracy);
		
		/**
		 * WelleviaSDKManager实例初始化成功
		 */
		public void onWelleviaSDKManagerReady();
		
		/**
		 * 获取手机的朝向
		 * @param angle 角度值
		 */
		public void onGetAngle(float angle);
	}

	private Context context;

	WelleviaSDKListener listener;

	private IBeaconManager beaconManager;

	/**
	 * Guards scanResults, which is cleared by the start and pause threads and rebuilt by the
	 * handler.
	 */
	ReentrantLock scanLock;
	private ArrayList<IBeacon> rangedBeacons;
	/**
	 * cacheLock guards cachedBeacons, rangedBeacons and the per-region lists, which are written on
	 * ranging threads and read by the check loop and the handler.
	 */
	ArrayList<BeaconInfo> beacons;
	private ArrayList<BeaconInfo> uploadBeacons;
	private ArrayList<BeaconInfo> cachedBeacons;
	ReentrantLock cacheLock;
	private ReentrantLock locationLock;
	private Thread checkThread;

	private Messenger replyMessenger;
	private Messenger sensorMessenger;

	/**
	 * canUse, working and scanning are only changed through the synchronized update methods;
	 * canUse going false ends the check loop and disables ranging intake.
	 */
	private boolean canUse = true;
	private boolean working = false;
	private boolean iBeaconConnected = false;
	private boolean serviceBound = false;

	private boolean scanning = false;
	private Thread scanThread;

	/**
	 * Milliseconds of the last successful authorisation or upload; the five-minute upload interval
	 * is measured from here.
	 */
	long lastUploadTime = 0;

	private Thread pauseThread;
	private LocationManager locationManager;
	private WelleviaLocation currentLocation;

	private String appKey = "";
	private int customerID = -1;

	/**
	 * Cleared by destroySDKManager so the check loop exits after its current 15-second sleep.
	 */
	private boolean active = true;

	/**
	 * Sent to the sensor service, clamped to 0.5 through 1.5 when the service connects.
	 */
	private float accRate = -1;

	ArrayList<BeaconInfo> scanResults;

	/**
	 * One list per ranged proximity UUID, keyed by the lowercase UUID string, holding the
	 * listener-filtered readings of the latest ranging callback for that region.
	 */
	Map<String, ArrayList<BeaconInfo>> regionBeacons;

	private static WelleviaSDKManager instance = null;

	/**
	 * The native library is loaded before any JNI call, and the Handler field is created during
	 * construction, so it uses the looper of the thread that first calls getSDKManager.
	 */
	private WelleviaSDKManager(Context mContext, WelleviaSDKListener listener) {
		this.context = mContext;
		this.listener = listener;
		System.loadLibrary("PosAlgoJni");

		beaconManager = IBeaconManager.getInstanceForApplication(mContext);
		beaconManager.setManager2SDKListener(managerListener);

		scanLock = new ReentrantLock();
		rangedBeacons = new ArrayList<IBeacon>();
		beacons = new ArrayList<BeaconInfo>();
		uploadBeacons = new ArrayList<BeaconInfo>();
		cachedBeacons = new ArrayList<BeaconInfo>();
		cacheLock = new ReentrantLock();
		locationLock = new ReentrantLock();
		replyMessenger = new Messenger(messageHandler);

		scanResults = new ArrayList<BeaconInfo>();

		regionBeacons = new HashMap<String, ArrayList<BeaconInfo>>();
		regionBeacons.put("AB8190D5-D11E-4941-ACC4-42F30510B408".toLowerCase(),
				new ArrayList<BeaconInfo>());
		regionBeacons.put("7C711E3C-E501-A373-1EC0-E4DCD5510C9F".toLowerCase(),
				new ArrayList<BeaconInfo>());
		regionBeacons.put("43B03DE1-16FD-4D27-9164-3A846E5C957E".toLowerCase(),
				new ArrayList<BeaconInfo>());
		regionBeacons.put("26E948D7-2871-42A5-B34C-267145E513AF".toLowerCase(),
				new ArrayList<BeaconInfo>());
		regionBeacons.put("FDA50693-A4E2-4FB1-AFCF-C6EB07647825".toLowerCase(),
				new ArrayList<BeaconInfo>());
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their context and
	 * listener until destroySDKManager clears it.
	 */
	public static WelleviaSDKManager getSDKManager(Context context,
			WelleviaSDKListener listener) {
		if (instance == null) {
			instance = new WelleviaSDKManager(context, listener);
		}

		return instance;
	}

	/**
	 * Stores the credentials, then binds the beacon manager and sensor service, seeds the native
	 * position state with the start floor and coordinates, subscribes to location fixes once per
	 * second and starts the check loop.
	 */
	public void initSDK(int customerID, String app_key, int initFloor, float initX, float initY, float accRate) {

		this.appKey = app_key;
		this.customerID = customerID;
		this.accRate = accRate;

		// A null or empty key, or customer id -1, calls updateWorking(-1), which also sets canUse
		// false, and returns before anything is bound or started.
		if (this.appKey == null || this.appKey.length() <= 0
				|| this.customerID == -1) {
			updateWorking(-1);
			return;
		}

		beaconManager.bind(beaconConsumer);

		Intent startService = new Intent(context, WelleviaSensorService.class);
		context.bindService(startService, sensorConnection,
				Context.BIND_AUTO_CREATE);

		WelleviaJniHelper.CYWBBPositionInit(0, initFloor, initX, initY, accRate);
		
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		// 取得效果最好的criteria
		String provider = locationManager.getBestProvider(criteria, true);
		// With no enabled provider matching the criteria, no location is recorded and scanned
		// beacons carry no coordinates.
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, 1000, 0,
					locationListener);
		}

		checkThread = new Thread(checkTask);
		checkThread.start();
	}

	/**
	 * The work runs on a new thread and marks scanning true only after ranging and the sensor
	 * refresh request have been issued.
	 */
	public void startScanDevice() {

		// A start is skipped only while an earlier scan thread is still running and scanning has
		// not yet been set.
		if (scanThread != null && scanThread.isAlive() && !updateScanning(0)) {
			return;
		}

		scanThread = new Thread() {
			@Override
			public void run() {
				scanLock.lock();
				scanResults.clear();
				scanLock.unlock();

				// Ranging is stopped and scanResults emptied first, so stale readings are not
				// ranked after the restart.
				beaconManager.stopRangedRegion();

				Region regionChangTai = new Region("ChangTai",
						"AB8190D5-D11E-4941-ACC4-42F30510B408", null, null);
				Region regionDaYueCheng = new Region("DaYueCheng",
						"7C711E3C-E501-A373-1EC0-E4DCD5510C9F", null, null);
				Region regionMall = new Region("Mall",
						"43B03DE1-16FD-4D27-9164-3A846E5C957E", null, null);
				Region regionRetail = new Region("Retail",
						"26E948D7-2871-42A5-B34C-267145E513AF", null, null);
				Region regionWeChat = new Region("WeChat",
						"FDA50693-A4E2-4FB1-AFCF-C6EB07647825", null, null);
				// A RemoteException stops the remaining region starts but the sensor refresh
				// message is still sent.
				try {
					beaconManager.startRangingBeaconsInRegion(regionChangTai);
					beaconManager.startRangingBeaconsInRegion(regionDaYueCheng);
					beaconManager.startRangingBeaconsInRegion(regionMall);
					beaconManager.startRangingBeaconsInRegion(regionRetail);
					beaconManager.startRangingBeaconsInRegion(regionWeChat);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = MSG_SDK_SENSOR_START_REFRESH_SENSOR;
				// sensorMessenger stays null until the sensor service connects, so a scan started
				// earlier sends no refresh request.
				if (sensorMessenger != null) {
					try {
						sensorMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				updateScanning(1);
			}
		};
		scanThread.start();
	}

	/**
	 * Unbinding happens only for connections that reported success; clearing instance lets the
	 * next getSDKManager build a new manager.
	 */
	public void destroySDKManager() {

		active = false;

		if (iBeaconConnected) {
			beaconManager.unBind(beaconConsumer);
		}

		if (serviceBound) {
			context.unbindService(sensorConnection);
		}

		instance = null;
	}

	public void pauseGetBeaconLocation() {
		// A pause is skipped only while an earlier pause thread is running and scanning is still
		// true.
		if (pauseThread != null && pauseThread.isAlive() && updateScanning(0)) {
			return;
		}

		pauseThread = new Thread() {

			@Override
			public void run() {
				scanLock.lock();
				scanResults.clear();
				scanLock.unlock();

				beaconManager.stopRangedRegion();

				Message msg = new Message();

				msg.what = MSG_SDK_SENSOR_PAUSE_REFRESH_SENSOR;
				if (sensorMessenger != null) {
					try {
						sensorMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				updateScanning(-1);
			}
		};
		pauseThread.start();
	}

	/**
	 * Returns false when there is no active network.
	 */
	private boolean isNetworkAvailable() {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
	}

	private Runnable checkTask = new Runnable() {

		@Override
		public void run() {
			// Runs until destroySDKManager clears active or canUse turns false, each pass sleeping
			// 15 seconds.
			while (active && updateCanUse(0)) {

				try {
					// Until the server accepts the key, each pass with a network sends one
					// authorisation request on its own thread; result 0 marks working and resets
					// the upload timer, 701 disables the SDK and ends this loop, and other results
					// leave it to retry on the next pass.
					if (!updateWorking(0)) {
						if (isNetworkAvailable()) {
							new Thread(
									new SdkInitCheckRequest(
											new BeaconRequestCallback() {
												@Override
												public void requestFinished(
														BeaconFARequest request) {
													SdkInitCheckRequest cr = (SdkInitCheckRequest) request;
													if (cr.result == 0) {
														updateWorking(1);
														Date date = new Date(
																System.currentTimeMillis());
														lastUploadTime = date
																.getTime();
													} else if (cr.result == 701) {
														updateWorking(-1);
													}
												}
											}, appKey, customerID, context
													.getPackageName())).start();
						}

					} else {
						long nowTime = new Date(System.currentTimeMillis())
								.getTime();

						// Uploads run once at least 300,000 ms (five minutes) have passed since
						// the last success, and only with a network.
						if (nowTime - lastUploadTime >= 1000 * 60 * 5) {
							if (isNetworkAvailable()) {
								cacheLock.lock();
								uploadBeacons.clear();
								// Walking from the newest cached reading backwards keeps only the
								// newest reading of each major/minor pair; because the size check
								// allows adding at size 30, up to 31 distinct beacons are sent.
								for (int i = cachedBeacons.size() - 1; i >= 0; i--) {
									BeaconInfo aBeacon = cachedBeacons.get(i);
									boolean contained = false; 
									for (BeaconInfo aUploadbeacon : uploadBeacons) {
										if (aBeacon.getMajorID() == aUploadbeacon
												.getMajorID()
												&& aBeacon.getMinorID() == aUploadbeacon
														.getMinorID()) {
											contained = true;
											break;
										}
									}
									if (!contained){
										if (uploadBeacons.size() <= 30){
											uploadBeacons.add(aBeacon);
										}
									}
								}
								cacheLock.unlock();
								
								cacheLock.lock();
								final ArrayList<BeaconInfo> tempArray = new ArrayList<BeaconInfo>();
								tempArray.addAll(uploadBeacons);
								// Identity set of every cached reading present now, including
								// duplicates left out of the upload, so a success removes exactly
								// these objects and keeps readings added while the request was in
								// flight.
								final Set<BeaconInfo> sentCache = Collections
										.newSetFromMap(new IdentityHashMap<BeaconInfo, Boolean>());
								sentCache.addAll(cachedBeacons);
								cacheLock.unlock();
								
								new Thread(
										new SdkBeaconUploadRequest(
												new BeaconRequestCallback() {
													@Override
													public void requestFinished(
															BeaconFARequest request) {
														SdkBeaconUploadRequest urr = (SdkBeaconUploadRequest) request;
														if (urr.result == 0) {
															Date date = new Date(
																	System.currentTimeMillis());
															lastUploadTime = date
																	.getTime();
															cacheLock.lock();
															cachedBeacons.removeAll(sentCache);
															cacheLock.unlock();
														}
													}
												}, appKey, customerID,
												tempArray)).start();
							}
						}
					}

					Thread.sleep(1000 * 15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Negative sign clears working and also clears canUse, positive sets working and restamps
	 * lastUploadTime, and zero just reads; all three return the current value.
	 */
	synchronized boolean updateWorking(int sign) {
		if (sign < 0) {
			working = false;
			updateCanUse(-1);
		}
		if (sign > 0) {
			working = true;
			Date date = new Date(System.currentTimeMillis());
			lastUploadTime = date.getTime();
		}

		return working;
	}

	/**
	 * Same sign convention: negative disables, positive enables, zero reads.
	 */
	private synchronized boolean updateCanUse(int sign) {
		if (sign < 0) {
			canUse = false;
		}
		if (sign > 0) {
			canUse = true;
		}

		return canUse;
	}

	/**
	 * Same sign convention applied to the scanning flag.
	 */
	private synchronized boolean updateScanning(int sign) {
		if (sign < 0) {
			scanning = false;
		}
		if (sign > 0) {
			scanning = true;
		}

		return scanning;
	}

	private IBeaconConsumer beaconConsumer = new IBeaconConsumer() {

		@Override
		public void onIBeaconServiceConnect() {
			iBeaconConnected = true;
			
			// Each ranging callback is processed on a new thread and ignored once canUse is false.
			beaconManager.setRangeNotifier(new RangeNotifier() {

				@Override
				public void didRangeBeaconsInRegion(
						Collection<IBeacon> iBeacons, final Region region) {
					new Thread() {
						public void run() {
							if (updateCanUse(0)) {
								cacheLock.lock();

								rangedBeacons.clear();
								rangedBeacons.addAll(iBeacons);
								
								// The region's list is replaced, not appended to, so it always
								// reflects only the latest callback for that UUID.
								ArrayList<BeaconInfo> regionScan = regionBeacons.get(region.getProximityUuid());
								regionScan.clear();
								Date date = new Date(
										System.currentTimeMillis());
								for (IBeacon b : iBeacons) {
									BeaconInfo bi = new BeaconInfo(b.getMajor(), b.getMinor(), b.getRssi(), b.getAccuracy());
									// The listener may alter or replace the reading; a null return
									// drops it from both the region list and the upload cache.
									bi = listener.onBLEDeviceScaned(bi);
									if (bi != null) {
										// Scan time is whole seconds, for example 12,345,678 ms
										// becomes 12,345.
										bi.setScanTime((int) (date.getTime() / 1000));
										// Coordinates come from the last location fix, read under
										// locationLock since fixes arrive on another thread.
										locationLock.lock();
										if (currentLocation != null){
											bi.setLongitude(currentLocation.getmLocation().getLongitude());
											bi.setLatitude(currentLocation.getmLocation().getLatitude());
										}
										locationLock.unlock();
										regionScan.add(bi);
										cachedBeacons.add(bi);
									}
								}
								
								cacheLock.unlock();
							}
						}
					}.start();
				}
			});

			beaconManager.setMonitorNotifier(new MonitorNotifier() {

				@Override
				public void didEnterRegion(Region region) {

				}

				@Override
				public void didExitRegion(Region region) {
					// The finally block resumes monitoring of the other beacons for this major
					// even when stopping ranging throws.
					if (region != null) {
						try {
							beaconManager.stopRangingBeaconsInRegion(region);
						} catch (RemoteException e) {
							e.printStackTrace();
						}finally {
							beaconManager.startMonitoringOtherBeaconsInRegion(region.getMajor());
						}
					}
				}

				@Override
				public void didDetermineStateForRegion(int state,
						Region region) {
					// Entering a region starts its data fetch by major, stops monitoring the
					// others for that major and begins ranging it.
					if (state == MonitorNotifier.INSIDE) {
						if (region != null) {
							try {
								beaconManager.startGetBeaconDataByRegion(region.getMajor());
								beaconManager.stopMonitoringOtherBeaconsInRegion(region.getMajor());
								beaconManager.startRangingBeaconsInRegion(region);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});

			// Readiness is reported only after both notifiers are installed.
			new Thread() {
				public void run() {
					listener.onWelleviaSDKManagerReady();
				}
			}.start();

		}
		@Override
		public Context getApplicationContext() {
			return context.getApplicationContext();
		}

		@Override
		public void unbindService(ServiceConnection connection) {
			context.unbindService(connection);
		}

		@Override
		public boolean bindService(Intent intent, ServiceConnection connection,
				int mode) {
			return context.bindService(intent, connection, mode);
		}

		@Override
		public void onReceiveBeaconMsg(Message msg) {
			
		}
	};

	private IBeaconManager.Manager2SDKListener managerListener = new IBeaconManager.Manager2SDKListener() {

		@Override
		public void onManagerWorkStatus(final int status) {
			// Status is relayed on a new thread so the listener never runs on the manager's
			// callback thread.
			new Thread() {
				public void run() {
					listener.onSDKWorkStatus(status);
				}
			}.start();

		}

	};

	private ServiceConnection sensorConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBound = true;
			sensorMessenger = new Messenger(service);

			Message msg = new Message();
			msg.replyTo = replyMessenger;
			msg.what = MSG_SDK_SENSOR_TEST;
			Bundle bd = new Bundle();
			// The rate is clamped into 0.5 through 1.5 and the field updated too, for example 0.2
			// becomes 0.5 and 2.0 becomes 1.5.
			if (accRate < 0.5f){
				accRate = 0.5f;
			}
			if (accRate > 1.5f){
				accRate = 1.5f;
			}
			bd.putFloat("acc_rate", accRate);
			msg.setData(bd);
			try {
				sensorMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A position-attribute reply rebuilds scanResults on a new thread, unless canUse is
			// false.
			case MSG_SDK_SENSOR_ON_GET_POS_ATTR:
				Bundle data = msg.getData();
				final float newDirection = data.getFloat("angle");
				if (updateCanUse(0)){
					Log.d("----->", "Enter doGetPosJni");
					new Thread(){
						public void run(){
							// Newest reading of each beacon over all regions, strongest signal first
							scanLock.lock();
							scanResults.clear();
							cacheLock.lock();
							for (Map.Entry<String, ArrayList<BeaconInfo>> entry : regionBeacons.entrySet()){
								ArrayList<BeaconInfo> aScanResult = entry.getValue();
								// Iterating each region list from its end keeps the first reading
								// met for each major/minor pair; a pair seen in several regions
								// keeps the one from the region iterated first.
								for (int i=aScanResult.size()-1; i>=0; i--){
									BeaconInfo temp = aScanResult.get(i);
									boolean flag = false;
									for (BeaconInfo aRes : scanResults){
										if (aRes.getMajorID() == temp.getMajorID() &&
												aRes.getMinorID() == temp.getMinorID()){
											flag = true;
											break;
										}
									}
									if (!flag){
										scanResults.add(temp);
									}
								}
							}
							cacheLock.unlock();
							Collections.sort(scanResults, comparator);
							scanLock.unlock();
						}
					}.start();
				}
				break;
			// The angle is forwarded to the listener on a new thread.
			case MSG_SDK_SENSOR_ON_GET_ANGLE:
				Bundle data2 = msg.getData();
				final float angle = data2.getFloat("angle");
				new Thread(){
					public void run(){
						listener.onGetAngle(angle);
					}
				}.start();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Each fix replaces currentLocation; once the SDK is inactive or disabled, the next
			// fix also unsubscribes this listener.
			locationLock.lock();
			
			if (locationManager != null){
				currentLocation = new WelleviaLocation(location);
			}
			
			if (!active || !canUse){
				locationManager
				.removeUpdates(locationListener);
			}
			
			locationLock.unlock();
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Orders by descending RSSI, so a reading at -60 sorts before one at -80, and equal RSSI
	 * leaves the order to the stable sort.
	 */
	Comparator<BeaconInfo> comparator = new Comparator() {
		@Override
		public int compare(Object object1, Object object2) {
			BeaconInfo bi1 = (BeaconInfo) object1;
			BeaconInfo bi2 = (BeaconInfo) object2;
			if (bi1.getRssi() > bi2.getRssi())
				return -1;
			else if (bi1.getRssi() == bi2.getRssi())
				return 0;
			else
				return 1;
		}
	};
}
