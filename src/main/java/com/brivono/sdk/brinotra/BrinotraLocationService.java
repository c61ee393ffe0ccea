/*
 * Android bound service that fuses Bluetooth or Wi-Fi position fixes with inertial dead reckoning,
 * snaps positions onto map paths and forwards results to one OnLocationDataChangeListener.
 * onCreate fetches the singletons and init registers this service's anonymous listeners with them.
 * onStart(type) starts one source, and its fixes flow through locationResult, which snaps them and
 * then seeds or restarts the inertial engine. Inertial steps then drive the reported position:
 * each step is snapped, reported, fed back to both sources and used to correct the inertial
 * engine. The callbacks share isStart, fid, mid and mPathHashMap.
 */
package com.brivono.sdk.brinotra;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brivono.sdk.adsorption.Absorption;
import com.brivono.sdk.bean.AbsorptionInfo;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.data.AdsorptionData;
import com.brivono.sdk.inertia.Inertial;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.brinotra.bluetooth.BluetoothLocation;
import com.brivono.sdk.brinotra.bluetooth.Scan;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.brinotra.wifi.WifiLocation;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.LocationEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 定位服务
 * class_name：BrinotraLocationService
 */
public class BrinotraLocationService extends Service {
	private String TAG = BrinotraLocationService.class.getSimpleName();
	/**
	 * Clients that bind receive this LocalBinder and call getService to reach this instance
	 * directly.
	 */
	private IBinder binder = new LocalBinder();
	/**
	 * Gates the source fix callbacks: set by onStart and onRestart, cleared by onStop and
	 * onDestroy.
	 */
	private boolean isStart = false;

	/**
	 * 蓝牙定位
	 */
	private BluetoothLocation mBluetoothLocation;
	/**
	 * wifi定位
	 */
	private WifiLocation mWifiLocation;
	/**
	 * 地图吸附
	 */
	private HashMap<Integer, AbsorptionInfo> mPathHashMap;
	/**
	 * Delivers the path map through mAdsorptionDataListener into mPathHashMap; until that happens,
	 * positions pass through unsnapped.
	 */
	private AdsorptionData mPathData;
	/**
	 * 惯性导航
	 */
	private Inertial mInertial;

	/**
	 * 定位点回调对象
	 */
	private OnLocationDataChangeListener mOnLocationDataChangeListener;

	/**
	 * 楼层ID
	 */
	private int fid = 0;

	/**
	 * 商场ID
	 */
	private int mid = 0;

	/**
	 * Must be set before any source or inertial callback fires, because every callback calls this
	 * listener without a null check.
	 */
	public void setOnLocationDataChangeListener(OnLocationDataChangeListener mOnLocationDataChangeListener) {
		this.mOnLocationDataChangeListener = mOnLocationDataChangeListener;
	}

