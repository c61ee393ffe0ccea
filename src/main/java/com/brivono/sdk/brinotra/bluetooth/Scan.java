/*
 * Turns Bluetooth LE advertisements into indoor positions for one listener. Each scan callback
 * parses its record into an IBeacon on an AsyncTask. Beacons whose UUID-plus-major key is in the
 * configured set, and whose RSSI meets the lower limit, are pooled in mList. Once a second has
 * passed since the first pooled beacon, the pool is merged, matched against the server beacon map,
 * trilaterated and checked against an externally set reference location. Results reach the
 * listener at most once every five seconds, and callers need setScanListener and init before
 * startScanning.
 */
package com.brivono.sdk.brinotra.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.brinotra.bluetooth.bean.IBeacon;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.PointUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class Scan {
	private final static String TAG = Scan.class.getSimpleName();
	private static Scan mScan;
	/**
	 * Pooling window in milliseconds, measured from the first accepted beacon (fristLocTime) to a
	 * later accepted one.
	 */
	private static int  TIME = 1000;//扫描结果现在时间
	/**
	 * Minimum gap in milliseconds between listener deliveries, enforced by locationResult against
	 * fristResultTime.
	 */
	private static int RESULT_TIME = 5000;//结果反回时间
	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLocationListener listener;
	private List<IBeacon> mList = null;
	private List<ServerBeaconInfo> mServerBeaconInfoList;
	/**
	 * Accepted beacon keys, each a proximity UUID with its major number appended, compared
	 * case-insensitively by checkUUID.
	 */
	private HashSet<String> mHashSet;
	private HashMap<String, ServerBeaconInfo> mHashMap;
	/**
	 * Applies until setScanListener replaces it; beacons with a lower RSSI are not pooled.
	 */
	private int rssiLowerLimit = -100;
	/**
	 * Reference position set from outside; location() discards trilateration results within 7
	 * units of it, and isLocationInfo tests it against the beacon polygon.
	 */
	private LocationInfo mAbsorptionLocationInfo;
	
	public void setLocationInfo(LocationInfo mAbsorptionLocationInfo) {
		this.mAbsorptionLocationInfo = mAbsorptionLocationInfo;
	}


	/**
	 * leScanCallback 扫描回调
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// A new task per advertisement keeps parsing off the scan callback; all tasks share
			// mList and the timers below.
			new ScanProcessor().execute(new ScanData(device, rssi, scanRecord));

		}
	};
	
	
	/**
	 * 判断UUID
	 * 
	 * @param uuid
	 */
	private boolean checkUUID(String uuid) {
		// Returns false when no key set was given. Both sides are lowercased, so key "ABC1"
		// matches "abc1", and the first match ends the loop.
		boolean checkuuid = false;
		if (mHashSet != null) {
			Iterator<String> itr = mHashSet.iterator();
			while (itr.hasNext()) {
				String uuidStr = itr.next();
				uuidStr = uuidStr.toLowerCase();
				uuid = uuid.toLowerCase();
				if (uuidStr.equals(uuid)) {
					checkuuid = true;
					return checkuuid;
				}
			}
		}
		return checkuuid;
	}
	private class ScanData {
		public BluetoothDevice device;
		public int rssi;
		public byte[] scanRecord;

		public ScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
			this.device = device;
			this.rssi = rssi;
			this.scanRecord = scanRecord;
		}
	}

	private class ScanProcessor extends AsyncTask<ScanData, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		@SuppressLint("NewApi")
		protected Void doInBackground(ScanData... params) {
			// Only the first parameter is read, since execute is given exactly one ScanData.
			ScanData data = params[0];
			IBeacon iBeacon = IBeacon.fromScanData(data.scanRecord, data.rssi,
					data.device,null,null);
			if (iBeacon != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("uuid", iBeacon.getProximityUuid());
				bundle.putString("minor", iBeacon.getMinor() + "");
				bundle.putString("major", iBeacon.getMajor() + "");
				bundle.putString("checkUUID", checkUUID(iBeacon.getProximityUuid()
						+ iBeacon.getMajor()) + "");
				bundle.putString("rssi", iBeacon.getRssi() + "");
				msg.setData(bundle);
				msg.what = 0;
				// A beacon is pooled only if its UUID+major key is registered, its RSSI is at
				// least rssiLowerLimit and a listener is set, which also keeps locationResult from
				// calling a null listener.
				if (checkUUID(iBeacon.getProximityUuid() + iBeacon.getMajor())   && iBeacon.getRssi() >= rssiLowerLimit 
							&& listener != null ){
					mList.add(iBeacon);
					long fristLocTime1 = new Date().getTime();
						// The first pooled beacon after a reset opens the window, and a later one
						// at least TIME ms after it closes it. For example, with beacons at 0, 400
						// and 1100 ms, the third triggers a position from all three; the pool then
						// empties and the next beacon opens a new window.
						if(fristLocTime == 0){
							fristLocTime = new Date().getTime();
						}else if (fristLocTime1 - fristLocTime >= TIME) {
							fristLocTime = 0;
							// mergeList combines the pooled readings, and the filtered result is
							// mapped through mHashMap to the server beacon records handed to the
							// listener.
							List<IBeacon> finalList = BluetoothLocUtil.getfinalBeaconDatas(BluetoothLocUtil.mergeList(mList));
							mServerBeaconInfoList = BluetoothLocUtil.getLocationBeaconList(mHashMap, finalList);
							LocationInfo  mLocationInfo = location();
							Common.println(TAG, mLocationInfo+"");
							locationResult(mLocationInfo);
							// Cleared after each window even when locationResult throttled the
							// delivery, so those readings are dropped.
							mList.removeAll(mList);
						}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Void param) {

		}
	}
	
	
	/**
	 * Runs on the main thread so a Toast can be shown: what 0 shows the beacon fields from the
	 * bundle, and what 1 logs that no iBeacon was found.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle data = msg.getData();
				Common.Toast(context, TAG, "UUID:" + data.getString("uuid")
						+ ":minor:" + data.getString("minor") + ":major:"
						+ data.getString("major") + ":checkUUID:"
						+ data.getString("checkUUID") + ":rssi:"
						+ data.getString("rssi"));
			} else if (msg.what == 1) {
				Common.println(TAG, "扫描到的iBeacon为空");
			}
			// Drops any further queued messages with the same code.
			mHandler.removeMessages(msg.what);
		}
	};

	/**
	 * Locks on the class so concurrent first calls create one shared instance.
	 */
	public static Scan getInstance() {
		synchronized (Scan.class) {
			if (mScan == null)
				mScan = new Scan();
		}
		return mScan;
	}
	
	
	public Scan() {
		mList = new ArrayList<IBeacon>();
		// The context is read once here, so it must be configured before the first instance is
		// built.
		context = LocationConfig.getContext();
	}
	
	/**
	 * Must be called before scanning: without it no beacon passes checkUUID and the listener is
	 * null. The map and set are stored as given.
	 */
	public void setScanListener(int rssiLowerLimit,HashMap<String, ServerBeaconInfo> mHashMap,HashSet<String> mHashSet,BluetoothLocationListener listener) {
		this.rssiLowerLimit = rssiLowerLimit;
		this.listener = listener;
		this.mHashSet = mHashSet;
		this.mHashMap = mHashMap;
	}

	public void init() {
		Common.println(TAG, "init");
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// Must run before startScanning or stopScanning, which both use this adapter.
		bluetoothAdapter = bluetoothManager.getAdapter();
	}

	public void startScanning() {
		Common.println(TAG, "startScanning");
		bluetoothAdapter.startLeScan(leScanCallback);

	}

	public void stopScanning() {
		Common.println(TAG, "stopScanning");
		bluetoothAdapter.stopLeScan(leScanCallback);
		// Stopping clears pending beacons and the last beacon list but not the timers; clearTime
		// resets those.
		if (mServerBeaconInfoList != null) {
			mServerBeaconInfoList.removeAll(mServerBeaconInfoList);
		}
		if (mList != null) {
			mList.removeAll(mList);
		}
	}
	
	private LocationInfo location(){
		// Merges mList itself rather than the filtered list used for mServerBeaconInfoList.
		List<IBeacon> mIBeaconlist = BluetoothLocUtil.mergeList(mList);
		LocationInfo mLocationInfo = IndoorPos.TrilaterationIps(mHashMap, mIBeaconlist);
		if(mLocationInfo != null){
			if(mAbsorptionLocationInfo != null){
				double locX = mLocationInfo.getX();
				double locY = mLocationInfo.getY();
				double inertialX = mAbsorptionLocationInfo.getX();
				double inertialY = mAbsorptionLocationInfo.getY();
				// Logs the previous distance text, because distanceInfo is updated only below.
				Common.println(TAG, distanceInfo);
				double distance  =  Math.sqrt(  Math.pow( Math.abs(locX-inertialX), 2)+Math.pow( Math.abs(locY-inertialY), 2)  ); 
				distanceInfo = ("距离"+(float)distance+"米");
				// Keeps a fix only when it is more than 7 units from the reference. Fix (3,4)
				// against reference (0,0) is 5 away and is discarded, while (10,0) is 10 away and
				// kept. The distance text is updated either way and sent with the beacon list.
				if(!(distance > 7)){
					mLocationInfo = null;
					return mLocationInfo;
				}
			}
		}
		return mLocationInfo;
	}
	private  String distanceInfo = "";
	private long fristLocTime = 0;
	private long fristResultTime = 0;
	private void locationResult(LocationInfo mLocationInfo){

		long fristResultTime2 = new Date().getTime();
		// The first call (timer 0), or one at least RESULT_TIME ms after the last delivery,
		// passes. For example, after a delivery at 0 ms, a call at 3000 ms is skipped and one at
		// 5000 ms goes through.
		if(fristResultTime2 - fristResultTime >= RESULT_TIME  || fristResultTime == 0){
			fristResultTime = new Date().getTime();
			if(fristResultTime2 - fristResultTime>= RESULT_TIME ){
				fristResultTime = 0;
			}
			listener.onScanBeaconList(mServerBeaconInfoList, distanceInfo);
			if(mLocationInfo != null){
				listener.onOriginalLocation(mLocationInfo);
				// Only fixes with both coordinates positive count as a Bluetooth location; every
				// non-null fix goes to onOriginalLocation.
				if(mLocationInfo.getX()>0 && mLocationInfo.getY()>0){
					listener.onBluetoothLocation(mLocationInfo);
				}
			}
		}
	
	}
	
	
	/**
	 * 判断人是否在范围内
	 * @param mServerBeaconInfoList
	 */
	private boolean isLocationInfo(List<ServerBeaconInfo> mServerBeaconInfoList){
		// Beacon coordinates become polygon vertices in list order, and mAbsorptionLocationInfo
		// must be set.
		List<double []> mList = new ArrayList<double []>();
		for(int i=0;i<mServerBeaconInfoList.size();i++){
			double x = mServerBeaconInfoList.get(i).getBeanconX();
			double y = mServerBeaconInfoList.get(i).getBeanconY();
			mList.add(new double[]{x,y});
		}
		Common.println(TAG, "是否在里面:"+PointUtil.ptInPolygon(mList, new double[]{mAbsorptionLocationInfo.getX(),mAbsorptionLocationInfo.getY()}));
		return PointUtil.ptInPolygon(mList, new double[]{mAbsorptionLocationInfo.getX(),mAbsorptionLocationInfo.getY()});
	}
	/**
	 * The next accepted beacon then starts a new pooling window, and the next result bypasses the
	 * throttle.
	 */
	public void clearTime(){
		fristLocTime = 0;
		fristResultTime = 0;
	}

	/**
	 * Called from the AsyncTask background thread, not the main thread.
	 */
	public interface BluetoothLocationListener {
		void onBluetoothLocation(LocationInfo mLocationInfo);
		void onScanBeaconList(List<ServerBeaconInfo> mServerBeaconInfoList, String distanceInfo);
		void onOriginalLocation(LocationInfo mLocationInfo);
	
	}
}
