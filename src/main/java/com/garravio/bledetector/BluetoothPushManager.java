/*
 * Scans for BLE advertisements through one shared instance, turns each into an IBeacon with the
 * major filters applied, and keeps those that pass the UUID filters in a static list. Once beacons
 * have kept arriving for 3 seconds, the scan callback stops scanning and posts a message. The
 * handler then gives the listener either the whole batch or only the strongest beacon, depending
 * on flag, and empties the list. startBltLocThread must be called again for each new window;
 * stopBltLocThread ends a window early and discards what was collected.
 */
package com.garravio.bledetector;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BluetoothPushManager {

	private Context mContext;

	/** Listener that you can get loc info by this listener. */
	private IBeaconDetectedListener mListener = null;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * true: report only the strongest beacon; false: report every beacon found.
	 */
	private boolean flag = true;

	/** Beacons collected during the current scan window. */
	private static ArrayList<IBeacon> mList = null;

	/**
	 * The same callback object goes to both startLeScan and stopLeScan, because stopping needs the
	 * instance that started the scan.
	 */
	private BluetoothAdapter.LeScanCallback callback;
	
	/**
	 * Matched after trimming and lowercasing both sides; a null or empty array lets every parsed
	 * beacon through.
	 */
	private String[] uuidFilters = null;
	private int[] majorFilters = null;

	/** Should be one and the only one. */
	private static BluetoothPushManager mInstance = null;

	private String mMacAddr = "";

	/**
	 * 拿到信标
	 */

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler was created without a Looper argument, so this runs on the thread that
			// built the manager, not inside the scan callback.
			getBeacons();
			// Drops any other queued message 0, so a trigger that is already queued does not
			// report the just-emptied list again.
			mHandler.removeMessages(0);
		}
	};

	/**
	 * 查找3秒全局变量时间
	 */
	private long firstTime= 0;
	@SuppressLint("DefaultLocale")
	private BluetoothPushManager(Context cxt) {
		this.mContext = cxt;

		BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		mList = new ArrayList<IBeacon>();

		this.callback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi,	byte[] scanData) {
				// A null result drops the advertisement entirely, so it neither joins the list nor
				// advances the 3-second window.
				IBeacon ibeacon = IBeacon.fromScanData(scanData, rssi, device,majorFilters);
				if (ibeacon != null) {
					if (uuidFilters != null && uuidFilters.length  > 0){
						for(int i = 0;i<uuidFilters.length;i++){
							// Each matching filter entry adds the beacon once, so a UUID listed
							// twice stores the same reading twice.
							if (uuidFilters[i].trim().toLowerCase().equals( ibeacon.getProximityUuid().trim().toLowerCase())){
								mList.add(ibeacon);
								//不要break，将筛选出来的数据全部存入List中
							}
				    
						}
					}else{
						mList.add(ibeacon);
					}
					long secondTime = new Date().getTime();
					if(firstTime==0){
						firstTime = new Date().getTime();
					}
					// secondTime is read before firstTime is set, so the beacon that opens a
					// window never closes it. Example: a window opened at 1000 ms closes on the
					// first beacon at or after 4000 ms; with no later beacons this check never
					// runs and the window stays open.
					if(secondTime-firstTime>=3000){
						firstTime = 0;
						bluetoothAdapter.stopLeScan(callback);
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		};
	}

	/**
	 * 是否获取多台信标
	 * @param flag
	 */
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	/**
	 * The lock covers both the check and the creation, so concurrent callers share one instance;
	 * only the first caller's Context is kept.
	 */
	public static BluetoothPushManager getInstance(Context cxt) {
		synchronized (BluetoothPushManager.class) {
			if (mInstance == null) {
				mInstance = new BluetoothPushManager(cxt);
			}
			return mInstance;
		}
	}

	public String getMacAddr() {
		return this.mMacAddr;
	}

	public void startBltLocThread(IBeaconDetectedListener listener) {
		this.mListener = listener;
		bluetoothAdapter.startLeScan(callback);
	}
	
	/**
	 * Stop or end a location thread.
	 */
	public void stopBltLocThread() {
		bluetoothAdapter.stopLeScan(callback);
		firstTime = 0;
		mList.clear();
	}

	/**
	 * 从List<IBeacon>中获取IBeacon
	 * 
	 */
	private void getBeacons() {
		Common.println("list size: "+mList.size()+", content: "+mList);
		// When flag is false, the batch is copied out and mList is cleared before the listener
		// runs; the local flag tells the listener whether any beacon was collected.
		if (!flag){
			boolean flag = true;
			ArrayList<IBeacon> beaconList = new ArrayList<IBeacon>();
			beaconList.addAll(mList);
			mList.clear();
			if (beaconList.size() <= 0){
				flag = false;
			}
			if (mListener != null)
				mListener.onDataListReceived(flag, beaconList);
		}else{
			if (mList.size() == 0){
				mListener.onDataReceived(false, null);
			}else{
				boolean flag = true;
				// getMaxRssi also empties mList, and it returns null when even the strongest
				// reading is too weak.
				IBeacon b = getMaxRssi();
				if (b == null)
					flag = false;
				if (mListener != null)
					mListener.onDataReceived(flag, b); 
				Common.println("IBeacon:"+b);
			}
		}
	}
	/**
	 * 获取信号最强的beacon
	 * @return
	 */
	private IBeacon getMaxRssi(){
		// Needs a non-empty list, which getBeacons checks first. The strict comparison keeps the
		// earliest of equal readings, so -80, -60, -60 returns the second entry.
		int rssi = mList.get(0).getRssi();
		IBeacon beacon = mList.get(0);
		for(int i = 1;i<mList.size();i++){
			if (rssi < mList.get(i).getRssi()){
				rssi = mList.get(i).getRssi();
				beacon = mList.get(i);
			}
		}
		mList.removeAll(mList);
		// Readings below -100 are reported as no beacon; -100 itself still passes.
		if (beacon != null && beacon.getRssi() < -100)
			beacon = null;
		return beacon;
	}
	
	private IBeacon getAverageMaxRssi(){
		List<IBeacon> cpList = new ArrayList<IBeacon>();
		HashMap<String, ArrayList<IBeacon>> macToRssiMap = new HashMap<String, ArrayList<IBeacon>>(); 
		cpList.addAll(mList);
		mList.clear();
		for(IBeacon b:cpList){
			if(b != null){
				addToMap(macToRssiMap, b);
			}
		}
		IBeacon b = getMaxRssiMac(macToRssiMap);
		macToRssiMap.clear();
		cpList.clear();
		return b;
	}
	private void addToMap(HashMap<String, ArrayList<IBeacon>> map,IBeacon beacon){
		if(map.containsKey(beacon.getBluetoothAddress())){
			map.get(beacon.getBluetoothAddress()).add(beacon);
		}else{
			ArrayList<IBeacon> l  = new ArrayList<IBeacon>();
			l.add(beacon);
			map.put(beacon.getBluetoothAddress(), l);
		}
	}
	/**
	 * Averages use integer division, so -61 and -64 give -125 / 2 = -62. Ties keep whichever entry
	 * comes first in the map's unspecified order. The returned object is the last reading of the
	 * chosen address, and the -75 cut-off checks that reading, not the average.
	 */
	private IBeacon getMaxRssiMac(HashMap<String, ArrayList<IBeacon>> map){
		IBeacon beacon = null;
		int maxAve = -10000;
		Iterator<Map.Entry<String, ArrayList<IBeacon>>> iter = map.entrySet().iterator();  
		while(iter.hasNext()){
			Map.Entry<String, ArrayList<IBeacon>> entry = iter.next();  
			ArrayList<IBeacon> val = entry.getValue();  
			int sum = 0;
			IBeacon b = null;
			for (IBeacon i : val) {
				sum+=i.getRssi();
				b = i;
			}
			if (maxAve < sum/val.size()){
				maxAve = sum/val.size();
				beacon = b;
			}
			val.clear();
		}
		if (beacon != null && beacon.getRssi() < -75)
			beacon = null;
		return beacon;
	}

	public void setUUIDFilter(String[] uuids){
		this.uuidFilters = uuids;
	}
	public String[] getUUIDFilter(){
		return this.uuidFilters;
	}
	public void setMajorFilter(int[] majors){
		this.majorFilters = majors;
	}
	public int[] getMajorFilter(){
		return this.majorFilters;
	}
}