	@Override
	public void onCreate() {
		Common.println(TAG, "onCreate");
		super.onCreate();
		// Both singletons are fetched before init(), because init calls mInertial.init and
		// mPathData.init.
		mInertial = Inertial.getInstance();
		mPathData = AdsorptionData.getInstance();
		init();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Common.println(TAG, "onBind");
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Common.println(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Common.println(TAG, "onDestroy");
		// Bluetooth, inertial and wifi parts are torn down here.
		isStart = false;
		// Both sources are stopped here whichever one was started.
		mWifiLocation.onStop();
		mBluetoothLocation.onDestroy();
		mBluetoothLocation.onStop();
		mInertial.stopInertial();
		mInertial.onDestroy();
		mInertial.unregisterListener();
	}

	/**
	 * 开始定位
	 */
	public void onStart(LocationEnum.LocationType type) {
		Common.println(TAG, "onStart:" + type);
		// A second call while running is ignored even if it names the other type, so switching
		// sources needs onStop first or onRestart.
		if (!isStart) {
			isStart = true;
			if (type == LocationEnum.LocationType.BRINOTRA_BT) {
				mBluetoothLocation.onStart();
			} else if (type == LocationEnum.LocationType.BRINOTRA_WIFI) {
				mWifiLocation.onStart();
			}
		}

	}

	/**
	 * 重新开始定位
	 */
	public void onRestart(LocationEnum.LocationType type) {
		Common.println(TAG, "onRestart");
		// Unlike onStart, there is no isStart guard here; the chosen source is restarted every
		// time.
		isStart = true;
		if (type == LocationEnum.LocationType.BRINOTRA_BT) {
			mBluetoothLocation.onRestart();
		} else if (type == LocationEnum.LocationType.BRINOTRA_WIFI) {
			mWifiLocation.onRestart();
		}
	}

	/**
	 * 停止定位
	 */
	public void onStop(LocationEnum.LocationType type) {
		Common.println(TAG, "onStop");
		isStart = false;
		// The inertial engine is stopped for either type before the source is stopped.
		mInertial.stopInertial();
		if (type == LocationEnum.LocationType.BRINOTRA_BT) {
			mBluetoothLocation.onStop();
		} else if (type == LocationEnum.LocationType.BRINOTRA_WIFI) {
			mWifiLocation.onStop();
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		Common.println(TAG, "init");
		mBluetoothLocation = BluetoothLocation.getInstance();
		mBluetoothLocation.init(mBluetoothLocationListener);
		mInertial.init();
		mPathData.init(mAdsorptionDataListener);
		mWifiLocation = WifiLocation.getInstance();
		mWifiLocation.init(mWifiLocationListener);
	}

	/**
	 * 蓝牙定位返回
	 */
	Scan.BluetoothLocationListener mBluetoothLocationListener = new Scan.BluetoothLocationListener() {

		@Override
		public void onBluetoothLocation(LocationInfo mLocationInfo) {
			// Fixes arriving while stopped are dropped, and fid and mid keep their last values.
			if (isStart) {
				// fid and mid are stored because the inertial callback has no floor or mall of its
				// own and reuses them.
				fid = mLocationInfo.getFid();
				mid = mLocationInfo.getMallID();
				locationResult(mLocationInfo);
			}
		}

		@Override
		public void onScanBeaconList(List<ServerBeaconInfo> serverBeaconInfoList, String message) {
			// Scan lists are forwarded whether or not isStart is set.
			mOnLocationDataChangeListener.onScanBeaconList(serverBeaconInfoList, message);
		}

		@Override
		public void onOriginalLocation(LocationInfo mLocationInfo) {
			// The raw fix is forwarded as floats, without snapping and regardless of isStart.
			mOnLocationDataChangeListener.onLocation((float) mLocationInfo.getX(), (float) mLocationInfo.getY());
		}
	};

	/**
	 * Wifi定位返回
	 */
	WifiLocation.WifiLocationListener mWifiLocationListener = new WifiLocation.WifiLocationListener() {

		@Override
		public void onWifiLocation(LocationInfo mLocationInfo) {
			if (isStart) {
				fid = mLocationInfo.getFid();
				mid = mLocationInfo.getMallID();
				locationResult(mLocationInfo);
			}
		}

		@Override
		public void onScanAPList(List<ApInfo> mScanAP, String message) {
			mOnLocationDataChangeListener.onScanAPList(mScanAP, message);
		}

		@Override
		public void onOriginalLocation(LocationInfo mLocationInfo) {
			mOnLocationDataChangeListener.onLocation((float) mLocationInfo.getX(), (float) mLocationInfo.getY());

		}
	};

	/**
	 * 地图数据回调
	 */
	AdsorptionData.AdsorptionDataListener mAdsorptionDataListener = new AdsorptionData.AdsorptionDataListener() {

		@Override
		public void onAdsorptionData(HashMap<Integer, AbsorptionInfo> mHashMap) {
			// Replaces the whole map; once it is non-null, both locationResult and the inertial
			// listener snap positions.
			mPathHashMap = mHashMap;
		}
	};

	/**
	 * Start of a timing window in milliseconds from Date.getTime. For example, a step at 1000 sets
	 * it and a step at 1350 gives 350 >= TIME (300), so it resets to 0 and the next step opens a
	 * new window.
	 */
	private long fristInertialTime = 0;
	private int TIME = 300;

	/**
	 * 惯导返回
	 */
	Inertial.InertialListener mInertialListener = new Inertial.InertialListener() {

		@Override
		public void onInertialChanged(double[] coordinates) {
			// Null coordinates are ignored entirely; otherwise at least two elements are read.
			if (coordinates != null) {
				if (fristInertialTime == 0) {
					fristInertialTime = new Date().getTime();
				}
				long secondTime = new Date().getTime();
				LocPoint point=new LocPoint();
				point.setX(coordinates[0]);
				point.setY(coordinates[1]);
				double x = coordinates[0];
				double y = coordinates[1];
				LocationInfo inputInfo = new LocationInfo();
				inputInfo.setX(x);
				inputInfo.setY(y);
				// The unsnapped inertial position is fed back to both sources.
				mBluetoothLocation.setLocationInfo(inputInfo);
				mWifiLocation.setInertialInfo(inputInfo);

				double[] pathxy = new double[2];
				// With no map, the coordinates pass through a float cast, so a value such as
				// 1.123456789 comes back only to float precision.
				if (mPathHashMap != null) {
					pathxy = Absorption.getInstance().absorb(mPathHashMap, fid, x, y);
				} else {
					pathxy[0] = (float) x;
					pathxy[1] = (float) y;
				}
				LocationInfo loc = new LocationInfo();
				loc.setFid(fid);
				loc.setX(pathxy[0]);
				loc.setY(pathxy[1]);
				loc.setMallID(mid);
				// Each step reports the snapped position with LOCATION_OK, and the raw position
				// through onLocationInertialChanged.
				mOnLocationDataChangeListener.onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, loc);
				mOnLocationDataChangeListener.onLocationInertialChanged((float) x, (float) y);
				// The snapped position is passed back to pull the inertial estimate toward the
				// path.
				mInertial.inertialCorrecting(loc.getX(), loc.getY());
				if (secondTime - fristInertialTime >= TIME) {
					fristInertialTime = 0;
				}
			}
		}

		@Override
		public void onDontCorrectingInertialChanged(double[] point) {
			// Assumes point has at least two elements; the values are forwarded uncorrected.
			mOnLocationDataChangeListener.onDontCorrectingInertialChanged((float) point[0], (float) point[1]);
		}

		@Override
		public void onAngleChanged(float angle) {
			mOnLocationDataChangeListener.onAngleChanged(angle);
		}
	};

	private void locationResult(LocationInfo info) {
		Common.println(TAG, "定位点:" + (float) info.getX() + ":" + "y:" + (float) info.getY());
		if (mPathHashMap != null) {
			// Snaps using the fix's own floor, which the callers have just copied into fid.
			double[] pathxy = Absorption.getInstance().absorb(mPathHashMap, info.getFid(), info.getX(), info.getY());
			info.setX(pathxy[0]);
			info.setY(pathxy[1]);
		} else {
			// The else branch leaves info unchanged.
			info.setX(info.getX());
			info.setY(info.getY());
		}
		
		LocPoint point=new LocPoint();
		point.setX(info.getX());
		point.setY(info.getY());
		// Updates the averaging window; the position passed on below is the snapped fix, not this
		// average.
		pointAverage(point);
		
		// The first fix seeds and starts the inertial engine and is reported directly. Later fixes
		// only restart the engine at the fix, so they reach the listener through inertial steps.
		if (!mInertial.isStart()) {
			mInertial.setPoint(info.getX(), info.getY());
			mInertial.startInertial(mInertialListener, info.getX(), info.getY());
			mOnLocationDataChangeListener.onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, info);
		} else {
			mInertial.restart(info.getX(), info.getY());
		}
	}
	
