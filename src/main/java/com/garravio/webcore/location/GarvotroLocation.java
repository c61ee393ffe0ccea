/*
 * Keeps one lazily created instance that forwards indoor location requests to the shared
 * GarvotroLocMgr.getInstance() manager. The start methods store that manager in a field for their
 * mode (navigation or single) before starting. The matching stop method forwards only when that
 * field is set, so a stop with no earlier start does nothing. initService and destroyServer go
 * straight to the manager and store nothing.
 */
package com.garravio.webcore.location;

import com.garravio.webcore.location.interfaces.OnDataChangeListener;
import com.garravio.webcore.location.garvotro.GarvotroLocMgr;
import com.garravio.webcore.util.Common;

public class GarvotroLocation {
	private String TAG = GarvotroLocation.class.getSimpleName();
	/**
	 * Created once by getInstance and returned to every later caller.
	 */
	private static GarvotroLocation mGarvotroLocation = null;
	private GarvotroLocMgr mGarvotroNavLocMgr = null;
	private GarvotroLocMgr mGarvotroSingleLocMgr = null;

	/**
	 * Checks for null outside the lock so calls after creation skip synchronizing, then checks
	 * again inside so two threads passing the first check still create only one instance.
	 */
	public static GarvotroLocation getInstance() {
		if (mGarvotroLocation == null) {
			synchronized (GarvotroLocation.class) {
				if (mGarvotroLocation == null)
					mGarvotroLocation = new GarvotroLocation();
			}
		}
		return mGarvotroLocation;
	}

	/**
	 * 以下为室内定位WifiPix 定位方式
	 **/
	/**
	 * 初始化室内定位服务
	 */
	public void initService() {
		// Wraps the shared GarvotroLocMgr instance; destroyServer below works on that same
		// instance.
		GarvotroLocMgr.getInstance().initService();
	}

	/**
	 * 销毁室内定位服务
	 */
	public void destroyServer() {
		GarvotroLocMgr.getInstance().destroyServer();
	}

	/**
	 * 导航定位
	 */
	public void startNavGarvotroLocation(OnDataChangeListener mListener) {
		mGarvotroNavLocMgr = GarvotroLocMgr.getInstance();
		mGarvotroNavLocMgr.startNavLocation(mListener);
	}


	/**
	 * 单次定位
	 */
	public void startSingleGarvotroLocation(OnDataChangeListener mListener) {
		// Nav and single both store the same GarvotroLocMgr.getInstance(), so each stop acts on one
		// shared manager.
		mGarvotroSingleLocMgr = GarvotroLocMgr.getInstance();
		mGarvotroSingleLocMgr.startSingleLocation(mListener);
	}

	/**
	 * 停止导航
	 */
	public void stopNavGarvotroLocation() {
		// Logs the stored manager, which prints null when startNavGarvotroLocation has not run
		// yet.
		Common.println(TAG, "stopNavGarvotroLocation:" + mGarvotroNavLocMgr);
		// Stays null until startNavGarvotroLocation runs, so stopping first only logs.
		if (mGarvotroNavLocMgr != null) {
			mGarvotroNavLocMgr.stopNavLocation();
		}
	}

	/**
	 * 停止单次定位
	 */
	public void stopSingleGarvotroLocation() {
		Common.println(TAG, "stopSingleGarvotroLocation:" + mGarvotroSingleLocMgr);
		if (mGarvotroSingleLocMgr != null) {
			mGarvotroSingleLocMgr.stopSingleLocation();
		}

	}
}
