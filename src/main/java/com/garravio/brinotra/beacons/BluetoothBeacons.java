/*
 * Runs a repeating Bluetooth beacon scan on the handler's thread and reports each hit to an
 * OnBeaconsListener as type 2. runBeacons stores the listener, clears the stop flag and posts the
 * runnable; each run calls getBeacons and reschedules itself every time seconds until stopBeacons
 * sets the flag and removes the pending callback. getBeacons acts only on API 18 and later, may
 * switch Bluetooth on once, and then starts BluetoothPushManager's detection thread.
 */
package com.garravio.brinotra.beacons;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.garravio.bledetector.BluetoothPushManager;
import com.garravio.bledetector.IBeacon;
import com.garravio.bledetector.IBeaconDetectedListener;
import com.garravio.brinotra.data.BeaconsData;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

public class BluetoothBeacons {

	public BluetoothBeacons(Context context) {
		this.context = context;
	}

	public void runBeacons(OnBeaconsListener listener) {
		this.listener = listener;
		isStop = false;
		// The scan loop starts right away, and run() reposts itself until stopBeacons() is called.
		mHandler.postDelayed(runnable, 0);
	}

	public void stopBeacons() {
		isStop = true;
		mHandler.removeCallbacks(runnable);
	}

	private boolean isToast = true;
	/**
	 * Seconds between scans; 15 gives a 15000 ms delay in postDelayed.
	 */
	private int time = 15; // S级别
	private OnBeaconsListener listener;
	private boolean isStop = false;

	/**
	 * 每隔time秒进行一次蓝牙Beacons扫描
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The flag also keeps a run that is already executing from posting itself again after
			// stopBeacons.
			if (isStop) {
				return;
			}
			getBeacons();
			mHandler.postDelayed(this, time * 1000);
		}

	};
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * runs happen on that thread.
	 */
	Handler mHandler = new Handler();
	public static final String MSG_EXTRA_NAME = "push_msg";
	private static final int MSG_IBEACON_RECEVICED = 2001;
	public static final String BROADCAST_BEACONS_PUSH_APP_ON = "com.garravio.brinotra.beacon.push.app.on";
	public static final String BROADCAST_BEACONS_PUSH_APP_OFF = "com.garravio.brinotra.beacon.push.app.off";
	public static final String BROADCAST_APP_EXIT = "com.garravio.brinotra.beacon.push.app.exit";

	public void getBeacons() {
		boolean result = false;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			result = true;
		} else {
			result = false;
		}
		if (result) {
			// With Bluetooth off, a stored "false" means this code has already turned it on once,
			// so the scan is skipped; e.g. first scan with Bluetooth off turns it on and stores
			// "false", and if the user turns it off again later scans return here.
			if (!Common.isBtOpen()) {
				if (!TextUtils.isEmpty(BeaconsData
						.getOpenBluetooth(context))) {
					if (BeaconsData.getOpenBluetooth(context).equals(
							"false")) {
						return;
					}
				}
				Common.openBt();
				BeaconsData.setOpenBluetooth(context, "false");
				// 直接进行扫描去

			}
			IBeaconDetectedListener mBeaconListener = new IBeaconDetectedListener() {
				@Override
				public void onDataReceived(boolean dataInfo, IBeacon data) {
					if (dataInfo) {
						Common.println("tracer-onDataReceived: "
								+ data.getBluetoothAddress());
						// 2 为蓝牙信标
						listener.onDataDetected(
								2, null, -1,
								data);
					}
				}

				@Override
				public void onDataListReceived(boolean isOk, ArrayList<IBeacon> list) {

					if (isOk) {
						// Only the first beacon of a list is reported, and empty lists are
						// ignored.
						if (list.size() > 0) {
							listener.onDataDetected(
									2, null,
									-1, list.get(0));
						}
					}
				}
			};
			// A new listener is built and handed over on every cycle, each reporting to the
			// listener field as it is at that time.
			BluetoothPushManager.getInstance(context).startBltLocThread(
					mBeaconListener);
		}
	}

	private Context context = null;

	/** 扫描完成之后 **/
	public interface IBluetoothScanCompleteListener {
		/**
		 * 蓝牙扫描完成
		 * 
		 * @param iBeacon
		 */
		public void onBluetoothScanComplete(IBeacon iBeacon);
	}
}
