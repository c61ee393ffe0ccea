/*
 * Performs one-shot indoor location with a single shared instance. requestSingleLocation starts
 * single location through LocationMgr with a listener that only records the coordinate from
 * onLocationChanged. It then posts a runnable that checks that coordinate once per second. A
 * non-null coordinate is reported as success; otherwise the run fails once five checks have been
 * made, and either result calls stopLocation. stopLocation and removeLocation both cancel the
 * pending check and reset the counter, but only stopLocation also stops the underlying location.
 */
package com.garravio.webcore.location;

import android.content.Context;
import android.os.Handler;

import com.garravio.webcore.config.LocationTypeConfig;
import com.garravio.webcore.location.bean.ApInfo;
import com.garravio.webcore.location.bean.LocBeaconInfo;
import com.garravio.webcore.location.bean.LocInfo;
import com.garravio.webcore.location.interfaces.OnDataChangeListener;
import com.garravio.webcore.location.util.LocationEnum;

import java.util.List;

/**
 * 单次定位
 */
public class SingleLocation {
	private Context context;
	private SingleLocationListener singleListener;
	private OnDataChangeListener locListener;
	/**
	 * Only onLocationChanged sets this; each request clears it first, so a later request does not
	 * see the coordinate from an earlier run.
	 */
	LocInfo coordinate = null;
	boolean isLocation;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * instance, and the checks run on that thread.
	 */
	Handler mHandler = new Handler();
	Runnable runnableLocation = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			System.out.println("runnable:");
			// Each check goes through isLocation, which also advances the attempt counter.
			isLocation = isLocation(coordinate);
			if (isLocation) {
				System.out.println("定位成功停止线程");
				i = 0;
				// The listener gets the coordinate first, then stopLocation cancels the check and
				// stops location.
				singleListener.onSingleLocationLocation(isLocation, coordinate);
				mHandler.removeCallbacks(runnableLocation);
				stopLocation();
				return;
			}
			// Without a fix, the checks at 0, 1, 2 and 3 seconds leave i at 1 to 4 and repost; the
			// fifth check at about 4 seconds makes i 5, and the run ends as failed.
			if (i >= 5) {
				System.out.println(i + "次定位失败不在尝试定位");
				i = 0;
				mHandler.removeCallbacks(runnableLocation);
				// On failure the coordinate passed on is null.
				singleListener.onSingleLocationLocation(isLocation, coordinate);
				stopLocation();
			} else {
				System.out.println(i + "定位失败重新定位");
				mHandler.postDelayed(this, 1000);
			}
		}
	};
	/**
	 * Attempt counter, advanced only in isLocation and reset to 0 on success, on failure, and in
	 * stopLocation and removeLocation.
	 */
	private int i = 0;

	public interface SingleLocationListener {
		void onSingleLocationLocation(boolean isLocation, LocInfo coordinate);
	}

	private static SingleLocation instance;

	/**
	 * 获取自己
	 *
	 * @param context
	 * @return
	 */
	public static synchronized SingleLocation getInstance(Context context) {
		System.out.println("getInstance:" + instance);
		if (instance == null) {
			// The first caller's context is kept, and later contexts are ignored.
			instance = new SingleLocation(context);
		}
		return instance;
	}

	/**
	 * 私有化构造
	 *
	 * @param context
	 */
	private SingleLocation(Context context) {
		this.context = context;
		System.out.println("MallcooLocationV2");
	}


	private void initListener() {
		System.out.println("initListener:");
		// A new listener is built per request, and it stores the coordinate whatever the status
		// is, so any non-null coordinate counts as success.
		locListener = new OnDataChangeListener() {
			/**
			 * 扫描到强信号Beacon
			 */
			@Override
			public void onScanBeaconList(List<LocBeaconInfo> mLocServerBeaconInfoList, String fid) {
			}

			/**
			 * 扫描到强信号AP
			 */
			@Override
			public void onScanAPList(List<ApInfo> mLocServerAPInfoList, String fid) {
			}

			/**
			 * 惯性移动监听 -->实时更新惯性位置
			 */
			@Override
			public void onLocationInertialChanged(float x, float y) {

			}

			/**
			 * 惯性矫正监听 -->最后更新惯性位置
			 */
			@Override
			public void onDontCorrectingInertialChanged(float x, float y) {
			}

			/**
			 * 定位状态监听 成功或者失败
			 */
			@Override
			public void onLocationChanged(LocationEnum.LocationStatus status, LocInfo coordinate) {
				SingleLocation.this.coordinate = coordinate;
			}

			/**
			 * 室内定位监听
			 *
			 * @param x
			 * @param y
			 * @param fid
			 */
			@Override
			public void onLocation(float x, float y, String fid) {

			}

			/**
			 * 监听角度改变
			 *
			 * @param angle 角度
			 */
			@Override
			public void onAngleChanged(float angle) {
			}
		};
	}


	/**
	 * 单次定位
	 *
	 * @param singleListener
	 */
	public void requestSingleLocation(SingleLocationListener singleListener) {
		System.out.println("SingleLocationListener");
		this.singleListener = singleListener;
		coordinate = null;
		initListener();
		// Uses the location type that config gives now; stopLocation reads the type again when
		// stopping.
		LocationMgr.getInstance().startSingleLocation(LocationTypeConfig.getLocationType(context), locListener);
		// Posting without a delay queues the first check to run right away on the handler's
		// thread.
		mHandler.post(runnableLocation);
	}

	/**
	 * 判断是否定位成功 isLocation 1.为null 则没有定位成功 2.如果不为null 则定位成功
	 */
	private boolean isLocation(LocInfo coordinate) {
		System.out.println("test:" + i + ":coordinate:" + coordinate);
		boolean isLocation;
		if (coordinate != null) {
			isLocation = true;
		} else {
			isLocation = false;
		}
		// The counter rises on every check, whether it succeeds or not.
		i++;
		return isLocation;
	}

	/**
	 * 关闭单次定位
	 */
	public void stopLocation() {
		// Sets the flag, removes any pending runnable and resets the counter.
		isLocation = true;
		mHandler.removeCallbacks(runnableLocation);
		i = 0;
		LocationMgr.getInstance().stopSingleLocation(LocationTypeConfig.getLocationType(context));
	}

	/**
	 * 移除定位
	 */
	public void removeLocation() {
		System.out.println("removeLocation");
		// Cancels and resets the same way as stopLocation but leaves the underlying single
		// location running.
		isLocation = true;
		mHandler.removeCallbacks(runnableLocation);
		i = 0;
	}
}
