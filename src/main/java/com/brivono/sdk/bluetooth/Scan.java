/*
 * Runs Bluetooth LE scanning and turns accepted iBeacon advertisements into throttled position
 * reports. Each advertisement is parsed in its own AsyncTask. Beacons whose UUID plus major is in
 * the allowed set are buffered, and the first beacon arriving at least a second after the buffer
 * opened triggers a location attempt. That attempt merges the buffer, locates it through
 * IndoorPos, filters the fix against the last outside position and delivers it to the listener at
 * most once per five seconds. Nothing is buffered until setScanListener supplies the listener, map
 * and set, and init must run before startScanning.
 */
package com.brivono.sdk.bluetooth;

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

import com.brivono.sdk.bean.BrinotraLocInfo;
import com.brivono.sdk.bluetooth.bean.BrinotraLocIBeacon;
import com.brivono.sdk.bluetooth.bean.BrinotraLocServerBeaconInfo;
import com.brivono.sdk.config.BrinotraLocationConfig;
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

	private static final String TAG = Scan.class.getSimpleName();
	
	private static Scan mScan;
	
	/**
	 * onLocation receives every accepted fix, onBluetoothLocation only fixes with positive x and
	 * y, and onScanBeaconList the server beacons seen in the batch plus the last distance text.
	 */
	public interface BluetoothLocationListener {
		public void onLocation(BrinotraLocInfo mAbsorptionLocationInfo);

		public void onBluetoothLocation(BrinotraLocInfo mAbsorptionLocationInfo);
		
		public void onScanBeaconList(List<BrinotraLocServerBeaconInfo> list, String s);
	}

	private BluetoothAdapter bluetoothAdapter;
	private List<BrinotraLocIBeacon> mList = null;
	private int rssiLowerLimit = -100;
	/**
	 * Length in milliseconds of the buffering window before a location attempt.
	 */
	private static int TIME = 1000;
	/**
	 * Minimum gap in milliseconds between two reports to the listener.
	 */
	private static int RESULT_TIME = 5000;

	private BluetoothLocationListener listener;
	
	/**
	 * Server beacon info keyed by ID string, and the allowed UUID+major strings; both stay null
	 * until setScanListener is called.
	 */
	private HashMap<String, BrinotraLocServerBeaconInfo> mHashMap;
	private HashSet<String> mHashSet;
	/**
	 * Position supplied from outside through setLocationInfo; stopScanning clears it, so a new
	 * scan is not filtered against an old position.
	 */
	private BrinotraLocInfo mInertiaInfo;
	private List<BrinotraLocServerBeaconInfo> mServerBeaconInfoList;

	/**
	 * Each advertisement gets its own AsyncTask, so parsing runs off the scan callback.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			new ScanProcessor().execute(new ScanData(device, rssi, scanRecord));
		}
	};
	
	/**
	 * Runs on the main looper; what 1 marks an advertisement that did not parse as an iBeacon and
	 * is only logged.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {  
		public void handleMessage(android.os.Message msg) {  
			switch (msg.what) {  
				case 0:
					Bundle b = msg.getData();
					break;
				case 1:
					Common.println(TAG, "扫描到的iBeacon为空");
			}
			mHandler.removeMessages(msg.what);
		}
	};

	/**
	 * Start of the current buffering window and of the current report window, where 0 means not
	 * started.
	 */
	private long fristLocTime = 0;
	private long fristResultTime = 0;
	/**
	 * Distance text from the last filter check in location(), passed on with the beacon list.
	 */
	private String s = "";
	private Context context;
	
	/**
	 * Takes the Context from the config singleton, which init then uses to reach the Bluetooth
	 * service.
	 */
	public Scan() {
		this.context = BrinotraLocationConfig.getInstance().getContext();;
		mList = new ArrayList<BrinotraLocIBeacon>();
	}

	public void setLocationInfo(BrinotraLocInfo absorptionLocationInfo) {
		mInertiaInfo = absorptionLocationInfo;
	}

	public static Scan getInstance() {
		synchronized(Scan.class) {
			if(mScan == null) {
				mScan = new Scan();
			}
		}
		return mScan;
	}

	public void setScanListener(int rssiLowerLimit,
			HashMap<String, BrinotraLocServerBeaconInfo> mHashMap, HashSet<String> mHashSet,
			BluetoothLocationListener listener) {
		this.rssiLowerLimit = rssiLowerLimit;
		this.listener = listener;
		this.mHashSet = mHashSet;
		this.mHashMap = mHashMap;
	}

	public void init() {
		Common.println(TAG, "init");
		BluetoothManager bluetoothManager = ((BluetoothManager) context.getSystemService("bluetooth"));
		bluetoothAdapter = bluetoothManager.getAdapter();
	}

	public void startScanning() {
		Common.println(TAG, "startScanning");
		bluetoothAdapter.startLeScan(leScanCallback);
	}

	/**
	 * Clears the outside position, the last server beacon list and the buffer; calling removeAll
	 * with the list itself empties it. The timestamps stay set until clearTime is called.
	 */
	public void stopScanning() {
		Common.println(TAG, "stopScanning");
		mInertiaInfo = null;
		bluetoothAdapter.stopLeScan(leScanCallback);
		if(mServerBeaconInfoList != null){
			mServerBeaconInfoList.removeAll(mServerBeaconInfoList);
		}
		if(mList != null){
			mList.removeAll(mList);
		}
	}

	private class ScanData {
		BluetoothDevice device;
		int rssi;
		byte[] scanRecord;
		public ScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
			this.device = device;
			this.rssi = rssi;
			this.scanRecord = scanRecord;
		}
	}
	
    private class ScanProcessor extends AsyncTask<ScanData, Void, Void> {

		@Override
		@SuppressLint("NewApi")
		protected Void doInBackground(ScanData... params) {
			ScanData scanData = params[0];
			BrinotraLocIBeacon beacon = BrinotraLocIBeacon.fromScanData(scanData.scanRecord, scanData.rssi, scanData.device, null, null);

			if(beacon != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("uuid", beacon.getProximityUuid());
				bundle.putString("minor", beacon.getMinor()+"");
				bundle.putString("major", beacon.getMajor()+"");
				bundle.putString("checkUUID", checkUUID(beacon.getProximityUuid() + beacon.getMajor()) + "");
				bundle.putString("rssi", beacon.getRssi() + "");
				msg.setData(bundle);
				msg.what = 0;
				
				rssiLowerLimit = -100;
				// The key is the UUID followed by the major number. Without a listener from
				// setScanListener, beacons are dropped.
				if(checkUUID(beacon.getProximityUuid() + beacon.getMajor()) && listener != null) {
					mList.add(beacon);
					long secondTime = new Date().getTime();
					// The first accepted beacon opens a window, and the first beacon at 1000 ms or
					// later closes it; for example, beacons at 0, 400 and 1100 ms are all
					// buffered, and the 1100 ms beacon triggers location.
					if(fristLocTime == 0){
						fristLocTime = new Date().getTime();
					}else if(secondTime - fristLocTime >= TIME){
						fristLocTime = 0;
						// Records which known server beacons appear in the merged, deduplicated
						// buffer, for onScanBeaconList.
						mServerBeaconInfoList = BluetoothLocUtil.getLocationBeaconList(mHashMap, BluetoothLocUtil.getfinalBeaconDatas(BluetoothLocUtil.mergeList(mList)));
						BrinotraLocInfo mLocationInfo = location();
						locationResult(mLocationInfo);
						// Empties the buffer so the next window holds only new beacons.
						mList.removeAll(mList);
					}
				}
			} else {
				mHandler.sendEmptyMessage(1);
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(Void result) {
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
    	
    }

    /**
     * The report timestamp is set before the null check, so a null fix also uses up a slot. For
     * example, with a report at 0 ms, a null fix at 6000 ms moves the stamp, so a real fix at 7000
     * ms is dropped until 11000 ms.
     */
    private void locationResult(BrinotraLocInfo mAbsorptionLocationInfo){
        long secondTime = new Date().getTime();
        if(secondTime - fristResultTime < RESULT_TIME && fristResultTime != 0){
        	return;
        }
        fristResultTime = new Date().getTime();
        if(secondTime - fristResultTime >= RESULT_TIME){
        	fristResultTime  = 0;
        }
        if(mAbsorptionLocationInfo == null){
        	return;
        }
        	listener.onScanBeaconList(mServerBeaconInfoList, s);
        	listener.onLocation(mAbsorptionLocationInfo);
        	// Both coordinates must be strictly positive, so a fix with x equal to 0 reaches
        	// onLocation only.
        	if(mAbsorptionLocationInfo.getX() > 0 && mAbsorptionLocationInfo.getY() > 0)
        		listener.onBluetoothLocation(mAbsorptionLocationInfo);
    }
    
	/**
	 * Case-insensitive linear search of the allowed set; it returns false while the set is null.
	 */
	private boolean checkUUID(String uuid){
		boolean isUUID = false;
		if(mHashSet != null){
			Iterator<String> itr = mHashSet.iterator();
			while (itr.hasNext()) {
				String uuidList = itr.next();
				uuidList = uuidList.toLowerCase();
				uuid = uuid.toLowerCase();
				if(uuidList.equals(uuid)){
					isUUID = true;
					break;
				}
			}
		}
		return isUUID;
	}
	
    /**
     * Returns null when IndoorPos finds nothing.
     */
    private BrinotraLocInfo location(){
    	//iBeacon融合
		List<BrinotraLocIBeacon> mIBeaconlist = BluetoothLocUtil.mergeList(mList);
		BrinotraLocInfo mAbsorptionLocationInfo = IndoorPos.TrilaterationIps(mHashMap, mIBeaconlist);
		if(mAbsorptionLocationInfo == null) {
			mAbsorptionLocationInfo = null;
		} else {
			if(mInertiaInfo != null){
				double x = mAbsorptionLocationInfo.getX();
				double y = mAbsorptionLocationInfo.getY();
				double x2 = mInertiaInfo.getX();
				double y2 = mInertiaInfo.getY();
				// For example, a fix at (10,10) against an outside position at (13,14) gives 5 and
				// is dropped, while one against (16,18) gives 10 and is kept.
				double distance = Math.sqrt((Math.pow((x - x2), 2) + Math.pow((y - y2), 2)));
				// The text is updated even when the fix is then discarded.
				s = "距离" + (float)distance + "米";
				// only report a new fix when it moved more than 7 meters from the inertial position
				if(!(distance > 7)){
					mAbsorptionLocationInfo = null;
				}
			}
		}
		return mAbsorptionLocationInfo;
	}
    
    private boolean isLocationInfo(List<BrinotraLocServerBeaconInfo> mLocationBeaconInfos){
    	List<double[]> list = new ArrayList<double[]>();
    	for(int i = 0;i < mLocationBeaconInfos.size();i++){
    		double beaconX = mLocationBeaconInfos.get(i).getBeanconX();
    		double beaconY = mLocationBeaconInfos.get(i).getBeanconY();
    		double[] beaconXy = new double[]{beaconX, beaconY};
    		list.add(beaconXy);
    	}
    	double[] inertiaXy = new double[]{mInertiaInfo.getX(), mInertiaInfo.getY()};
    	return PointUtil.ptInPolygon(list, inertiaXy);
    }

	/**
	 * Resets both windows, so the next beacon opens a new buffer and the next fix is reported
	 * without waiting.
	 */
	public void clearTime() {
		fristLocTime = 0;
		fristResultTime  = 0;
	}
 
}
