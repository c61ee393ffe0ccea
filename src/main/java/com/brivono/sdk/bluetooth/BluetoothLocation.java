/*
 * Lifecycle wrapper around the shared Scan and BeaconsData singletons. init must run before
 * onStart, because it stores the location listener, makes Scan fetch its Bluetooth adapter and
 * registers a callback with BeaconsData. When BeaconsData delivers its RSSI limit, allowed-ID set
 * and server beacon map, that callback passes them to Scan together with the stored listener, and
 * only after that does Scan report positions. onStop also resets Scan's time windows, while
 * onDestroy only stops scanning.
 */
package com.brivono.sdk.bluetooth;

import com.brivono.sdk.bean.BrinotraLocInfo;
import com.brivono.sdk.bluetooth.bean.BrinotraLocServerBeaconInfo;
import com.brivono.sdk.data.BeaconsData;
import com.brivono.sdk.util.Common;

import java.util.HashMap;
import java.util.HashSet;

public class BluetoothLocation {

	private String TAG = BluetoothLocation.class.getSimpleName();

	private static BluetoothLocation mAppBluetoothLocation;
	private Scan.BluetoothLocationListener mBluetoothLocationListener;
	
	/**
	 * Reads mScan when it is called, not when it is created, so it sees the instance set by the
	 * field initializer declared further down.
	 */
	BeaconsData.BeaconDataListener mBeaconDataListener = new BeaconsData.BeaconDataListener(){

		@Override
		public void onBeaconData(int rssiLowerLimit, HashSet<String> mHashSet,
				HashMap<String, BrinotraLocServerBeaconInfo> mHashMap) {
			Common.println(TAG, "mServerBeaconInfoListener");
			mScan.setScanListener(rssiLowerLimit, mHashMap, mHashSet, mBluetoothLocationListener);
		}};

	/**
	 * Creates the single instance lazily under the class lock, so every caller shares one Scan and
	 * one BeaconsData.
	 */
	public static BluetoothLocation getInstance() {
		synchronized(BluetoothLocation.class) {
			if( mAppBluetoothLocation == null ) {
				mAppBluetoothLocation = new BluetoothLocation();
			}
		}
		return mAppBluetoothLocation;
	}

	private Scan mScan = Scan.getInstance();
	private BeaconsData mBeaconData = BeaconsData.getInstance();

	public void onStart() {
		Common.println(TAG, "onStart");
		mScan.startScanning();
	}
	
	public void onRestart() {
		Common.println(TAG, "onRestart");
		mScan.startScanning();
	}

	public void onPause() {
		Common.println(TAG, "onPause");
	}
	
	/**
	 * Resets Scan's buffer and report timestamps as well, so a later start opens fresh windows
	 * instead of reusing old ones.
	 */
	public void onStop() {
		Common.println(TAG, "onStop");
		mScan.stopScanning();
		mScan.clearTime();
	}

	public void onDestroy() {
		Common.println(TAG, "onDestroy");
		mScan.stopScanning();
	}

	public void init(Scan.BluetoothLocationListener mListener) {
		mBluetoothLocationListener = mListener;
		Common.println(TAG, "init");
		mScan.init();
		mBeaconData.init(mBeaconDataListener);
	}

	public void setLocationInfo(BrinotraLocInfo mAbsorptionLocationInfo) {
		mScan.setLocationInfo(mAbsorptionLocationInfo);
	}

}