	/**
	 * 对最近若干个点求平均
	 */
	private int size=7;
	private List<LocPoint> listfirst=new ArrayList<LocPoint>();
	private List<LocPoint> listsecond=new ArrayList<LocPoint>();
	/**
	 * Keeps the newest points first and trims from the end back to size; since one point is added
	 * per call, at most one is removed. Below seven points it returns the input point; at seven it
	 * returns the window mean, e.g. x = 1..7 gives 4.
	 */
	private double[] pointAverage(LocPoint point){
		double sumx=point.getX();
		double sumy=point.getY();
		listfirst.add(0, point);
		Common.println(TAG,"传入值X:"+point.getX()+":Y:"+point.getY());
		Common.println(TAG,"pointAverage:length1:"+listfirst.size());
		if(listfirst.size()>size){
			Common.println(TAG,"pointAverage:length2:"+listfirst.size());
			for(int i=0;i<listfirst.size();i++){
				if(listfirst.size()==size){
					break;
				}
				listfirst.remove(listfirst.size()-1);
			}
		}
		Common.println(TAG,"pointAverage:length3:"+listfirst.size());
		if(listfirst.size()==size){
			// The copy is rebuilt from the window on every averaging call.
			listsecond.removeAll(listsecond);
			for(int i=0;i<listfirst.size();i++){
				Common.println(TAG,"pointAverage:x:"+listfirst.get(i).getX()+":y:"+listfirst.get(i).getY());
				listsecond.add(listfirst.get(i));
			}
			Common.println(TAG,"=====listsecond1========"+listsecond.size());
			// Sorts by x raised to the power y; the order has no effect on the sums below.
			Collections.sort(listsecond);
			sumx=0;
			sumy=0;
			for(int i=0;i<listsecond.size();i++){
				sumx=sumx+listsecond.get(i).getX();
				sumy=sumy+listsecond.get(i).getY();
				Common.println(TAG,"listsecond:x:"+listsecond.get(i).getX()+":y:"+listsecond.get(i).getY()+":pow:"+Math.pow(listsecond.get(i).getX(), listsecond.get(i).getY()));
			}
			Common.println(TAG,"=====listsecond2========"+listsecond.size());
			Common.println(TAG,":sumx:"+sumx+":y:"+sumy);
			Common.println(TAG,"========");
			// Divides by the window size, which is seven here.
			sumx=sumx/listsecond.size();
			sumy=sumy/listsecond.size();
		}
		Common.println(TAG,"pointAverage完成:x"+sumx+":y:"+sumy);
		Common.println(TAG,"========");
		return new double[] { sumx, sumy };
	}
	
	/**
	 * 缓存的点,按 x 的 y 次幂排序。
	 *
	 */
	class LocPoint implements Comparable<LocPoint>{
		private double x = 0;
		private double y = 0;
		private String name = "";

		public double getX() {
			return x;
		}
		public void setX(double x) {
			this.x = x;
		}
		public double getY() {
			return y;
		}
		public void setY(double y) {
			this.y = y;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		@Override
		public int compareTo(LocPoint another) {
			// Orders by x^y: (2,3) gives 8 and (3,2) gives 9, so (2,3) sorts first. A NaN result
			// such as pow(-2, 0.5) fails both tests and compares equal.
			double self = Math.pow(x, y);
			double ano = Math.pow(another.x, another.y);
			int flag = 0;
			if (self > ano) {
				flag = 1;
			} else if (self < ano) {
				flag = -1;
			} else {
				flag = 0;
			}
			return flag;
		}
	}

	/**
	 * Binder
	 * class_name：BrinotraLocationService
	 */
	public class LocalBinder extends Binder {
		/**
		 * Package-private, so only code in this package can obtain the service through the binder.
		 */
		BrinotraLocationService getService() {
			return BrinotraLocationService.this;
		}
	}
}
