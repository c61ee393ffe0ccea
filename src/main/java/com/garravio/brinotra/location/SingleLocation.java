/*
 * Runs a one-shot location through the LocationMgr singleton and reports the result once to a
 * SingleLocationListener. requestLocation clears coordinate, registers a fresh
 * OnLocationDataChangeListener that stores onLocationChanged results in coordinate, starts single
 * location for the configured type, and posts runnableLocation, which polls coordinate and ends
 * through stopLocation. requestNavLocation starts navigation location with the same kind of
 * listener but neither clears coordinate nor polls.
 */
package com.garravio.brinotra.location;

import android.content.Context;
import android.os.Handler;

import com.garravio.brinotra.config.LocationTypeConfig;
import com.brivono.sdk.LocationMgr;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.util.LocationEnum;

import java.util.List;

/**
 * 单次定位类
 */
public class SingleLocation {

	private Context context;
	
	private SingleLocationListener mListener;
	
	/**
	 * Written from the LocationMgr callback and read by the polling runnable; null means no fix
	 * yet.
	 */
	LocationInfo coordinate = null;
	
	private static SingleLocation instance;
	
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the singleton, and
	 * the polling runs there.
	 */
	Handler mHandler = new Handler();
	
	private OnLocationDataChangeListener locListener;
	
	boolean isLocation;
	
	/**
	 * Polls once per second on the main thread: reports success as soon as a coordinate exists, or
	 * reports failure once attempts has reached 5 (the check counts itself).
	 */
	Runnable runnableLocation = new Runnable() {
		@Override
		public void run() {
			System.out.println("runnable:");
			isLocation=isLocation(coordinate);
			if(isLocation){
				System.out.println("定位成功停止线程");
				attempts=0;
				mListener.onSingleLocationLocation(isLocation,coordinate);
				mHandler.removeCallbacks(runnableLocation);
				stopLocation();
			}else{
				// Checks run at 0, 1, 2, 3 and 4 seconds; the fifth null check raises attempts to
				// 5, so failure is reported about 4 seconds after requestLocation, with coordinate
				// still null.
				if(attempts>=5){
					System.out.println(attempts+"次定位失败不在尝试定位");
					attempts=0;
					mHandler.removeCallbacks(runnableLocation);
					mListener.onSingleLocationLocation(isLocation,coordinate);
					stopLocation();
				}else{
					System.out.println(attempts+"定位失败重新定位");
					mHandler.postDelayed(runnableLocation,1000);
				}
			}
		}
	};
	
	/**
	 * Counts polls since the last request; isLocation increments it, and the runnable's success
	 * and failure paths and stopLocation reset it to 0.
	 */
	private int attempts=0;
	
	private SingleLocation(Context context) {
		this.context = context;
		System.out.println("MallcooLocationV2");
	}
	
	/**
	 * 创建单次定位类实例
	 */
	public static synchronized SingleLocation getInstance(Context context){
		// Only the first call's Context is kept; it is used to look up the location type on each
		// start and stop.
		System.out.println("getInstance:"+instance);
		if(instance==null){
            instance=new SingleLocation(context);
        }
        return instance;
	}
	
	/**
	 * Builds a new listener on each request; only onLocationChanged has a body, and it stores the
	 * latest LocationInfo whatever the status.
	 */
	private void initListener(){
		System.out.println("initListener:");
		locListener = new OnLocationDataChangeListener() {
			
			@Override
			public void onScanAPList(List<ApInfo> apList, String algorithm) {
				
			}
			
			@Override
			public void onScanBeaconList(List<ServerBeaconInfo> beaconList, String algorithm) {
				
			}
			
			@Override
			public void onLocationChanged(LocationEnum.LocationStatus status, LocationInfo loc) {
				coordinate = loc;
			}
			
			@Override
			public void onLocation(float x, float y) {
				
			}
			
			@Override
			public void onLocationInertialChanged(float x, float y) {
				
			}
			
			@Override
			public void onDontCorrectingInertialChanged(float x, float y) {
				
			}
			
			@Override
			public void onAngleChanged(float angle) {
				
			}
		};
	}
	
	/**
	 * 开始定位
	 */
	public void requestLocation(SingleLocationListener listener){
		System.out.println("SingleLocationListener");
		mListener = listener;
		initListener();
		// Cleared before starting so a fix left over from an earlier request cannot count as
		// success on the first poll, which runs right away through post.
		coordinate = null;
		LocationMgr.getInstance().startSingleLocation(LocationTypeConfig.getLocationType(context),locListener);
		mHandler.post(runnableLocation);
	}
	
	/**
	 * 导航定位
	 */
	public void requestNavLocation(SingleLocationListener listener){
		System.out.println("SingleLocationListener");
		mListener = listener;
		initListener();
		// Posts no runnable, so this call itself schedules no report to mListener; results only
		// update coordinate.
		LocationMgr.getInstance().startNavLocation(LocationTypeConfig.getLocationType(context), locListener);
	}
	
	/**
	 * 判断定位是否成功
	 */
	private boolean isLocation(LocationInfo coordinate){
		// Besides testing for null, this increments attempts, so every call counts as one attempt toward
		// the limit.
		System.out.println("test:"+attempts+":coordinate:"+coordinate);
		
		// The initial value is overwritten by both branches, so result is true exactly when
		// coordinate is non-null.
		boolean result = true;
		if(coordinate != null){
			result = true;
		}else{
			result = false;
		}
		attempts++;
		
		return result;
	}
	
	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Sets the flag, removes any pending runnable and resets the counter.
		isLocation = true;
		mHandler.removeCallbacks(runnableLocation);
		attempts = 0;
		LocationMgr.getInstance().stopSingleLocation(LocationTypeConfig.getLocationType(context));
	}
	
	public void removeLocation() {
		System.out.println("removeLocation");
		isLocation = true;
	}
	
	/**
	 * 单次定位结果监听器
	 */
	public interface SingleLocationListener {
		public void onSingleLocationLocation(boolean isLocation,LocationInfo loc);
	}
}
