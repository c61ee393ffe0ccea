/*
 * Callback through which IndoorBeacons reports a status code, position, floor id and optional
 * beacon.
 */
package com.garravio.brinotra.beacons;

import android.graphics.PointF;

import com.garravio.bledetector.IBeacon;

/**
 * IBeacons监听接口
 * 
 */
public interface OnBeaconsListener {
	
	public void onDataDetected(final int errorCode, final PointF point, final int fid, IBeacon beacon);
	

}
