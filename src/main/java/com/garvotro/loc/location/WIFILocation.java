/*
 * Fetches a WiFi-based position from a remote location service while running, but only when
 * Bluetooth positioning has no fix. A Worker thread triggers a WiFi scan every 200 ms and calls
 * calculateCoordinate on every fifth pass. That method fetches a coordinate, checks its building
 * against the building of the configured mall, and smooths it over a seven-entry sliding window.
 * The result goes either to LocationPublisher or to inertial navigation. Failures go through
 * publishErrorState, and alarmHandler on the main looper shows throttled toasts in develop mode.
 */
package com.garvotro.loc.location;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garvotro.loc.exception.LocationServerException;
import com.garvotro.loc.exception.NetworkException;
import com.garvotro.loc.exception.NetworkTimeoutException;
import com.garvotro.loc.exception.UnknownException;
import com.garvotro.loc.util.DeviceUtils;
import com.garvotro.loc.util.HttpUtil;
import com.garvotro.loc.util.LocationUtil;
import com.garvotro.loc.util.LogMgr;
import com.garvotro.loc.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class WIFILocation {
	
	/**
	 * Message codes posted to alarmHandler from worker-side failures; each selects one toast in
	 * handleMessage.
	 */
	private static final int MSG_NETSTAT_ALARM = 1; // 网络异常
	private static final int MSG_LOCATION_SERVER_ALARM = 2; // 定位服务器异常
	private static final int MSG_UNKNOWN_ALARM = 3; // 未知异常
	private static final int MSG_NETWORK_TIMEOUT_ALARM = 4; // 连接超时
	
	/**
	 * Once failureCount reaches 5, inertial navigation's coordinate level is switched to INERTIAL
	 * on every further failure.
	 */
	private static final int MAX_LOCATION_FAILURE_COUNT = 5;
	/**
	 * Minimum milliseconds between two toasts of one kind; network error and timeout share
	 * lastNetStatAlarmTime, so they throttle each other.
	 */
	private static final int NET_STAT_ALARM_INTERVAL = 5000;
	
	private static final String TAG = WIFILocation.class.getSimpleName();
	/**
	 * volatile because the worker thread and the main-looper handler read it while start and stop
	 * write it.
	 */
	protected volatile boolean running = false;
	private Worker worker;

	private Context context;
	private WifiManager wifiManager;
	private String requestBody;
	/**
	 * Reset to 0 only when a valid coordinate enters the sliding window.
	 */
	private int failureCount; // 连续定位失败的次数
	private InertialNav inertialNav;
	private BluetoothLocation bluetoothLocation;
	/**
	 * Becomes true when a coordinate is first handed to inertialNav; while false, each failure
	 * also publishes a notification coordinate.
	 */
	private boolean initLocationState = false; // 初次定位获取状态
	
	private Handler alarmHandler;
	/**
	 * While false, the next calculation calls matchBuilding; setMallId and stop reset it.
	 */
	private boolean isBuildingMatch = false; // 商场匹配结果
	private long lastNetStatAlarmTime = 0;
	private long lastLocationServerAlarmTime = 0;
	private long lastUnknownAlarmTime = 0;
	
	private int windowLen = 7; // 滑动窗口长度为7， 在窗口内对定位结果进行粗大误差剔除， 去掉里面最大值与最小值，后面取平均值
	/**
	 * Index 0 holds the newest coordinate; slots stay null until enough valid results have
	 * arrived.
	 */
	private Coordinate[] slidingWindow = new Coordinate[windowLen];
	/**
	 * Scratch list that is refilled from the non-null window slots and cleared on every
	 * calculation.
	 */
	private ArrayList<Coordinate> windowCache = new ArrayList<Coordinate>();
	private String mallId;
	private String buildingId;
	private String macAddress;

	public synchronized String getMallId() {
		return mallId;
	}
	
	/**
	 * Clearing the match flag makes the next calculation look up the building again for the new
	 * mall.
	 */
	public void setMallId(String mallId) {
		this.mallId = mallId;
		this.isBuildingMatch = false;
	}

	public synchronized String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
		// Keeps the request body in step with the MAC; this body is what PASSIVE mode sends to the
		// server.
		this.requestBody = "{\"deviceMac\":\"" + macAddress + "\"}";
	}

	/**
	 * 若设置过，则可以直接获取
	 */
	public synchronized String getBuildingId() {
		return buildingId;
	}
	
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public synchronized void setContext(Context context) {
		this.context = context;
	}
	
	public void setInertialNav(InertialNav inertialNav) {
		this.inertialNav = inertialNav;
	}

	public void setBluetoothLocation(BluetoothLocation bluetoothLocation) {
		this.bluetoothLocation = bluetoothLocation;
	}

	/**
	 * Reads the MAC from the current WiFi info to build the request body; the handler uses the
	 * main looper so toasts can be raised from the worker thread.
	 */
	public WIFILocation(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		macAddress = DeviceUtils.getWifiInfo(context).getMacAddress();
		requestBody = "{\"deviceMac\":\"" + macAddress + "\"}";
		
		alarmHandler = new Handler(Looper.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				// Alarms still queued after stop are dropped.
				if (!running) {
					return;
				}
				
				switch (msg.what) {
				case MSG_NETSTAT_ALARM:
					// For example, with the last toast at 1000 ms, a message at 5500 ms is ignored
					// (4500 is not above 5000) and one at 6100 ms shows.
					if (LogMgr.isDevelopMode() && (System.currentTimeMillis() - lastNetStatAlarmTime) > NET_STAT_ALARM_INTERVAL) {
						Toast.makeText(WIFILocation.this.context, "网络异常，请检查wifi环境！如商场portal!", Toast.LENGTH_SHORT).show();
						lastNetStatAlarmTime = System.currentTimeMillis();
					}
					
					break;
				case MSG_LOCATION_SERVER_ALARM:
					if (LogMgr.isDevelopMode() && (System.currentTimeMillis() - lastLocationServerAlarmTime) > NET_STAT_ALARM_INTERVAL) {
						Toast.makeText(WIFILocation.this.context, "定位服务器异常，请联系acmeloc管理员！", Toast.LENGTH_SHORT).show();
						lastLocationServerAlarmTime = System.currentTimeMillis();
					}
					
					break;
				case MSG_UNKNOWN_ALARM:
					if (LogMgr.isDevelopMode() && (System.currentTimeMillis() - lastUnknownAlarmTime) > NET_STAT_ALARM_INTERVAL) {
						Toast.makeText(WIFILocation.this.context, "未知异常，请联系acmeloc管理员！", Toast.LENGTH_SHORT).show();
						lastUnknownAlarmTime = System.currentTimeMillis();
					}
					
					break;
				case MSG_NETWORK_TIMEOUT_ALARM:
					if (LogMgr.isDevelopMode() && (System.currentTimeMillis() - lastNetStatAlarmTime) > NET_STAT_ALARM_INTERVAL) {
						Toast.makeText(WIFILocation.this.context, "连接定位服务器超时！ 请检查网络状况！", Toast.LENGTH_SHORT).show();
						lastNetStatAlarmTime = System.currentTimeMillis();
					}
					
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Each start creates a fresh Worker thread; a call while already running only logs.
	 */
	public synchronized void start() {
		if (running) {
			LogMgr.i(TAG, "WifiLocation is already running");
		} else {
			running = true;
			String workName = Utils.getThreadName(WIFILocation.class, Worker.class);
			worker = new Worker(workName);
			worker.start();
			
			if (inertialNav != null) {
				inertialNav.start();
			}
			LogMgr.i(TAG, "WifiLocation is started");
		}
	}
	
	/**
	 * Only signals the worker; its loop exits after the current sleep, and calculateCoordinate
	 * checks running so an in-flight pass returns early.
	 */
	public synchronized void stop() {
		if (running) {
			running = false;
			
			if (inertialNav != null) {
				inertialNav.stop();
			}
			
			worker.disable();
			initLocationState = false;
			isBuildingMatch = false;
			windowCache.clear();
			
			for (int i = 0; i < windowLen; i++) {
				slidingWindow[i] = null;
			}
		}
		LogMgr.i(TAG, "WifiLocation is stoped");
	}

	class Worker extends Thread {
		private static final int SCAN_WIFI_INTERVAL = 200;
		private static final int REQUEST_LOCATION_INTERVAL = 1000;
		
		private volatile boolean working = true;

		public Worker(String name) {
			super(name);
			LogMgr.i(TAG, getName() + " created!");
		}

		public void disable() {
			this.working = false;
			LogMgr.i(TAG, getName() + " disabled!");
		}

		@Override
		public void run() {
			LogMgr.i(TAG, getName() + " is working! thread id " + Thread.currentThread().getId());
			long count = 0;
			// mod is 1000 / 200 = 5, so position is computed on passes 0, 5, 10 and so on, about
			// once a second, while scans run every pass.
			int mod = REQUEST_LOCATION_INTERVAL / SCAN_WIFI_INTERVAL;
			
			while (working) {
				// Any exception from a scan or calculation is logged and the loop keeps going.
				try {
					wifiManager.startScan();

					if ((count % mod == 0)) {
						// 1000毫秒计算一次位置
						calculateCoordinate();
					}
				} catch (Exception e) {
					LogMgr.e(TAG, e);
				}
				
				count++;
				Utils.sleep(SCAN_WIFI_INTERVAL);
			}

		}

	}
	
	/**
	 * Looks up the mall's building id on every call, stores it, and compares it with the
	 * coordinate's building. On any of the four exceptions the flag ends up false and an alarm is
	 * posted, so matching is retried on the next calculation.
	 */
	private void matchBuilding(String coorBuildingId) {
		boolean isMatch = false;
		
		try {
			// 匹配建筑信息
			String buildingId = HttpUtil.getBuildingIdByMallId(getMallId());
			setBuildingId(buildingId);
			isMatch = this.buildingId.equals(coorBuildingId);
		} catch (LocationServerException e) {
			e.printStackTrace();
			alarmHandler.sendEmptyMessage(MSG_LOCATION_SERVER_ALARM);
		} catch (UnknownException e) {
			e.printStackTrace();
			alarmHandler.sendEmptyMessage(MSG_UNKNOWN_ALARM);
		} catch (NetworkException e) {
			e.printStackTrace();
			alarmHandler.sendEmptyMessage(MSG_NETSTAT_ALARM);
		} catch (NetworkTimeoutException e) {
			e.printStackTrace();
			alarmHandler.sendEmptyMessage(MSG_NETWORK_TIMEOUT_ALARM);
		}
		
		isBuildingMatch = isMatch;
	}
	
	private void calculateCoordinate() {
		// The worker check makes a thread left over from an earlier start/stop cycle return here
		// once a newer Worker has replaced it.
		if (!running || Thread.currentThread() != worker) {
			return;
		}
		BluetoothLocation bleLoc = LocationMgr.getInstance().getBluetoothLocation(); // 获取优先蓝牙定位
		// WiFi positioning runs only when no Bluetooth location exists or it has no fix; otherwise
		// the pass just logs.
		if (bleLoc == null || !bleLoc.located) {
			
			
			Coordinate coor = null;
			try {
				// PASSIVE mode queries the server with the MAC body; every other mode uses
				// LocationUtil.testLocation.
				if (LocationMgr.getInstance().getOptions().getLocationMode() == LocationOption.LocationMode.PASSIVE) {
					coor = LocationUtil.location("http://loc.example/LocationService.svc/GetLocationFromAPSide", requestBody);
				} else {
					// 模拟定位
					coor = LocationUtil.testLocation(context);
				}
			} catch (NetworkException e) {
				// Each fetch failure returns before the window is touched, so failureCount keeps
				// rising.
				publishErrorState(StateCode.NETWORK_ERROR);
				this.alarmHandler.sendEmptyMessage(MSG_NETSTAT_ALARM);
				return;
			} catch (LocationServerException e) {
				publishErrorState(StateCode.LOCATION_SERVER_ERROR);
				this.alarmHandler.sendEmptyMessage(MSG_LOCATION_SERVER_ALARM);
				return;
			} catch (UnknownException e) {
				publishErrorState(StateCode.UNKNOWN_ERROR);
				this.alarmHandler.sendEmptyMessage(MSG_UNKNOWN_ALARM);
				return;
			} catch (NetworkTimeoutException e) {
				publishErrorState(StateCode.NETWORK_TIMEOUT);
				this.alarmHandler.sendEmptyMessage(MSG_NETWORK_TIMEOUT_ALARM);
				return;
			}
			
			LocationOption ops = LocationMgr.getInstance().getOptions();
			// Matching runs before the status check, so even a failed coordinate supplies the
			// building id to compare.
			if (!this.isBuildingMatch) { 
				// 进行建筑物匹配
				matchBuilding(coor.getBuildingId());
			}
			
			if (coor.getStatus() != 0) {
				// 定位失败
				publishErrorState(StateCode.LOCATION_FAILURE);
				LogMgr.d(TAG, "无效坐标！");
				return;
			} 
			
			// In SIMULATOR mode a building mismatch is tolerated.
			if (!ops.getLocationMode().equals(LocationOption.LocationMode.SIMULATOR) && !this.isBuildingMatch) {
				// 商场不匹配， 归为定位失败
				publishErrorState(StateCode.LOCATION_FAILURE);
				LogMgr.d(TAG, "商场不一致！");
				return;
			}

			// stop() clears the window under the same lock, so the worker's use of it and a stop
			// cannot interleave.
			synchronized (this) {
				// Rechecked under the lock because stop may have run since the check at the top.
				if (!running) {
					return;
				}
				// Shifts every entry one slot right; the oldest, in slot 6, is dropped.
				for (int i = windowLen - 1; i > 0; i--) {
					this.slidingWindow[i] = this.slidingWindow[i - 1];
				}
			
				// 将坐标放入滑动窗口的第一个位置
				this.slidingWindow[0] = coor;
				LogMgr.d(TAG, "有效" + coor);
				// The level is set on the object stored in the window, before any clone, so the
				// averaged copy carries WIFI too.
				coor.setLevel(Coordinate.Level.WIFI);
				failureCount = 0;
			
				// 进行粗大误差剔除
			
				for (int i = 0; i < windowLen; i++) {
					if (this.slidingWindow[i] != null)
						this.windowCache.add(this.slidingWindow[i]);
				}
			
				// Averaging starts only when all seven slots hold coordinates; the first six valid
				// results are published raw.
				if (this.windowCache.size() == windowLen) {
					// 已满，排序后去掉最大值与最小值
					Collections.sort(this.windowCache);
					this.windowCache.remove(windowLen - 1);
					this.windowCache.remove(0);

					float x = 0, y = 0;
					for (Coordinate c : this.windowCache) {
						x += c.getX();
						y += c.getY();
					}

					// 以剩余坐标的平均值作为当前坐标
					coor = coor.clone();
					coor.setX(x / (windowLen - 2));
					coor.setY(y / (windowLen - 2));
				}
				this.windowCache.clear();
			}
			
			// With no inertial navigation the coordinate is published directly; otherwise
			// inertialNav receives it and initLocationState becomes true.
			if (this.inertialNav == null) {
				LocationPublisher.getInstance().publish(coor);
			} else {
				// 配置了惯导时， 将坐标交给惯导处理
				initLocationState = true;
				this.inertialNav.setInputCoordinate(coor);
			}
		} else {
			LogMgr.d(TAG, "ble located!!");
		}
	}
	
	/**
	 * Counts the failure and applies the inertial level after five in a row. A notification
	 * coordinate matching the state code is published only before the first hand-off to
	 * inertialNav. The service state is always published.
	 */
	private void publishErrorState(StateCode stateCode) {
		this.failureCount++;
		if (this.failureCount >= MAX_LOCATION_FAILURE_COUNT) {
			if (this.inertialNav != null) {
				this.inertialNav.setCoordinateLevel(Coordinate.Level.INERTIAL);
			}
		}
		
		if (!this.initLocationState) {
			Coordinate notifyCoor = null;
			if (stateCode == StateCode.ADSORB_ERROR) {
				LogMgr.d(TAG, "ADSORB_ERROR");
				notifyCoor = LocationPublisher.NOTIFY_ADSORB_ERROR;
				
			} else if (stateCode == StateCode.LOCATION_FAILURE) {
				
				notifyCoor = LocationPublisher.NOTIFY_LOCATION_FAILURE;
			} else if (stateCode == StateCode.LOCATION_SERVER_ERROR) {
				
				notifyCoor = LocationPublisher.NOTIFY_LOCATION_SERVER_ERROR;
			} else if (stateCode == StateCode.NETWORK_ERROR) {
				
				notifyCoor = LocationPublisher.NOTIFY_NETWORK_ERROR;
			} else if (stateCode == StateCode.NETWORK_TIMEOUT) {
				
				notifyCoor = LocationPublisher.NOTIFY_NETWORK_TIMEOUT;
			} else if (stateCode == StateCode.UNKNOWN_ERROR) {
				
				notifyCoor = LocationPublisher.NOTIFY_UNKNOWN_ERROR;
			}
			
			LocationPublisher.getInstance().publish(notifyCoor);
		}
		
		ServiceStatePublisher.getInstance().publish(stateCode);
	}

}
