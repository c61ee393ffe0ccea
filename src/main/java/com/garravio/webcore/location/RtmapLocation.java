/*
 * Keeps one lazily created instance that forwards navigation and single location requests to
 * RtmapLocMgr.getInstance(). Each start method records the manager in the field for its mode. The
 * matching stop method forwards only after that start has run, so stopping first only logs.
 */
package com.garravio.webcore.location;

import com.garravio.webcore.location.interfaces.OnDataChangeListener;
import com.garravio.webcore.location.rtmap.RtmapLocMgr;
import com.garravio.webcore.util.Common;

public class RtmapLocation {
	String TAG = RtmapLocation.class.getSimpleName();
	private static RtmapLocation mRtmapLocation = null;
	private RtmapLocMgr mRtmapNavLocMgr = null;
	private RtmapLocMgr mRtmapSingleLocMgr = null;

	public static RtmapLocation getInstance() {
		if (mRtmapLocation == null) {
			// Locks on the LocationMgr class object, and the check inside the lock keeps creation
			// to one instance among threads that reach it.
			synchronized (LocationMgr.class) {
				if (mRtmapLocation == null)
					mRtmapLocation = new RtmapLocation();
			}
		}
		return mRtmapLocation;
	}

	/**
	 * 导航定位
	 */
	public void startNavRtmaoLocation(OnDataChangeListener mListener) {
		Common.println(TAG, "startNavRtmaoLocation");
		mRtmapNavLocMgr = RtmapLocMgr.getInstance();
		mRtmapNavLocMgr.startNavLocation(mListener);
	}


	/**
	 * 单次定位
	 */
	public void startSingleRtmaoLocation(OnDataChangeListener mListener) {
		mRtmapSingleLocMgr = RtmapLocMgr.getInstance();
		mRtmapSingleLocMgr.startSingleLocation(mListener);
	}

	/**
	 * 停止导航
	 */
	public void stopNavRtmaoLocation() {
		Common.println(TAG, "stopNavRtmaoLocation:" + mRtmapNavLocMgr);
		// Null until startNavRtmaoLocation has run, so stopping before any start does nothing.
		if (mRtmapNavLocMgr != null) {
			mRtmapNavLocMgr.stopNavLocation();
		}
	}

	/**
	 * 停止单次定位
	 */
	public void stopSingleRtmaoLocation() {
		Common.println(TAG, "mRtmapSingleLocMgr:" + mRtmapSingleLocMgr);
		if (mRtmapSingleLocMgr != null) {
			mRtmapSingleLocMgr.stopSingleLocation();
		}

	}
}
