/*
 * Single front end that links the scanner to the server beacon data. init stores the location
 * listener, initialises Scan and registers a callback with BeaconsData; when beacon data arrive,
 * the callback passes the RSSI limit, client set, beacon table and stored listener on to Scan.
 * onStart and onRestart start scanning, onStop stops it and calls clearTime, and onDestroy only
 * stops it. init must come before any data callback so the listener it stores is the one
 * forwarded.
 */
package com.brivono.sdk.brinotra.bluetooth;

import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.data.BeaconsData;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.util.Common;

import java.util.HashMap;
import java.util.HashSet;

public class BluetoothLocation {

	private static BluetoothLocation mAppBluetoothLocation;

	private Scan.BluetoothLocationListener mBluetoothLocationListener;

	private String TAG = BluetoothLocation.class.getSimpleName();

	/**
	 * The listener field is read when each callback fires, so the callback forwards whatever init
	 * last stored.
	 */
	BeaconsData.BeaconDataListener mBeaconDataListener = new BeaconsData.BeaconDataListener() {

		@Override
		public void onBeaconData(int rssiLowerLimit,
								 HashSet<String> mCurrentMallClientsSet,
								 HashMap<String, ServerBeaconInfo> mAllServerBeaconInfo) {

			Common.println(TAG, "mServerBeaconInfoListener");

			mScan.setScanListener(rssiLowerLimit, mAllServerBeaconInfo,
					mCurrentMallClientsSet, mBluetoothLocationListener);

		}
	};

	private Scan mScan = Scan.getInstance();

	private BeaconsData mBeaconData = BeaconsData.getInstance();

	public static BluetoothLocation getInstance() {

		// The class lock makes concurrent first calls create only one instance.
		synchronized (BluetoothLocation.class) {
			if (mAppBluetoothLocation == null) {
				mAppBluetoothLocation = new BluetoothLocation();
			}
		}

		return mAppBluetoothLocation;
	}

	public void onStart() {

		Common.println(TAG, "onStart");

		this.mScan.startScanning();

	}

	public void onRestart() {
		Common.println(TAG, "onRestart");

		this.mScan.startScanning();

	}


	public void onPause() {
		Common.println(TAG, "onPause");

	}


	public void onStop() {
		Common.println(TAG, "onStop");

		this.mScan.stopScanning();

		this.mScan.clearTime();

	}


	public void onDestroy() {
		Common.println(TAG, "onDestroy");

		this.mScan.stopScanning();

	}

	public void init(
			Scan.BluetoothLocationListener bluetoothLocationListener) {

		this.mBluetoothLocationListener = bluetoothLocationListener;

		Common.println(TAG, "init");

		this.mScan.init();
		this.mBeaconData.init(mBeaconDataListener);

	}

	public void setLocationInfo(LocationInfo mLocationInfo){

		mScan.setLocationInfo(mLocationInfo);

	}

}
